package ca.telvovel.celebrightlights;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.threeten.bp.LocalDate;

/**
 * Shows a month calendar with a dot on each day covered by an event occurrence and lists the
 * selected day's occurrences. Events come from the "event_list" preference and are reloaded when
 * the bus reports that key changed. The top bar icons mirror the bound BluetoothConnectionService.
 */
public class ScheduleActivity extends BaseActivity {
    private static final String TAG = "Schedule Activity";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;
    private ArrayList<EventObj> mEventList = new ArrayList<>();
    private ArrayList<EventOccurrenceObj> mMonthEventOccList = new ArrayList<>();
    private ArrayList<EventOccurrenceObj> mSelectedDayEventOccList = new ArrayList<>();

    private FloatingActionButton btnAdd;
    private MaterialCalendarView materialCalendarView;
    private ListView eventListView;
    private CalendarDay selectedDay;
    // The month the calendar shows, which the user may have browsed to away from selectedDay
    private CalendarDay shownMonth;
    private TextView selected_date_tv;
    private String message;
    private int[] presetGroup1;
    private int[] presetGroup2;
    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;
    BluetoothConnectionService mConnectionService;
    private final HashSet<CalendarDay> highlightDates = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get layout elements
        dynamicContent=(ConstraintLayout)findViewById(R.id.dynamicContent);
        bottomNavBar=(LinearLayout)findViewById(R.id.bottonNavBar);

        //Inflate this Activity in the dynamic content area
        View contentView=getLayoutInflater().inflate(R.layout.activity_schedule, dynamicContent, false);
        dynamicContent.addView(contentView);

        //retrieve event list from shared preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json_string = mPreferences.getString("event_list", "[]");
        Log.d(TAG, "JSON mEventList string = " + json_string);

        //convert json array string to array list
        Type listOfEventsType = new TypeToken<ArrayList<EventObj>>() {}.getType();
        Gson gson = new Gson();
        // The "[]" default turns a missing key into an empty list, so the occurrence loops simply
        // run zero times.
        mEventList = gson.fromJson(json_string, listOfEventsType);

        //retrieve preset groups
        json_string = mPreferences.getString("preset_group_1", "[]");
        Type arrayOfIntsType = new TypeToken<int[]>() {}.getType();
        presetGroup1 = gson.fromJson(json_string, arrayOfIntsType);
        json_string = mPreferences.getString("preset_group_2", "[]");
        arrayOfIntsType = new TypeToken<int[]>() {}.getType();
        presetGroup2 = gson.fromJson(json_string, arrayOfIntsType);

