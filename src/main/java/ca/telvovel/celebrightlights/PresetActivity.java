package ca.telvovel.celebrightlights;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen listing the saved presets and editing the two preset groups. Its layout is inflated into
 * the base layout's dynamicContent. It binds to BluetoothConnectionService and receives
 * BluetoothEvent posts only between onStart and onStop.
 */
public class PresetActivity extends BaseActivity {

    private static final String TAG = "Preset Activity";

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;

    private String mPresetListSerialized;
    private String mPresetGroup1Serialized;
    private String mPresetGroup2Serialized;
    private ArrayList<PresetMenuObj> mPresetList = new ArrayList<PresetMenuObj>();
    private int[] mPresetGroup1;
    private int[] mPresetGroup2;

    private ListView presetListView;
    LinearLayout bottomNavBar;
    ConstraintLayout dynamicContent;
    private PresetMenuObj presetMenuObjToPopulate;

    private Button btnGroup1;
    private Button btnGroup2;

    private String message;

    BluetoothConnectionService mConnectionService;


    /**
     * Presets and groups are read from shared preferences before any view is built, so the adapter
     * and the group dialogs always have a list to work with. The preset layout must be added to
     * dynamicContent before presetListView, btnGroup1 and btnGroup2 are looked up, since those
     * views exist only after addView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve the shared preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Retrieve serialized preset list from shared preferences
        mPresetListSerialized = mPreferences.getString("preset_list","[]");

        Log.d(TAG, "JSON mPresetList string = " + mPresetListSerialized);

        //Deserialize presets string to an ArrayList of objects.
        //A TypeToken is needed because ArrayList<PresetMenuObj>.class is not possible due to type erasure.
        Type type = new TypeToken<ArrayList<PresetMenuObj>>(){}.getType();
        // The "[]" default makes a missing key give an empty list, not a null one. Malformed JSON
        // makes Gson throw here.
        mPresetList = new Gson().fromJson(mPresetListSerialized, type);


        //Retrieve serialized preset group 1 from shared preferences
        mPresetGroup1Serialized = mPreferences.getString("preset_group_1","[]");

        // Groups hold preset ids, not list positions. The "[]" default gives a zero-length array,
        // so no preset starts checked in the group dialog.
        Log.d(TAG, "JSON mPresetGroup1Serialized string = " + mPresetGroup1Serialized);

        //Deserialize group string to int[] array
        mPresetGroup1 = new Gson().fromJson(mPresetGroup1Serialized, int[].class );

        //Retrieve serialized preset group 2 from shared preferences
        mPresetGroup2Serialized = mPreferences.getString("preset_group_2","[]");

        Log.d(TAG, "JSON mPresetGroup2Serialized string = " + mPresetGroup2Serialized);

        //Deserialize group string to int[] array
        mPresetGroup2 = new Gson().fromJson(mPresetGroup2Serialized, int[].class );

        //look up the dynamicContent Layout in the base layout.
        dynamicContent = findViewById(R.id.dynamicContent);

        //look up the bottomNavBar Layout in the base layout
        bottomNavBar = findViewById(R.id.bottonNavBar);

        //Inflate the Preset Activity Layout
        View contentView = getLayoutInflater().inflate(R.layout.activity_preset, dynamicContent, false);

        //Add the inflated layout to the dynamicContent layout in the base layout.
        dynamicContent.addView(contentView);

        //Highlight the preset button in the nav bar
        RadioButton presetNav = findViewById(R.id.nav_preset);
        presetNav.setTextColor(Color.parseColor("#f15a24"));
        presetNav.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_save_orange_24dp, 0, 0);

        //Binds this activity to the Bluetooth Service
        bindService(new Intent(this, BluetoothConnectionService.class), serviceConnection, BIND_AUTO_CREATE);


        //Properly populate the view for the preset list view
        presetListView = findViewById(R.id.presetListView);
        // The adapter keeps a reference to this list. When onEvent replaces mPresetList, a new
        // adapter is set so positions here keep matching mPresetList.
        presetListView.setAdapter(new PresetListAdapter(this, R.layout.preset_list_item_view, mPresetList));

        //Setup listener for clicks on preset listView
        presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mPresetList, and the preset's own id is what gets sent.
                // mConnectionService is still null until onServiceConnected has run, and it is
                // passed on as it is.
                Log.d("listView", "Clicked ID: " + mPresetList.get(position).getId());

                //Send load preset command to controller
                UtilityFunctions.loadPreset(PresetActivity.this, mConnectionService, TAG, mPresetList.get(position).getId());

            }
        });

        //Setup listener for group 1 edit button
        btnGroup1 = findViewById(R.id.btnGroup1);
        btnGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrays are sized from the list as it is when the dialog opens. checkedItems
                // is final so the Save handler reads the same array the dialog writes into, and
                // dialogPresets is that list, kept though a refresh replaces mPresetList.
                String[] listItems = new String[mPresetList.size()];
                final boolean[] checkedItems = new boolean[mPresetList.size()];
                final ArrayList<PresetMenuObj> dialogPresets = mPresetList;

                //For the dialog box, loop through the preset list to get the names from each object
                for(int i = 0; i < mPresetList.size(); i++){
                    listItems[i] = mPresetList.get(i).getName();
                    // A preset is pre-checked when its id, not its position, appears in the stored
                    // group 1 ids.
                    if(UtilityFunctions.arrayContainsInt(mPresetGroup1, mPresetList.get(i).getId())){
                        checkedItems[i] = true;
                    }else{
                        checkedItems[i] = false;
                    }
                }
                AlertDialog.Builder presetSelectDialog = new AlertDialog.Builder(PresetActivity.this);
                presetSelectDialog.setMultiChoiceItems(listItems,checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        //The dialog keeps checkedItems up to date; it is read when saving
                    }
                });
                presetSelectDialog.setTitle("Select Presets to Include in Group 1");
                presetSelectDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the group as a JSON int array in preset list order. For example,
                        // checked ids 3, 7 and 12 give "[3,7,12]", and nothing checked gives "[]".
                        // addComma keeps a comma off the front of the first id.
                        String serializedGroup = "[";
                        boolean addComma = false;
                        for(int i = 0; i < dialogPresets.size(); i++){
                            if (checkedItems[i]) {
                                Log.d(TAG, "onClick: Checked ---- " + listItems[i] );
                                Log.d(TAG, "onClick: from Presets List ID = " + dialogPresets.get(i).getId() );
                                if(addComma){
                                    serializedGroup += ",";
                                }
                                serializedGroup += dialogPresets.get(i).getId();
                                addComma = true;
                            }
                        }
                        serializedGroup += "]";
                        // mPresetGroup1 is not updated here. It is reloaded only when a
                        // "preset_groups" event arrives, so reopening the dialog before that shows
                        // the old selection.
                        UtilityFunctions.savePresetGroup(PresetActivity.this.getApplication(), mConnectionService,  TAG, 1, serializedGroup );
                    }
                });
                // Cancel leaves the stored group untouched. Checks made in the dialog are dropped
                // with checkedItems.
                presetSelectDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = presetSelectDialog.create();
                //Show the dialog
                dialog.show();
            }
        });


        //Setup listener for group 2 edit button
        btnGroup2 = findViewById(R.id.btnGroup2);
        // Same flow as group 1, but it reads mPresetGroup2 and saves under group number 2.
        btnGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] listItems = new String[mPresetList.size()];
                final boolean[] checkedItems = new boolean[mPresetList.size()];
                final ArrayList<PresetMenuObj> dialogPresets = mPresetList;

                //For the dialog box, loop through the preset list to get the names from each object
                for(int i = 0; i < mPresetList.size(); i++){
                    listItems[i] = mPresetList.get(i).getName();
                    // Membership is tested against group 2 ids.
                    if(UtilityFunctions.arrayContainsInt(mPresetGroup2, mPresetList.get(i).getId())){
                        checkedItems[i] = true;
                    }else{
                        checkedItems[i] = false;
                    }
                }
                AlertDialog.Builder presetSelectDialog = new AlertDialog.Builder(PresetActivity.this);
                presetSelectDialog.setMultiChoiceItems(listItems,checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        //The dialog keeps checkedItems up to date; it is read when saving
                    }
                });
                presetSelectDialog.setTitle("Select Presets to Include in Group 2");
                presetSelectDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String serializedGroup = "[";
                        boolean addComma = false;
                        for(int i = 0; i < dialogPresets.size(); i++){
                            if (checkedItems[i]) {
                                Log.d(TAG, "onClick: Checked ---- " + listItems[i] );
                                Log.d(TAG, "onClick: from Presets List ID = " + dialogPresets.get(i).getId() );
                                if(addComma){
                                    serializedGroup += ",";
                                }
                                serializedGroup += dialogPresets.get(i).getId();
                                addComma = true;
                            }
                        }
                        serializedGroup += "]";
                        // The group number passed here is the only thing telling savePresetGroup
                        // which group to overwrite.
                        UtilityFunctions.savePresetGroup(PresetActivity.this.getApplication(), mConnectionService,  TAG, 2, serializedGroup );
                    }
                });
                presetSelectDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = presetSelectDialog.create();
                //Show the dialog
                dialog.show();
            }
        });



    }

    @Override
    public void onStart(){
        super.onStart();
        // Must stay paired with unregister in onStop. EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Events posted while the activity is stopped are not delivered here. onResume refreshes
        // the menu to make up for state changes missed in that time.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Paired with the bindService calls in onCreate, this activity's and its list adapter's.
        ((PresetListAdapter) presetListView.getAdapter()).unbindService();
        unbindService(serviceConnection);
    }


    @Override
    public void onResume(){
        super.onResume();
        // Forces onPrepareOptionsMenu to run again so the icons reflect the service's current
        // static state.
        invalidateOptionsMenu();
    }


    //Inflate menu from Menu XML file into toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.top_bar_preset_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }


    //Method is called when a Bluetooth event is posted
    @Subscribe
    public void onEvent(BluetoothEvent event){

            //Check to see if eventType is for updated flash memory data
            if(event.getMessageType() == 8){
                // Type 8 carries which stored data changed. With the default @Subscribe thread
                // mode this runs on the posting thread, so only the view update is moved onto the
                // UI thread.
                if(event.getMessageData().equals("preset_list")){
                    Log.d(TAG, "onEvent: Preset List Updated");

                    //Retrieve the shared preferences
                    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                    //Retrieve serialized preset list from shared preferences
                    mPresetListSerialized = mPreferences.getString("preset_list","[]");

                    Log.d(TAG, "JSON mPresetList string = " + mPresetListSerialized);

                    //Deserialize presets string to an ArrayList of objects.
                    //A TypeToken is needed because ArrayList<PresetMenuObj>.class is not possible due to type erasure.
                    Type type = new TypeToken<ArrayList<PresetMenuObj>>(){}.getType();
                    mPresetList = new Gson().fromJson(mPresetListSerialized, type);

                    //Repopulate the presetListView with the updated list
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onEvent: invalidate views called on presetListView");
                            // A new adapter is needed because mPresetList now refers to a
                            // different list object than the old adapter holds.
                            ((PresetListAdapter) presetListView.getAdapter()).unbindService();
                            presetListView.setAdapter(new PresetListAdapter(PresetActivity.this, R.layout.preset_list_item_view, mPresetList));
                            presetListView.invalidateViews();
                        }
                    });
                }
                // Only the in-memory group arrays are refreshed. No view shows them, and the next
                // group dialog reads them.
                if(event.getMessageData().equals("preset_groups")){
                    Log.d(TAG, "onEvent: Preset Groups Updated");

                    //Retrieve the shared preferences
                    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                    //Retrieve serialized preset group 1 from shared preferences
                    mPresetGroup1Serialized = mPreferences.getString("preset_group_1","[]");
                    Log.d(TAG, "JSON mPresetGroup1Serialized string = " + mPresetGroup1Serialized);
                    //Deserialize group string to int[] array
                    mPresetGroup1 = new Gson().fromJson(mPresetGroup1Serialized, int[].class );

                    //Retrieve serialized preset group 2 from shared preferences
                    mPresetGroup2Serialized = mPreferences.getString("preset_group_2","[]");
                    Log.d(TAG, "JSON mPresetGroup2Serialized string = " + mPresetGroup2Serialized);
                    //Deserialize group string to int[] array
                    mPresetGroup2 = new Gson().fromJson(mPresetGroup2Serialized, int[].class );

                }
            }


            //Capture any event where the controller state changed and refresh the menu accordingly.
            if(event.getMessageType() == 9){
                // Event types 9, 7 and 10 only trigger a menu refresh. The icon logic itself lives
                // in onPrepareOptionsMenu.
                Log.d(TAG, "onEvent: Event Fired.  Controller State changed to " + event.getMessageData());
                invalidateOptionsMenu();
            }
            if(event.getMessageType() == 7){
                Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
                invalidateOptionsMenu();
            }
            if(event.getMessageType() == 10){
                Log.d(TAG, "onEvent: Event Fired.  Wifi State changed");
                invalidateOptionsMenu();
            }
    }




    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        //Check the BLE connection service status
       if(mConnectionService != null){
            // mConnectionService being non-null only means the service is bound. Connection state
            // is read from the service's static getters, and 2 is the value treated as connected.
            if(BluetoothConnectionService.getState() == 2) {

                //Check if BLE connected and update menu items accordingly
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);

                //Check if controller powered and update menu items accordingly
                if(BluetoothConnectionService.getControllerState() > 0){
                    //System is on
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
                }else{
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
                }

                //Check if WiFi connected and update menu item only if controller is version 5 or greater
                if(BluetoothConnectionService.getHardwareVersion() > 4){
                    // 3 is treated as WiFi connected, the same test used by the WiFi menu action.
                    // The WiFi item is shown only for hardware version 5 or higher.
                    if(BluetoothConnectionService.getWifiState() == 3){
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_green_24dp);
                    }else{
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_red_24dp);
                    }
                    //Make visible
                    menu.findItem(R.id.topmenu_wifi).setVisible(true);
                }else{
                    //Make invisible
                    menu.findItem(R.id.topmenu_wifi).setVisible(false);
                }

            }else{
                //Bluetooth Disconnected
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
                //Disable the power button
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
                //Disable the WiFi button
                menu.findItem(R.id.topmenu_wifi).setVisible(false);
            }
       }else {
            //Bluetooth Disconnected
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
            //Disable the power button
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
           //Disable the WiFi button
           menu.findItem(R.id.topmenu_wifi).setVisible(false);
       }

        // Both branches above always set the Bluetooth and power icons and the WiFi visibility, so
        // each refresh fully overwrites the previous state.
        return super.onPrepareOptionsMenu(menu);
    }


    //topbar icons are clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Handle item selection
        switch (item.getItemId()) {
            // Uses the same static getState() == 2 test as the menu icon, so the dialog offered
            // matches the icon shown.
            case R.id.topmenu_bluetooth:
                Log.i(TAG, "topbar Bluetooth Selected");

                //Check to see if already connected.  If so, show an Alert with disconnect option.
                if (BluetoothConnectionService.getState() == 2) {

                    //Show an alert that pops up if connected and gives ability to disconnect
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("Bluetooth Connection");
                    builder.setMessage("Connected To: " + BluetoothConnectionService.getDeviceName());

                    // Add the buttons
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked Ok button so dismiss the dialog
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked Disconnect button so disconnect and then
                            mConnectionService.disconnect();
                            // Disconnect is issued before close. The scan activity is started only
                            // afterwards, so reconnecting always starts from DeviceScanActivity.
                            mConnectionService.close();

                            //Go back to scan activity to reconnect
                            Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                            startActivity(intent);
                            // A transition of (0, 0) turns off the switch animation. This activity
                            // is not finished, so it stays on the back stack.
                            PresetActivity.this.overridePendingTransition(0, 0);
                            //Dismiss the Dialog
                            dialog.dismiss();
                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    //Show the dialog
                    dialog.show();

                } else{
                    //If not connected then go back to the scan activity.
                    Intent intent = new Intent(getBaseContext(),DeviceScanActivity.class);
                    startActivity(intent);
                    PresetActivity.this.overridePendingTransition(0, 0);
                }
                return true;

            // Tapping WiFi either shows the current network and IP with a disconnect option or,
            // when not connected, opens WiFiActivity directly.
            case R.id.topmenu_wifi:
                Log.d(TAG, "Topbar: Wifi Pressed");
                //Check to see if connected to wifi.  If so, show an Alert with disconnect option.
                if (BluetoothConnectionService.getWifiState() == 3) {

                    //Show an alert that pops up if connected and gives ability to disconnect
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("WiFi Connection");
                    builder.setMessage("Connected to: " + BluetoothConnectionService.getWifiNetwork() + "\nIP Address: " + BluetoothConnectionService.getWifiIpAddress());

                    // Add the buttons
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked Ok button so dismiss the dialog
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked Disconnect button so disconnect
                            UtilityFunctions.wifiDisconnect(PresetActivity.this, mConnectionService, TAG);

                            //Go back to WiFi Connect activity to reconnect
                            Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                            startActivity(intent);
                            PresetActivity.this.overridePendingTransition(0, 0);
                            //Dismiss the Dialog
                            dialog.dismiss();
                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    //Show the dialog
                    dialog.show();

                } else{
                    //If not connected then go back to the wifi connect activity.
                    Intent intent = new Intent(getBaseContext(),WiFiActivity.class);
                    startActivity(intent);
                    PresetActivity.this.overridePendingTransition(0, 0);
                }
                return true;

            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // Toggles using the same getControllerState() > 0 test as the power icon, so a tap
                // always does the opposite of what the icon shows.
                if(BluetoothConnectionService.getControllerState() > 0){
                    UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                }else{
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }

                return true;
            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                //Show an alert if clicked with info on presets page
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("HELP");
                // The limits named in this text are not checked anywhere in this activity.
                builder.setMessage("Presets allow you to quickly recall any color or pattern instantly.\n\nSelect a preset to load it.  The pencil icon allows you to edit the preset.  Use the trash icon to delete a preset.\n\nPresets can be saved from the color, bulbs, or pattern pages.\n\nThere are 60 preset slots in total.  Bulb presets are much larger than other types of presets to store in memory and, as a result the maximum that can be saved is 10. \n\nPreset Groups allow for saving a group of presets to be recalled using the schedule.  When an scheduled event uses a preset group, it will load a different, randomly chosen preset from the given preset group each time it occurs.");

                // Add the buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked Ok button so dismiss the dialog
                        dialog.dismiss();
                    }
                });


                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                //Show the dialog
                dialog.show();

                return true;

            default:
                // Items not handled here fall through to the superclass.
                return super.onOptionsItemSelected(item);
        }

    }


    //Binds the Bluetooth Service to the activity
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs asynchronously after bindService, so mConnectionService stays null until this
        // point. The menu shows the disconnected icons until then.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            // Presets and system state are requested on every bind, including each time the
            // activity is created.
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            //Send Get Presets command to controller on startup
            UtilityFunctions.getPresets(PresetActivity.this, mConnectionService, TAG);
            //Get the controller state (over bluetooth) on startup
            UtilityFunctions.getSystemState(PresetActivity.this, mConnectionService, TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mConnectionService keeps its last value here, so later menu refreshes still take the
            // bound branch and rely on getState() alone.
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };



    //When back button pressed, go to the home screen
    @Override
    public void onBackPressed() {

            // Back always opens HomeActivity instead of popping the stack. This activity is not
            // finished, and the transition animation is suppressed as it is elsewhere.
            Intent intent = new Intent(getBaseContext(), HomeActivity.class);
            startActivity(intent);
            PresetActivity.this.overridePendingTransition(0, 0);

    }
}
