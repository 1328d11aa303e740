/*
 * Fills a list with one row per event occurrence for the calendar day chosen by the caller, using
 * the parent event list to find each row's name and to open the editor. The constructor binds
 * BluetoothConnectionService, and the service reference is only set once the connection callback
 * runs. The owner must call unbindService when finished with the adapter. getView formats start
 * and end as hour:minute, adds the date when either falls on another day than selectedDay, and
 * wires the edit and delete icons. Delete asks for confirmation, then passes the event id and the
 * bound service to UtilityFunctions.deleteEvent.
 */
package ca.telvovel.celebrightlights;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventObjListAdapter extends ArrayAdapter<EventOccurrenceObj> {

    private static final String TAG = "Event List Adapter";

    /**
     * Null until onServiceConnected runs and not cleared on disconnect, so a delete confirmed
     * before connecting passes null to deleteEvent.
     */
    private BluetoothConnectionService mConnectionService;

    private LayoutInflater mLayoutInflater;
    /**
     * The same list is handed to the ArrayAdapter superclass, so positions here match the
     * adapter's positions.
     */
    private ArrayList<EventOccurrenceObj> mEvents;
    /**
     * Searched by event id rather than by position, since many occurrences can share one parent.
     */
    private ArrayList<EventObj> parentEvents;
    private int mViewResourceId;
    /**
     * Used only to decide whether a start or end time needs its date appended.
     */
    private CalendarDay selectedDay;
    private Context mContext;

    public EventObjListAdapter(Context context, int layoutRsourceId, ArrayList<EventOccurrenceObj> list,
                               ArrayList<EventObj> parentEvents, CalendarDay selectedDay) {
        super(context, layoutRsourceId, list);
        mEvents = list;
        this.parentEvents = parentEvents;
        this.selectedDay = selectedDay;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = layoutRsourceId;
        mContext = context;

        Intent intent = new Intent(mContext, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
        // unbindService is called.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** Releases the binding made in the constructor, once the list no longer shows this adapter. */
    public void unbindService() {
        mContext.unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            // The cast requires the service to return its LocalBinder from onBind.
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    @Override
    public @NonNull View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        EventOccurrenceObj occurrence = mEvents.get(position);

        // Captured as final so the edit listener can use it when clicked later.
        final int eventId = occurrence.getEventId();

        // A new row is inflated on every call; the incoming convertView is overwritten, not
        // reused.
        convertView = mLayoutInflater.inflate(mViewResourceId, parent, false);

        String name = "";
        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        TextView tvTimeOn = (TextView) convertView.findViewById(R.id.time_on);
        TextView tvTimeOff = (TextView) convertView.findViewById(R.id.time_off);
        ImageView imgEdit = (ImageView) convertView.findViewById(R.id.edit);
        ImageView imgDelete = (ImageView) convertView.findViewById(R.id.delete);

        // An occurrence with event id -1 has no parent to look up, so its name stays empty.
        if (eventId == -1) {
            //Leave name empty
        } else {try {
            int index = UtilityFunctions.findIndexOfEventInArray(parentEvents, eventId);
            name = parentEvents.get(index).getName(); //Get the parent name
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only ArrayIndexOutOfBoundsException is caught here, and the row then shows an empty
            // name.
            Log.d(TAG, "getView: Out of bounds exception: " + e);
        }
        }
        tvName.setText(name);

        Calendar startCal = Calendar.getInstance(); //Create calendar object
        startCal.setTimeInMillis(occurrence.getEvent_start()); //Set start time
        Log.d(TAG, "getView: Unix Time = " + occurrence.getEvent_start()/1000);
        Log.d(TAG, "getView: TimeZone = " + startCal.getTimeZone());
        // The hour is not padded but the minute is padded to two digits, so 9 hours 5 minutes
        // prints "9:05".
        String startTime = startCal.get(Calendar.HOUR_OF_DAY) + ":"
                + String.format(Locale.US,"%02d",startCal.get(Calendar.MINUTE));
        Log.d(TAG, "getView: Start Time = " + startTime);

        //Add the date if added date is diffferent from selected date on the calendar
        //Calendar.Month is zero-indexed, adds 1 to fix
        if ((startCal.get(Calendar.YEAR) != selectedDay.getYear() ||
                startCal.get(Calendar.MONTH) + 1 != selectedDay.getMonth() ||
                startCal.get(Calendar.DAY_OF_MONTH) != selectedDay.getDay())) {
            // The appended date is day/month/year in parentheses with no zero padding.
            startTime += " (" + startCal.get(Calendar.DAY_OF_MONTH) + "/" +
                    (startCal.get(Calendar.MONTH) + 1) + "/" + startCal.get(Calendar.YEAR) + ")";
        }
        tvTimeOn.setText(startTime); //This is where the time can be seen in the listview

        // The end time uses the same format and date rule as the start time but is checked on its
        // own, so an occurrence crossing midnight shows a date on only one side.
        Calendar endCal = Calendar.getInstance(); //Create calendar object
        endCal.setTimeInMillis(occurrence.getEvent_end()); //Set end time
        String endTime = endCal.get(Calendar.HOUR_OF_DAY) + ":"
                + String.format(Locale.US,"%02d",endCal.get(Calendar.MINUTE));

        //Add the date if added date is diffferent from selected date on the calendar
        //Calendar.Month is zero-indexed, adds 1 to fix
        if ((endCal.get(Calendar.YEAR) != selectedDay.getYear() ||
                endCal.get(Calendar.MONTH) + 1 != selectedDay.getMonth() ||
                endCal.get(Calendar.DAY_OF_MONTH) != selectedDay.getDay())) {
            endTime += " (" + endCal.get(Calendar.DAY_OF_MONTH) + "/"
                    + (endCal.get(Calendar.MONTH) + 1) + "/"
                    + endCal.get(Calendar.YEAR) + ")";
        }
        tvTimeOff.setText(endTime);

        //Launches the edit screen for the parent event of this occurrence
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Edit Button Clicked");
                // If the parent cannot be found, the click only logs and no screen opens.
                try {
                    //Must get the event from parentEvents array, cannot be self since could be inside repeated alarm
                    int index = UtilityFunctions.findIndexOfEventInArray(parentEvents, eventId);
                    EventObj parentEvent = parentEvents.get(index);

                    Intent intent = new Intent(getContext(), EditEventActivity.class);
                    intent.putExtra("event", parentEvent);
                    getContext().startActivity(intent);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.d(TAG, "getView: Out of bounds exception: " + e);
                }
            }
        });


        //Asks for confirmation, then deletes the event and all of its repeated occurrences
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Delete Button Clicked");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setMessage("Are you sure you want to delete this event and all of its repeated occurrences?");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the id from mEvents at click time through the captured position,
                        // not from the eventId captured when the row was drawn.
                        UtilityFunctions.deleteEvent(mContext, mConnectionService, TAG, mEvents.get(position).getEventId());
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // A new dialog is built on each click, and Cancel only dismisses it.
                alertDialog.create().show();
            }
        });

        return convertView;
    }
}
