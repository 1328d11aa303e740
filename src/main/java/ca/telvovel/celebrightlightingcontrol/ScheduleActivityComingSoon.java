/*
 * Placeholder schedule screen that shows a static preview layout inside the shared BaseActivity
 * frame while keeping the top bar's power and Bluetooth icons working. onCreate binds to
 * BluetoothConnectionService, and the connection callback requests the system state. The reply
 * arrives through EventBus in onEvent, which sets powerOnFlag and invalidates the menu.
 * onPrepareOptionsMenu then redraws the icons from that flag and from the service's own state. The
 * power button toggles by sending the opposite of the last reported state.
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

//coming soon preview of the schedule feature
public class ScheduleActivityComingSoon extends BaseActivity {

    private static final String TAG = "Schedule Activity";

    private String message;
    /**
     * Last power state reported by the controller; false until a state response arrives, so the
     * off icon shows at first and the first press sends power on.
     */
    boolean powerOnFlag = false;

    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;

    private FloatingActionButton btnAdd;
    private ListView eventListView;

    private ArrayList<EventObj> mEventList = new ArrayList<>();

    /**
     * Null until onServiceConnected runs; onPrepareOptionsMenu checks for that before reading the
     * connection state.
     */
    BluetoothConnectionService mConnectionService;


    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //This is called when the connection with the service has
            // been established.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            // The system-state request sent after storing the service is what eventually sets
            // powerOnFlag, via a response handled in onEvent.
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
            // get the power status for the top bar
            UtilityFunctions.getSystemState( ScheduleActivityComingSoon.this, mConnectionService, TAG );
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

        // These views come from the layout already present after super.onCreate, since this class
        // never sets its own content view.
        bottomNavBar = findViewById(R.id.bottonNavBar);
        // Uses the preview layout; it is inflated without attaching and added to the shared
        // container on the next line.
        View contentView = getLayoutInflater().inflate(R.layout.activity_schedule_coming_soon, dynamicContent, false);

        dynamicContent.addView(contentView);

        // change the bottom nav button color
        RadioButton navButton = findViewById(R.id.nav_schedule);
        // Marks the schedule tab as the current one in the shared bottom bar.
        navButton.setTextColor(Color.parseColor("#f15a24"));
        navButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_access_time_orange_24dp, 0, 0);

        // Bind to the Bluetooth Connection Service
        Intent intent = new Intent(this, BluetoothConnectionService.class);
        // Paired with unbindService in onDestroy; BIND_AUTO_CREATE creates the service if needed.
        bindService(intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);


    }




    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, matching the registration with the
        // unregister below.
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
     * Default posting mode delivers on the sender's thread, so the toast is posted to the UI
     * thread explicitly.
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
                // Malformed JSON or missing keys throw JSONException, which is printed and leaves
                // the power state untouched.
                JSONObject jsonObj = new JSONObject(event.getMessageData());
                String messageTypeResponse = jsonObj.getString("messageType");
                if (messageTypeResponse.equals("get_system_state_response")) {
                    int powerStatus = jsonObj.getInt("data");
                    // for power status: 0=off, otherwise on
                    if (powerStatus == 0) {
                        powerOnFlag = false;
                    } else {
                        powerOnFlag = true;
                    }
                    // Re-runs onPrepareOptionsMenu so the power icon follows the new flag.
                    invalidateOptionsMenu();
                }
                if (messageTypeResponse.equals("user_message")) {
                    // Final so the anonymous Runnable can capture it; it shadows the message
                    // field.
                    final String message = jsonObj.getString("data");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ScheduleActivityComingSoon.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the layout that will be the toolbar
        getMenuInflater().inflate(R.menu.top_bar_schedule_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called after each menu invalidation. The power icon follows powerOnFlag, and the Bluetooth
     * icon shows green only when a bound service reports state 3.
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
                // Chooses the command from the last reported state; the flag is not flipped here
                // and updates only when the controller answers.
                if (powerOnFlag) {
                    UtilityFunctions.setPowerOff( this, mConnectionService, TAG);
                } else {
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }

                return true;

            case R.id.topmenu_bluetooth:
                Log.i(TAG, "topbar Bluetooth Selected");
                // Opens the Bluetooth connection screen without animation.
                Intent intentConnectDialogActivity = new Intent(getBaseContext(), ConnectDialogActivity.class);
                startActivity(intentConnectDialogActivity);
                overridePendingTransition(0, 0); //0 for no animation
                return true;

            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("HELP");
                // The help text describes the schedule feature as not yet active.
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

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        // Without a call to super.onBackPressed this activity is not finished; Back starts
        // HomeActivity with no animation instead.
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
    }

}
