/*
 * Runs the presets screen: it shows presets cached in SharedPreferences at once, binds to
 * BluetoothConnectionService and, once connected, asks the controller for the preset list and the
 * system state. Replies arrive through EventBus while the activity is started; onEvent parses
 * them, refills the shown list in place, caches it again and updates powerOnFlag, and
 * invalidateOptionsMenu makes onPrepareOptionsMenu recolor the power and Bluetooth icons. Tapping
 * a row loads that preset, and the top bar toggles power, shows help or opens the connect screen.
 * The list object handed to PresetListAdapter must stay the same for the activity's life, since
 * later updates mutate it rather than replace it.
 */
package ca.telvovel.celebrightlightingcontrol;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetActivity extends BaseActivity {
    private static final String TAG = "Preset Activity";
    LinearLayout bottomNavBar;
    ConstraintLayout dynamicContent;
    /**
     * Null until onServiceConnected runs; onPrepareOptionsMenu checks for that, while click
     * handlers pass it on as it is at that moment.
     */
    BluetoothConnectionService mConnectionService;
    /**
     * The initial empty list is replaced in onCreate by the list parsed from preferences; after
     * that this same object is the adapter's backing list and is only cleared and refilled.
     */
    private ArrayList<PresetMenuObj> mPresetList = new ArrayList<PresetMenuObj>();
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;
    /**
     * Holds the JSON last read from or written to the preset_list preference.
     */
    private String mPresetListSerialized;
    private ListView presetListView;
    /**
     * Reused as a scratch holder for each preset parsed in onEvent; only its addition to the new
     * list matters.
     */
    private PresetMenuObj presetMenuObjToPopulate;
    private String message;
    /**
     * Last power state reported by the controller; false until a get_system_state_response says
     * otherwise, and only onEvent changes it.
     */
    boolean powerOnFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default [] makes a first run with nothing cached parse to an empty list.
        mPresetListSerialized = mPreferences.getString("preset_list","[]");
        Log.d(TAG, "JSON mPresetList string = " + mPresetListSerialized);

        // TypeToken keeps the generic element type, so Gson builds PresetMenuObj items rather than
        // untyped maps.
        Type presetListType = new TypeToken<ArrayList<PresetMenuObj>>() {}.getType();
        mPresetList = new Gson().fromJson(mPresetListSerialized, presetListType);

        /*Inflate the view into the dynamic content part of the main activity*/
        dynamicContent = findViewById(R.id.dynamicContent);
        bottomNavBar = findViewById(R.id.bottonNavBar);
        // Inflated against dynamicContent to get its layout params but not attached, then added
        // once by addView.
        View contentView = getLayoutInflater().inflate(R.layout.activity_preset, dynamicContent, false);
        dynamicContent.addView(contentView);


        /* Highlight the right menu button*/
        RadioButton navButtonPresets = findViewById(R.id.nav_preset);
        // Orange text and icon mark Presets as the current tab in the bottom bar.
        navButtonPresets.setTextColor(Color.parseColor("#f15a24"));
        navButtonPresets.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save_orange_24dp, 0, 0);

        /*Bind to the background service */

        Intent serviceIntent = new Intent(PresetActivity.this, BluetoothConnectionService.class);

        // BIND_AUTO_CREATE starts the service if it is not running; the connection arrives later,
        // asynchronously, in serviceConnection.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        /*Set up the ListView in the UI */
        presetListView = findViewById(R.id.presetListView);

        // The adapter gets the mPresetList object itself, and it binds to the service on its own
        // too, so a second getPresets request goes out when its connection comes up.
        PresetListAdapter adapter = new PresetListAdapter(this, R.layout.preset_list_item_view, mPresetList);

        presetListView.setAdapter(adapter);

        /*Load the preset when a list item is clicked */
        presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("listView", "Clicked ID: " + mPresetList.get(position).getId());
                // Sends the stored preset id, not the row position; mConnectionService may still
                // be null if the tap comes before the binding completes.
                UtilityFunctions.loadPreset(PresetActivity.this, mConnectionService, TAG, mPresetList.get(position).getId());
            }
        });



    }


    /*Bind the service to the activity */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder myBinder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService  = myBinder.getService();
            Log.d(TAG, "onServiceConnected: Called");
            // Both requests go out as soon as the service is available; their replies are handled
            // in onEvent.
            UtilityFunctions.getPresets(PresetActivity.this, mConnectionService, TAG);
            UtilityFunctions.getSystemState(PresetActivity.this, mConnectionService, TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");

        }
    };

    /*Subscribe to the EventBus*/
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced; EventBus
        // rejects a second register of the same subscriber, and events posted while the activity
        // is stopped are not delivered here.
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
        ((PresetListAdapter) presetListView.getAdapter()).unbindService();
        // The adapter's binding is released first, then the activity's own; both were made on this
        // activity's context.
        unbindService(serviceConnection);
    }

    /*Inflate the top action bar items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_bar_preset_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*Listen for Bluetooth status messages from the controller via the EventBus*/
    @Subscribe
    public void onEvent(BluetoothEvent bluetoothEvent) {
        /*Message type 2: message from the controller */
        if (bluetoothEvent.getMessageType() == 2) {
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + bluetoothEvent.getMessageData());

            // onEvent sets no threadMode, so EventBus runs it on the posting thread; UI changes
            // below therefore go through runOnUiThread.
            try {
                // A payload that is not JSON, or that lacks messageType, throws JSONException and
                // is only printed.
                JSONObject jsonObject = new JSONObject(bluetoothEvent.getMessageData());
                String receivedMessageType = jsonObject.getString("messageType");

                // The three messageType checks are independent ifs; each payload carries one
                // messageType, so at most one branch runs.
                if (receivedMessageType.equals("get_system_state_response")) {

                    /*Parse the data returned and update the system variables*/
                    int brightnessData = jsonObject.getInt("data");

                    // Any nonzero data counts as on: data 0 sets the flag false and the power icon
                    // red, while 128 sets it true and the icon green.
                    if (brightnessData == 0)
                    {
                        powerOnFlag = false;
                    } else {
                        powerOnFlag = true;
                    }
                    // Makes onPrepareOptionsMenu run again so the icon follows the new flag.
                    invalidateOptionsMenu();
                }


                if (receivedMessageType.equals("get_presets_response")) {
                    /*Parse the array of presets that was returned*/
                    JSONArray presetArray = jsonObject.getJSONArray("data");
                    // Parsed into a new list; if a JSONException is thrown partway, the shown list
                    // is left as it was, and the refresh and save below do not run.
                    final ArrayList<PresetMenuObj> newPresetList = new ArrayList<PresetMenuObj>();
                    for (int i = 0; i < presetArray.length(); i++) {
                        JSONObject presetObject = presetArray.getJSONObject(i);
                        Log.d(TAG, "onEvent: PresetName: " + presetObject.getString("preset_name"));

                        /*Parse the keys and build the PresetMenuObj */
                        presetMenuObjToPopulate = new PresetMenuObj(presetObject.getInt("id"), presetObject.getString("preset_name"), presetObject.getString("preset_description"), presetObject.getInt("mode"));

                        newPresetList.add(presetMenuObjToPopulate);

                    }

                    /*Update the adapter's arraylist on the UI thread and notify the adapter */
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared and refilled rather than reassigned, because the adapter
                            // holds this exact list; a new object would leave the adapter showing
                            // the old rows.
                            mPresetList.clear();
                            mPresetList.addAll(newPresetList);
                            ((PresetListAdapter) presetListView.getAdapter()).notifyDataSetChanged();
                        }
                    });

                    // The saved list is what onCreate shows on the next launch before the
                    // controller answers; apply writes it asynchronously.
                    mPreferencesEditor = mPreferences.edit();
                    mPresetListSerialized = new Gson().toJson(newPresetList);
                    Log.d(TAG, "onEvent: JSON mPresetList string = " + mPresetListSerialized);
                    mPreferencesEditor.putString("preset_list",mPresetListSerialized);
                    mPreferencesEditor.apply();
                }

                if (receivedMessageType.equals("user_message")) {
                    // Copied into a final local so the Runnable below shows this message.
                    final String message = jsonObject.getString("data");
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PresetActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /*Message type 1: Bluetooth connection state changed */
        if (bluetoothEvent.getMessageType() == 1) {

            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + bluetoothEvent.getMessageData());
            // Only the icons depend on the connection state here, so redrawing the menu is enough;
            // onPrepareOptionsMenu reads the new state from the service.
            invalidateOptionsMenu();

        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (powerOnFlag) {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
        }

        /*State 3: connected */
        if (mConnectionService != null && mConnectionService.getState() == 3) {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
        } else {
            // Also used while the service is not yet bound, since mConnectionService is then null.
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // The request follows the last reported state; the flag itself is left alone here
                // and only changes when a get_system_state_response arrives.
                if (powerOnFlag) {
                    UtilityFunctions.setPowerOff(PresetActivity.this, mConnectionService, TAG);
                } else {
                    UtilityFunctions.setPowerOn(PresetActivity.this, mConnectionService, TAG);
                }
                return true;

            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("HELP");
                // The slot limits this text describes are not checked anywhere in this class.
                builder.setMessage("Presets allow you to quickly recall any color or pattern instantly.\n\nClick on a preset to load it.  The pencil icon allows you to edit the pattern.  Use the delete icon to delete a preset.\n\nPresets can be saved from the color, bulbs, or pattern pages.\n\nThere are 60 preset slots in total.  Bulb presets can only be saved in the last 10 preset positions.  They are much larger than other types of presets, which is the cause of this limitation.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;

            case R.id.topmenu_bluetooth:
                Log.i(TAG, "topbar Bluetooth Selected");

                /*go to ConnectDialogActivity*/
                Intent intent = new Intent(getBaseContext(), ConnectDialogActivity.class);
                // overridePendingTransition(0, 0) right after startActivity removes the switch
                // animation.
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;



            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override

    public void onBackPressed() {

        // Back opens HomeActivity instead of calling super, so this activity is not finished by
        // this method.
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }


    private void populatePresets() {
        PresetMenuObj presetToWorkWith = new PresetMenuObj(1, "rainbow_beat", "Slowly fading rainbow colors", 2);
        mPresetList.add(presetToWorkWith);
        presetToWorkWith = new PresetMenuObj(2, "noise_8", "twinkle rainbow", 2);
        mPresetList.add(presetToWorkWith);
        presetToWorkWith = new PresetMenuObj(4, "preset 3", "the third one", 2);
        mPresetList.add(presetToWorkWith);
    }



}