        //set bottom navbar icon and string to orange since this is the active activity
        RadioButton r = (RadioButton) findViewById(R.id.nav_schedule);
        r.setTextColor(Color.parseColor("#f15a24"));
        r.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_access_time_orange_24dp, 0, 0);

        //connect to bluetooth service
        Intent gattServiceIntent = new Intent(this, BluetoothConnectionService.class);
        // The binding completes later, in serviceConnection.onServiceConnected, so
        // mConnectionService is null for the rest of onCreate.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        //connect to action button and set onclick listener
        btnAdd = (FloatingActionButton) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: btnAdd clicked");
                Context context = getBaseContext();
                // start edit event activity
                Intent intent = new Intent(context, EditEventActivity.class);
                startActivity(intent);
                //no transition animation between pages
                overridePendingTransition(0, 0);
            }

        });

        //set selected date text view
        selected_date_tv = (TextView) findViewById(R.id.selected_date_tv);
        //find today's date
        Calendar calendar = Calendar.getInstance();
        int thisDay=calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based and CalendarDay months run 1 to 12, hence the +1: March is 2
        // in Calendar and 3 here.
        int thisMonth=calendar.get(Calendar.MONTH)+1;
        int thisYear=calendar.get(Calendar.YEAR);
        Log.d(TAG,"onCreate: thisDay = "+thisDay+"thisMonth = "+thisMonth+" , thisYear = "+thisYear);
        selectedDay=CalendarDay.from(thisYear,thisMonth,thisDay);

        // setup Material Calendar View
        materialCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        // The minimum is day 1 of the current month, so earlier months cannot be browsed but
        // earlier days of this month still show.
        materialCalendarView.state().edit()
                .setMinimumDate(CalendarDay.from(thisYear,thisMonth,1))
                .setMaximumDate(CalendarDay.from(2037,12,31))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        materialCalendarView.setOnDateChangedListener( new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                selectedDay=date;
                Log.d(TAG,"onDateSelected: "+date.getYear()+"/"+date.getMonth()+"/"+date.getDay());
                String dateString = date.getDay()+"/"+date.getMonth()+"/ "+date.getYear();
                // findSelectedDateEvents below only searches mMonthEventOccList, which holds the
                // month last computed by findEventOccurrencesInMonthforAllEvents.
                selected_date_tv.setText(dateString);
                //search the month's occurrences for events in the newly selected day
                findSelectedDateEvents(date);
                //reset the contents of the events list view
                ((EventObjListAdapter) eventListView.getAdapter()).unbindService();
                eventListView.setAdapter(new EventObjListAdapter(ScheduleActivity.this, R.layout.event_list_item_view, mSelectedDayEventOccList, mEventList,selectedDay));
                //refresh events list view
                eventListView.invalidateViews();
            }
        });

        materialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                Log.d(TAG,"onMonthChanged: Month = "+date.getMonth()+"/"+date.getYear());
                shownMonth = date;
                // Recomputes occurrences and dots for the month now shown. The date passes its
                // 1-based month, as the helper expects.
                findEventOccurrencesInMonthforAllEvents(date.getMonth(),date.getYear());
            }
        });

        //find and highlight the dates with events at start of activity
        findEventOccurrencesInMonthforAllEvents(thisMonth, thisYear);

        //connect event list view and set on click listener
        eventListView = (ListView) findViewById(R.id.eventsListView);
        // The adapter holds the same mSelectedDayEventOccList instance that findSelectedDateEvents
        // clears and refills, so it starts empty here and fills once a date is selected.
        eventListView.setAdapter(new EventObjListAdapter(this, R.layout.event_list_item_view, mSelectedDayEventOccList, mEventList, selectedDay));
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onClick: opening dialog");

                //instantiate dialog object and bundle for passing the event data
                EventInfoDialog mEventInfoDialog = new EventInfoDialog();
                Bundle bundle = new Bundle();
                //send event occurrence object
                bundle.putSerializable("eventOccurrence", mSelectedDayEventOccList.get(i));
                //send event object
                //first: find event object through index with id number
                int index = UtilityFunctions.findIndexOfEventInArray(mEventList, mSelectedDayEventOccList.get(i).getEventId());
                bundle.putSerializable("event", mEventList.get(index));
                //send bundle of data to dialog
                mEventInfoDialog.setArguments(bundle);
                //show the dialog
                mEventInfoDialog.show(getFragmentManager(), "Event Info Dialog");
            }
        });

        //make today selected on screen start - done last in onCreate, after the other data is set up
        LocalDate today = LocalDate.of(thisYear, thisMonth, thisDay);
        materialCalendarView.setSelectedDate(today);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration is paired with onStop, so bus events arrive only while the activity is
        // started and it is never registered twice. EventBus rejects a second register of the same
        // subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Paired with the bindService calls in onCreate, this activity's and its list adapter's.
        ((EventObjListAdapter) eventListView.getAdapter()).unbindService();
        unbindService(serviceConnection);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so the top bar icons reflect service state
        // that may have changed while another screen was in front.
        invalidateOptionsMenu();
    }

    //custom event handler/subscriber to pass data between service and activities
    @Subscribe
    public void onEvent(BluetoothEvent event)
    {
        //shared preference updated
        if(event.getMessageType()==8)
        {
            //check what preference was updated
            String preferenceKey=event.getMessageData();
            if(preferenceKey.equals("event_list"))
            {
                Log.d(TAG,"onEvent: Event List Updated");
                //get JSON string from shared preferences
                mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String json_string = mPreferences.getString("event_list", "[]");

                //convert json array string to arraylist
                Type listOfEventsType = new TypeToken<ArrayList<EventObj>>() {
                }.getType();
                Gson gson = new Gson();
                // mEventList is replaced by a new list here, so an adapter built earlier still
                // points at the old one. That is why a new adapter is set below instead of only
                // invalidating the views.
                mEventList = gson.fromJson(json_string, listOfEventsType);

                //update dates where events occur and resulting event list
                findEventOccurrencesInMonthforAllEvents(selectedDay.getMonth(),selectedDay.getYear());
                // Must follow the month search, since findSelectedDateEvents only searches
                // mMonthEventOccList.
                findSelectedDateEvents(selectedDay);
                // then the dots follow the month on screen again
                if (shownMonth != null) {
                    findEventOccurrencesInMonthforAllEvents(shownMonth.getMonth(), shownMonth.getYear());
                }
                //run this on UI thread to avoid errors
                runOnUiThread(new Runnable() {
                    // @Subscribe without a thread mode delivers on the posting thread, which need
                    // not be the UI thread, so list view changes go through runOnUiThread.
                    @Override
                    public void run() {
                        // reset the contents of the events list view
                        ((EventObjListAdapter) eventListView.getAdapter()).unbindService();
                        eventListView.setAdapter(new EventObjListAdapter(ScheduleActivity.this, R.layout.event_list_item_view, mSelectedDayEventOccList, mEventList, selectedDay));
                        //refresh events list view
                        eventListView.invalidateViews();
                    }
                });

            }
            if(preferenceKey.equals("preset_groups"))
            {
                Log.d(TAG,"onEvent: Preset Groups Updated");
                //retrieve preset groups
                mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String json_string = mPreferences.getString("preset_group_1", "[]");
                Type arrayOfIntsType = new TypeToken<int[]>() {}.getType();
                Gson gson = new Gson();
                presetGroup1 = gson.fromJson(json_string, arrayOfIntsType);
                json_string = mPreferences.getString("preset_group_2", "[]");
                arrayOfIntsType = new TypeToken<int[]>() {}.getType();
                gson = new Gson();
                presetGroup2 = gson.fromJson(json_string, arrayOfIntsType);
            }
        }

        //handle event bus for power state
        if(event.getMessageType()==9)
        {
            Log.d(TAG,"onEvent: Event Fired.  Controller State changed to "+event.getMessageData());
            invalidateOptionsMenu();
        }
        //handle event bus for Bluetooth connection
        if(event.getMessageType()==7) {
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            invalidateOptionsMenu();
        }
        if(event.getMessageType()==10)
        {
            Log.d(TAG,"onEvent: Event Fired.  Wifi State changed");
            invalidateOptionsMenu();
        }
    }

    //---TOPBAR FUNCTIONS---
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //set layout to topbar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_bar_schedule_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // mConnectionService stays null until onServiceConnected runs, and until then all top bar
        // icons show the disconnected look.
        if(mConnectionService!=null)
        {
            //state 2: connected
            if(mConnectionService.getState()==2)
            {
                //bluetooth icon
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
                //power
                if(mConnectionService.getControllerState()>0)
                {
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
                }
                else
                {
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
                }
                //wifi icon
                if(mConnectionService.getHardwareVersion()>4) //if hardware supports wifi
                {
                    //wifi state 3: connected
                    if(mConnectionService.getWifiState()==3)
                    {
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_green_24dp);
                    }
                    else
                    {
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_red_24dp);
                    }
                    menu.findItem(R.id.topmenu_wifi).setVisible(true);
                }
                else //hide the Wifi icon
                {
                    menu.findItem(R.id.topmenu_wifi).setVisible(false);
                }
            }
            else
            {
                //bluetooth icon
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
                //power
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
                //wifi icon
                menu.findItem(R.id.topmenu_wifi).setVisible(false);
            }
        }
        else
        {
            //bluetooth icon
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
            //power
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
            //wifi icon
            menu.findItem(R.id.topmenu_wifi).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //check which item was pressed
        switch (item.getItemId())
        {
            //Bluetooth has been pressed
            case R.id.topmenu_bluetooth:
                Log.i(TAG,"topbar Bluetooth Selected");
                if(mConnectionService.getState()== 2) {
                    //open dialog with option to disconnect
                    AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(this);
                    dialogueBuilder.setTitle("Bluetooth Connection");
                    dialogueBuilder.setMessage("Connected To: " + mConnectionService.getDeviceName());
                    dialogueBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogueBuilder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue with disconnect operation
                            mConnectionService.disconnect();
                            mConnectionService.close();
                            //change to scan activity
                            Intent nextScreen = new Intent(getBaseContext(), DeviceScanActivity.class);
                            startActivity(nextScreen);
                            overridePendingTransition(0, 0);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialogue = dialogueBuilder.create();
                    dialogue.show();
                }
                else //not connected, go to scan page
                {
                    Intent intent = new Intent(this.getBaseContext(), DeviceScanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;
            case R.id.topmenu_help:
            {
                Log.d(TAG,"Topbar: Help Pressed");

                AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(this);
                dialogueBuilder.setTitle("HELP");
                dialogueBuilder.setMessage(
                        "This page allows you to set a schedule to have your lights turn on and off automatically.\n" +
                        "\n" +
                        "To add an event to the calendar, use the orange plus icon.  This will bring up a screen where you can set the start and end times, which preset to load, and if you would like the event to repeat.\n" +
                        "\n" +
                        "The calendar shows a dot on any day in which there is an event scheduled.  Select a day on the calendar to bring up a list of all the events occurring on that day.\n" +
                        "\n" +
                        "Select an event from the list to bring up all of the information on that event. The pencil icon allows you to edit an event and the trash icon will delete the event and all of its repeated instances.");
                dialogueBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog helpDialogue = dialogueBuilder.create();
                helpDialogue.show();

                return true;
            }
            case R.id.topmenu_power:
                Log.d(TAG,"Topbar: Power Pressed");
                // A controller state above 0 counts as on, the same test that picks the green
                // power icon, so this button toggles the current state.
                if(mConnectionService.getControllerState()>0)
                {
                    UtilityFunctions.setPowerOff(ScheduleActivity.this,mConnectionService,TAG);
                }
                else
                {
                    UtilityFunctions.setPowerOn(ScheduleActivity.this,mConnectionService,TAG);
                }
                return true;
            case R.id.topmenu_save:
                Toast toast;
                Log.d(TAG,"Topbar: Save Pressed");
                // what to do when the menu item is selected:
                toast = Toast.makeText(getApplicationContext(), "Save pressed", Toast.LENGTH_SHORT);
                toast.show();
                return true;
            case R.id.topmenu_wifi:
                Log.d(TAG,"Topbar: Wifi Pressed");
                //wifi state 3: connected
                if(mConnectionService.getWifiState()==3)
                {
                    //open dialog with option to disconnect
                    AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(this);
                    dialogueBuilder.setTitle("WiFi Connection");
                    dialogueBuilder.setMessage("Connected to: "+ mConnectionService.getWifiNetwork() + "\nIP Address: " + mConnectionService.getWifiIpAddress());
                    dialogueBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogueBuilder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue with disconnect operation
                            UtilityFunctions.wifiDisconnect(ScheduleActivity.this, mConnectionService,TAG);

                            //change to wifi activity
                            Intent nextScreen = new Intent(getBaseContext(), WiFiActivity.class);
                            startActivity(nextScreen);
                            overridePendingTransition(0, 0);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialogue = dialogueBuilder.create();
                    dialogue.show();
                }
                else
                {
                    Intent nextScreen = new Intent(getBaseContext(), WiFiActivity.class);
                    startActivity(nextScreen);
                    //removes the animation of switching between screens
                    overridePendingTransition(0, 0);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //---END TOPBAR FUNCTIONS---

    //---LIFECYCLE FUNCTIONS---
    @Override
    public void onBackPressed() {
        //Use custom on back pressed function to avoid loading the same activity on the back button press while using the navigation bar.
        //return to home screen
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        //overlay page to remove animation beetween pages
        startActivity(intent);
        // super.onBackPressed is not called, so back does not finish this activity; HomeActivity
        // is started on top instead.
        overridePendingTransition(0,0);

    }


    //---OTHER FUNCTIONS---
    //utility function to find all of the events occurring on supplied day
    private void findSelectedDateEvents(CalendarDay selectedDate)
    {
        //local variables to store the start and end times of the selected day in unix
        long day_start;
        long day_end;
        //find the start of the selected day in unix
        Calendar calendar = Calendar.getInstance();
        // Calendar.set below leaves the MILLISECOND field alone, so zeroing the whole time first
        // makes day_start land exactly on .000 instead of keeping the current millisecond from
        // getInstance.
        calendar.setTimeInMillis(0);
        //Calendar month is 0 based, CalendarDay month is 1-12, correct for 0 based month.
        calendar.set(selectedDate.getYear(),selectedDate.getMonth()-1,selectedDate.getDay(),0,0,0);
        // A day is 86,400,000 ms, and day_end is set to that minus 1, the last millisecond of the
        // day: 00:00:00.000 plus 86,399,999 is 23:59:59.999.
        day_start = calendar.getTimeInMillis();
        Log.d(TAG, "findSelectedDateEvents: day_start = " + day_start);
        //add 24 hours in ms minus 1 for the end of the day
        day_end = day_start + 86399999;
        //clear the existing selected day list
        mSelectedDayEventOccList.clear();
        //look through all of the events occurring in the selected month
        for(int i=0;i<mMonthEventOccList.size();i++)
        {
            // The overlap test is strict on both sides. An occurrence from 22:00 to 00:00 the
            // night before ends exactly at day_start and is not listed for this day, and one
            // starting at day_end is not listed either.
            Log.d(TAG,"findSelectedDateEvents: checking start "+mMonthEventOccList.get(i).getEvent_start());
            //if event ends after start of day and begins before the end of the day
            if(mMonthEventOccList.get(i).getEvent_end()>day_start && mMonthEventOccList.get(i).getEvent_start()<day_end)
            {
                //there is a match. add to list.
                Log.d(TAG,"findSelectedDateEvents: match");
                mSelectedDayEventOccList.add(mMonthEventOccList.get(i));
            }
        }
    }
    //utility funciton find the start date of each event occurrence in the supplied month
    //update the calendar with these dates
    private void findEventOccurrencesInMonthforAllEvents(int month,int year)
    {
        //find high and low dates for the month
        long monthStart;
        long monthEnd;
        //find the start of the first and last days of the month for searching through all the month's events
        Calendar calendar = Calendar.getInstance();
        // Same millisecond reset as in findSelectedDateEvents, so monthStart is exact.
        calendar.setTimeInMillis(0);
        //Calendar month is 0 based, CalendarDay month is 1-12, correct for 0 based month.
        calendar.set(year,month-1, 1,0,0,0);
        monthStart = calendar.getTimeInMillis();
        //find final day of the month
        int lastDay=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // lastDay is read while the calendar is on day 1 of the month, giving 28 to 31, e.g. 29
        // for February of a leap year. It is reused below to cap the highlight of occurrences that
        // run past the month. monthEnd then gets the same 86,399,999 ms added, making it the last
        // millisecond of the month.
        calendar.set(year, month - 1, lastDay, 0, 0, 0);
        monthEnd = calendar.getTimeInMillis();
        //add 24 hours in ms minus 1 for the end of the day
        monthEnd = monthEnd + 86399999;
        Log.d(TAG, "findEventOccurrencesInMonthforAllEvents: called");
        Log.d(TAG,"findEventOccurrencesInMonthforAllEvents: monthStart = "+monthStart);
        Log.d(TAG, "findEventOccurrencesInMonthforAllEvents: monthEnd = " + monthEnd);

        // Cleared once here because findEventOccurrencesInMonthForEvent only appends.
        mMonthEventOccList.clear();
        for(int i=0;i<mEventList.size();i++) {
            Log.d(TAG,"findEventOccurrencesInMonthforAllEvents:  checked event #" + mEventList.get(i).getEventId());
            Log.d(TAG,"findEventOccurrencesInMonthforAllEvents:  event start = " + mEventList.get(i).getEvent_start());
            findEventOccurrencesInMonthForEvent(mEventList.get(i),monthStart,monthEnd);
        }
        Log.d(TAG,"findEventOccurrencesInMonthforAllEvents: mMonthEventOccList.size() ="+mMonthEventOccList.size());

        // highlightDates is a set, so a day covered by several occurrences is added once.
        highlightDates.clear();
        Calendar occ_calendar=Calendar.getInstance();
        Log.d(TAG,"findEventOccurrencesInMonthforAllEvents: TimeZone = "+occ_calendar.getTimeZone());
        for(int i=0;i<mMonthEventOccList.size();i++) {
            //find the start's year month and day (an occurrence from the month before starts at monthStart)
            occ_calendar.setTimeInMillis(Math.max(mMonthEventOccList.get(i).getEvent_start(), monthStart));
            int occ_start_day = occ_calendar.get(Calendar.DAY_OF_MONTH);
            int occ_start_month = occ_calendar.get(Calendar.MONTH)+1;
            int occ_start_year = occ_calendar.get(Calendar.YEAR);

            //find the end's month and day
            occ_calendar.setTimeInMillis(mMonthEventOccList.get(i).getEvent_end());
            int occ_end_day = occ_calendar.get(Calendar.DAY_OF_MONTH);
            int occ_end_month = occ_calendar.get(Calendar.MONTH)+1;
            //if the occurrence is not the same month as the event started, then the end date will be set to the last day of the month
            //to avoid glitches in the looping below
            if(occ_end_month!=occ_start_month)
            {
                // An occurrence running into a later month is highlighted from its start day up to
                // lastDay of the queried month.
                occ_end_day=lastDay;
            }
            //step day one at a time before reaching a month end
            int occ_day = occ_start_day;
            while (occ_day <= occ_end_day) {
                try{
                    //log and skip dates the calendar can't create
                    highlightDates.add(CalendarDay.from(occ_start_year, occ_start_month, occ_day));
                }
                catch(Exception e)
                {
                    Log.d(TAG, "findEventOccurrencesInMonthforAllEvents: EXCEPTION: " + e);
                }
                occ_day++;
            }
        }
        //run this on UI thread to avoid errors
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This method is also called from onEvent, which may run off the UI thread, so the
                // calendar is changed only inside runOnUiThread. Old decorators are removed first
                // so those of the previous month or list do not pile up, and invalidateDecorators
                // makes the calendar redraw with the new set.
                materialCalendarView.removeDecorators();
                // Color.rgb(241, 90, 36) is the same orange as "#f15a24" used for the nav button:
                // 0xf1 = 241, 0x5a = 90, 0x24 = 36.
                materialCalendarView.addDecorator(new EventDecorator(Color.rgb(241, 90, 36), highlightDates));
                materialCalendarView.invalidateDecorators();
            }
        });
    }
    /**
     * Adds to mMonthEventOccList every occurrence of one event that overlaps monthStart to
     * monthEnd; it never clears the list, so the caller clears it once before looping over all
     * events. Each step must move event_start forward, so a repeated event needs an interval of at
     * least 1, since a step of 0 leaves the start unchanged. An occurrence starting exactly at
     * repeat_until is still included.
     */
    private void findEventOccurrencesInMonthForEvent(EventObj event,long monthStart,long monthEnd)
    {
        long event_start=event.getEvent_start();
        long event_duration=event.getEvent_duration();
        // Duration is added to a millisecond time, so it is in milliseconds too, e.g. a 2 hour
        // event has 7,200,000. For a non-repeated event the overlap test is strict, so one ending
        // exactly at monthStart is not listed.
        long occurrenceEnd=event_start+event_duration;
        //repeat values 1-4 are daily, weekly, monthly and yearly; anything else is a non-repeated event
        if(event.getRepeat()<1 || event.getRepeat()>4)
        {
            //see if this event overlaps with the supplied month.  if yes, then show the occurrence instance on calendar
            if(occurrenceEnd>monthStart && event_start<monthEnd) {
                //add to new list
                mMonthEventOccList.add(new EventOccurrenceObj(event.getEventId(), event_start, occurrenceEnd));
            }
        }
        else //the event is repeated, and needs to be checked to see if any of the repeats fall within the supplied month
        {
            //advance the occurrence start until its end time is at or past the start of the supplied month
            while(occurrenceEnd<monthStart)
            {
                // This skips ahead one occurrence per call from the event's first start, and
                // repeat_until is not checked here. It stops at the first occurrence whose end is
                // at or past monthStart, so an occurrence that began in the previous month but
                // runs into this one is kept.
                event_start=addIntervalToOccurrenceTime(event_start,event.getRepeat(),event.getInterval());
                occurrenceEnd=event_start+event_duration;
            }

            //step through occurrences until the start is past the month
            while(event_start<monthEnd)
            {
                //check if the event still repeats
                if(event_start>event.getRepeat_until())
                {
                    //the next reoccurance is past the end date of the repeat for the event
                    break;
                }

                //event occurrence is in the current month
                //add to new list
                mMonthEventOccList.add(new EventOccurrenceObj(event.getEventId(), event_start, occurrenceEnd));
                //shift the occurrence to the next date
                event_start=addIntervalToOccurrenceTime(event_start,event.getRepeat(),event.getInterval());
                // The next start is derived from the previous occurrence, not from the original
                // start, so any day clamping from a monthly or yearly step carries into every
                // later occurrence.
                occurrenceEnd=event_start+event_duration;
            }

        }
    }
    //increment occurrence time according to provided interval type and interval magnitude
    long addIntervalToOccurrenceTime(long occurrenceTime,int intervalType,int intervalVal)
    {
        if(intervalType==1) //daily
        {
            return addDaysToUnixTime(occurrenceTime,intervalVal);
        }
        else if(intervalType==2) //weekly
        {
            return addWeeksToUnixTime(occurrenceTime,intervalVal);
        }
        else if(intervalType==3) //monthly
        {
            return addMonthsToUnixTime(occurrenceTime,intervalVal);
        }
        else if(intervalType==4) //yearly
        {
            return addYearsToUnixTime(occurrenceTime,intervalVal);
        }
        else
        {
            // Any other type returns the time unchanged. findEventOccurrencesInMonthForEvent only
            // calls this with types 1 to 4.
            return occurrenceTime;
        }
    }
    long addDaysToUnixTime(long occurrenceTime,int intervalVal)
    {
        //use calendar objects to correctly deal with the date and time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(occurrenceTime);
        // Adding calendar days instead of 86,400,000 ms per day keeps the wall-clock time across
        // daylight-saving changes, so an 18:00 event stays at 18:00. The add also rolls over into
        // the next month or year.
        calendar.add(Calendar.DAY_OF_YEAR,intervalVal);
        return calendar.getTimeInMillis();
    }
    long addWeeksToUnixTime(long occurrenceTime,int intervalVal)
    {
        //use calendar objects to correctly deal with the date and time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(occurrenceTime);
        // Weeks are added as 7 days each, e.g. interval 2 adds 14 days.
        calendar.add(Calendar.DAY_OF_YEAR,7*intervalVal);
        return calendar.getTimeInMillis();
    }
    long addMonthsToUnixTime(long occurrenceTime,int intervalVal) {
        //use calendar objects to correctly deal with the date and time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(occurrenceTime);
        // Calendar.add clamps to the month's last day: Jan 31 plus 1 month gives Feb 28, or Feb 29
        // in a leap year.
        calendar.add(Calendar.MONTH, intervalVal);
        return calendar.getTimeInMillis();
    }
    long addYearsToUnixTime(long occurrenceTime,int intervalVal)
    {
        //use calendar objects to correctly deal with the date and time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(occurrenceTime);
        // By the same clamping, Feb 29 plus 1 year gives Feb 28.
        calendar.add(Calendar.YEAR,intervalVal);
        return calendar.getTimeInMillis();
    }


    //---CONNECTION SERVICE---
    //Code to manage Service lifecycle.
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Sets the field that onPrepareOptionsMenu and the top bar handlers read.
            mConnectionService = ((BluetoothConnectionService.LocalBinder) service).getService();

            Log.d(TAG,"onServiceConnected: Called");
            //set bluetooth status icon colour
            UtilityFunctions.getSystemState(ScheduleActivity.this,mConnectionService,TAG);

            //get events from lights
            UtilityFunctions.getEvents(ScheduleActivity.this,mConnectionService,TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG,"onServiceDisconnected: Called");
        }
    };


}
