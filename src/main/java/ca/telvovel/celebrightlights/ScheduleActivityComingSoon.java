/*
 * Shows a placeholder schedule page inside the base activity's layout, with the bottom
 * navigation's schedule tab highlighted. Once the Bluetooth service binding connects, it asks the
 * controller for the system state. Replies come back as EventBus events, which are received only
 * between onStart and onStop. A state reply updates powerOnFlag and redraws the top-bar icons, and
 * the power item sends an off or on command based on that flag.
 */
package ca.telvovel.celebrightlights;

import android.content.ComponentName;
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
import android.view.MenuInflater;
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

public class ScheduleActivityComingSoon extends BaseActivity {
    private static final String TAG = "Schedule Activity";

    private ListView eventListView;
    private ArrayList<EventObj> mEventList = new ArrayList<>();

    private FloatingActionButton btnAdd;
    ConstraintLayout dynamicContent;
    /**
     * Last power state reported by the controller; it is false until the first state reply, so the
     * icon starts red and the first press sends power-on.
     */
    boolean powerOnFlag = false;
    /**
     * Kept as a field so the Runnable posted to the UI thread can read the text set in onEvent.
     */
    private String message;
    LinearLayout bottomNavBar;
    /**
     * Stays null until onServiceConnected runs, and the power menu passes whatever it holds at
     * that moment.
     */
    BluetoothConnectionService mConnectionService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate, so these ids are resolved against the layout the base
        // activity has set.
        dynamicContent = findViewById(R.id.dynamicContent);
        bottomNavBar = findViewById(R.id.bottonNavBar);

        // Inflated without attaching, then added by hand, so the page becomes a child of
        // dynamicContent.
        View view = getLayoutInflater().inflate(R.layout.activity_schedule_coming_soon, dynamicContent, false);
        dynamicContent.addView(view);
        RadioButton rb = findViewById(R.id.nav_schedule);
        rb.setTextColor(Color.parseColor("#f15a24"));
        rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_access_time_orange_24dp,0,0);

        /**Initiate the bindings to the bluetooth connection service*/
        Intent gattServiceIntent = new Intent(this, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; onDestroy releases
        // this binding.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**Initiate the bindings to the bluetooth connection service*/
    private ServiceConnection serviceConnection = new ServiceConnection() {
        /*Defines callbacks for  service binding, passed to bindService()
        This represents a connection to the service through an IBinder, which can be used to call service methods
        */
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            // The state request is sent only after the service reference exists, and its answer
            // arrives later as a type 4 BluetoothEvent.
            UtilityFunctions.getSystemState(ScheduleActivityComingSoon.this, mConnectionService, TAG);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };




    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered here, so a state change
        // during that time is missed until another reply arrives.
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
        unbindService(serviceConnection);
    }

    @Subscribe
    public void onEvent(BluetoothEvent msg){
        // Only type 4 messages are handled here; every other type is ignored.
        if(msg.getMessageType()==4) {
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + msg.getMessageData());
            try {
                JSONObject jsonObject = new JSONObject(msg.getMessageData());
                String action = jsonObject.getString("messageType");
                // A data value of 0 means off and any other integer means on, for example 1 or
                // 255; the menu is then invalidated so onPrepareOptionsMenu redraws the icons.
                if(action.equals("get_system_state_response")){
                    int power = jsonObject.getInt("data");
                    if(power==0){
                        powerOnFlag=false;
                    }
                    else{
                        powerOnFlag=true;
                    }
                    //update the top menu icons
                    invalidateOptionsMenu();
                }
                // Checked separately from the state reply rather than as an else, though one
                // messageType can match only one of them.
                if(action.equals("user_message")){
                    // The Toast is posted to the UI thread because this subscriber runs on
                    // whatever thread posted the event.
                    message = jsonObject.getString("data");
                    //@TODO handle the error somehow

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScheduleActivityComingSoon.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            } catch (JSONException e) {
                // Malformed JSON or a missing key drops the message after printing the stack
                // trace, leaving the flag and the menu unchanged.
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.top_bar_schedule_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs before the menu is shown and again after each invalidateOptionsMenu call, so the icons
     * follow the latest flag and connection state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //make the power icon appropriate to the state of the lights
        if(powerOnFlag){
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
        }else{
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
        }
        //make the bluetooth icon appropriate to the bluetooth connection (state 2 = connected)
        if(BluetoothConnectionService.getState()==2){
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
        }else{
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.topmenu_bluetooth:
                Log.i(TAG,"topbar Bluetooth Selected");
                // Passing 0, 0 to overridePendingTransition turns off the switch animation for the
                // move to the scan screen.
                startActivity(new Intent(getBaseContext(), DeviceScanActivity.class));
                overridePendingTransition(0,0);
                return true;
            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder alertHelp;
                alertHelp = new AlertDialog.Builder(this);
                alertHelp.setTitle("HELP");
                alertHelp.setMessage("COMING SOON!  This page is just a place holder at the moment."
                        +"\n\nOn this page you will be able to schedule changes in your lights.  You can tell them when to turn on and off, "
                        +"as well as what you want them to show."
                        +"\n\nFeel free to explore this page and try out the interface, just be aware that it will not actually schedule the lights or save events at this time.");

                alertHelp.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog helpDialog = alertHelp.create();
                helpDialog.show();
                return true;
            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // Sends the opposite of the last reported state, but does not change the flag
                // itself, so the icon changes only when a new state reply arrives.
                if(powerOnFlag){
                    UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                }else{
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back starts the home screen with no animation instead of calling super, so this activity
        // is not finished here.
        startActivity(new Intent(getBaseContext(), HomeActivity.class));
        overridePendingTransition(0,0);
    }
}
