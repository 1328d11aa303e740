/*
 * Schedule screen that places its content inside the shared BaseActivity layout, lists events in a
 * ListView and keeps the top bar's power and Bluetooth icons in step with the controller. onCreate
 * binds to BluetoothConnectionService, and once connected the activity asks for the system state.
 * The reply comes back through EventBus to onEvent, which sets powerOnFlag and invalidates the
 * menu so onPrepareOptionsMenu redraws the icons. The power button sends on or off depending on
 * that flag. The add button opens EditEventActivity, and the list is filled by populateEvents
 * rather than from the controller.
 */
package ca.telvovel.celebrightlightingcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity {

    private static final String TAG = "Schedule Activity";

    private String message;
    /**
     * Last power state reported by the controller. It starts false, so the power icon shows the
     * off variant until a state response arrives, and it decides which command the power button
     * sends.
     */
    boolean powerOnFlag = false;

    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;

    private FloatingActionButton btnAdd;
    private ListView eventListView;

    // Create some initial EventObj objects
    private ArrayList<EventObj> mEventList = new ArrayList<>();

    /**
     * Set only in onServiceConnected and null until binding completes, which is why
     * onPrepareOptionsMenu checks it before asking for the state.
     */
    BluetoothConnectionService mConnectionService;


    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //This is called when the connection with the service has
            // been established.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            // Requesting the state right after binding gives the top bar its first real power
            // status; the answer is handled in onEvent, not here.
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
            // get the power status for the top bar
            UtilityFunctions.getSystemState( ScheduleActivity.this, mConnectionService, TAG );
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // add this screen's content to the shared constraintlayout
        dynamicContent = findViewById(R.id.dynamicContent);
        // No setContentView is called in this class, so these lookups rely on the layout already
        // in place after super.onCreate.
        bottomNavBar = findViewById(R.id.bottonNavBar);
        // Inflated with attachToRoot false so the parent's layout params are applied, then
        // attached explicitly on the next line.
        View contentView = getLayoutInflater().inflate(R.layout.activity_schedule, dynamicContent, false);

        dynamicContent.addView(contentView);

        // change the bottom nav button color
        RadioButton navButton = findViewById(R.id.nav_schedule);
        // Highlights this screen's tab in the shared bottom bar, changing both its text color and
        // its top icon.
        navButton.setTextColor(Color.parseColor("#f15a24"));
        navButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_access_time_orange_24dp, 0, 0);

        // Bind to the Bluetooth Connection Service
        Intent intent = new Intent(this, BluetoothConnectionService.class);
        // Paired with unbindService in onDestroy; BIND_AUTO_CREATE creates the service if it is
        // not already running.
        bindService(intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Set up the btnAdd FAB Button
        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: btnAdd clicked");
                // No extras are put on the intent passed to EditEventActivity.
                Intent intent = new Intent(getBaseContext(), EditEventActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
            }
        });

        // Set up listview and the list adapter
        eventListView = findViewById(R.id.eventsListView);
        // Runs before the adapter is created so the list already holds both entries when the
        // adapter is attached.
        populateEvents();
        EventObjListAdapter adapter = new EventObjListAdapter(this, R.layout.event_list_item_view, mEventList);

        eventListView.setAdapter(adapter);


    }



    private void populateEvents() {

        // Two fixed entries built in code; nothing here reads them from or writes them to the
        // controller.
        EventObj mEvent1 = new EventObj(1, 1, 6833, 0, 16*60, 22*60, 0, 0, 0, 0, 0, "Event Name");
        mEventList.add(mEvent1);
        EventObj mEvent2 = new EventObj(2, 2, 6833, 0, 16*60, 22*60, 0, 0, 0, 0, 0, "Other Event");
        mEventList.add(mEvent2);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the activity is started, so events posted while it is
        // stopped are not delivered to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
    }

    /**
     * With the default posting mode this runs on whichever thread posted the event, which is why
     * the toast below is moved onto the UI thread.
     */
    @Subscribe
    /**
     * Handle the Bluetooth events
     */
    public void onEvent(BluetoothEvent event){
        if (event.getMessageType() == 2) {
            // Message from the controller
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + event.getMessageData());

            try {
                // A body that is not JSON, lacks messageType or data, or has a non-integer data
                // for a state response throws JSONException; the exception is printed and
                // powerOnFlag stays unchanged.
                JSONObject jsonObj = new JSONObject(event.getMessageData());
                String messageTypeResponse = jsonObj.getString("messageType");
                if (messageTypeResponse.equals("get_system_state_response")) {
                    // For example, a data value of 1 sets the flag to true and the power icon
                    // turns green; a value of 0 turns it red.
                    int powerStatus = jsonObj.getInt("data");
                    // for power status: 0=off, otherwise on
                    if (powerStatus == 0) {
                        powerOnFlag = false;
                    } else {
                        powerOnFlag = true;
                    }
                    // Makes onPrepareOptionsMenu run again so the power icon matches the new flag.
                    invalidateOptionsMenu();
                }
                if (messageTypeResponse.equals("user_message")) {
                    // Declared final so the Runnable can capture it; it shadows the message field
                    // of the same name.
                    final String message = jsonObj.getString("data");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        if (event.getMessageType() == 1) {
            // Connection state changed
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            // No field changes here; redrawing the menu makes onPrepareOptionsMenu read the
            // service's current state directly.
            invalidateOptionsMenu();

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the layout that will be the toolbar
        getMenuInflater().inflate(R.menu.top_bar_schedule_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after each invalidateOptionsMenu. The icons are picked from powerOnFlag and the live
     * service state, so a service that is still null shows the disconnected Bluetooth icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // set the power button icon based on current state
        if (powerOnFlag) {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
        }

        // set the bluetooth button icon based on current state (3 = connected)
        if (mConnectionService != null && mConnectionService.getState() == 3) {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // Sends the opposite of the last reported state; powerOnFlag itself changes only
                // when a state response later arrives in onEvent.
                if (powerOnFlag) {
                    UtilityFunctions.setPowerOff( this, mConnectionService, TAG);
                } else {
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }

                return true;

            case R.id.topmenu_bluetooth:
                Log.i(TAG, "topbar Bluetooth Selected");
                // Opens the connection screen with no transition animation.
                Intent intentConnectDialogActivity = new Intent(getBaseContext(), ConnectDialogActivity.class);
                startActivity(intentConnectDialogActivity);
                overridePendingTransition(0, 0); //0 for no animation
                return true;

            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("HELP");
                builder.setMessage("COMING SOON!  This page is just a place holder at the moment.\n\n" +
                                    "On this page you will be able to schedule changes in your lights.  " +
                                    "You can tell them when to turn on and off, as well as what you want them to show.\n\n" +
                                    "Feel free to explore this page and try out the interface, just be aware that it will not " +
                                    "actually schedule the lights or save events at this time.");
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;

            case R.id.topmenu_save:
                Log.d(TAG, "Topbar: Save Pressed");
                // Save only shows a toast; the event list is not stored anywhere.
                Toast.makeText(getApplicationContext(), "Save pressed", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish this activity; it starts
        // HomeActivity instead.
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
    }

}
