/*
 * Presents the home screen for a Bluetooth lighting controller and connects it to a
 * BluetoothConnectionService it starts and binds. onCreate gates setup in order: a Bluetooth
 * adapter, then the coarse location permission, then Bluetooth being enabled. Only when all three
 * hold does it start and bind the service, inflate the home layout and wire the PIN editor. The
 * bound service then fills the connection, version, device id and PIN fields in
 * onServiceConnected. EventBus events received between onStart and onStop refresh those fields and
 * make the top bar menu rebuild its icons in onPrepareOptionsMenu from the service's connection,
 * controller and WiFi state.
 */
package ca.telvovel.celebrightlights;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "Home Activity";
    /**
     * A compile-time constant that onCreate reads to show or hide the admin button; with false the
     * button is set to GONE and takes no layout space.
     */
    public static final boolean ADMIN = false;
    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;
    private ImageView pin_edit_btn;
    private EditText pin_input;
    TextView pinTextView;
    TextView connectedToTextView;
    TextView fwVerTextView;
    private double firmware_version;
    TextView hwVerTextView;
    private int hardware_version;
    TextView deviceIdTextView;
    private String device_id;
    private BluetoothAdapter mBluetoothAdapter;
    private String mPresetListSerialized;
    private ArrayList<PresetMenuObj> mPresetList = new ArrayList<>();
    private PresetMenuObj presetMenuObjToPopulate;
    Button btn_admin;
    private String message;
    /**
     * Null until onServiceConnected runs, so any code that reads the service before binding
     * finishes has no instance to use.
     */
    BluetoothConnectionService mConnectionService;
    // True once onCreate has bound the service, which it doesn't without an adapter, the
    // permission or Bluetooth on.
    private boolean mServiceBound = false;
    /**
     * Assigned in onCreate only on the path where Bluetooth is enabled and the service is bound.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;
    // Code to manage Service lifecycle.
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only succeeds because the bound service returns its LocalBinder; the
            // activity then calls the service object directly instead of sending messages.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            // Set the Bluetooth section of the Home View with the name of the bluetooth connected device
            connectedToTextView = findViewById(R.id.connectedToTextView);
            // The code treats state 2 as a live Bluetooth connection. Only then are the version
            // and id fields filled; otherwise the screen shows "not connected".
            if (mConnectionService.getState() == 2) {
                fwVerTextView = findViewById(R.id.fwVerTextView);
                firmware_version = mConnectionService.getFirmwareVersion();
                // A firmware version of zero or less is skipped, so the text view keeps its layout
                // text until an event with "firmware_version" reports a value.
                if (firmware_version > 0) {
                    String fw_text = "Firmware Version: " + firmware_version;
                    fwVerTextView.setText(fw_text);
                }
                hwVerTextView = findViewById(R.id.hwVerTextView);
                hardware_version = mConnectionService.getHardwareVersion();
                if (hardware_version > 0) {
                    String hw_text = "Hardware Version: " + hardware_version;
                    hwVerTextView.setText(hw_text);
                }
                deviceIdTextView = findViewById(R.id.deviceIdTextView);
                device_id = mConnectionService.getControllerDeviceId();
                // Ids of four characters or fewer are not shown. The "device_id" event in onEvent
                // sets the text without this length check.
                if (device_id.length() > 4) { //make sure a valid Device Id is present
                    String device_id_text = "Device Id: " + device_id;
                    deviceIdTextView.setText(device_id_text);
                }
                String deviceName = "Connected to " + mConnectionService.getDeviceName();   // If a bluetooth connection exists display the device name
                connectedToTextView.setText(deviceName);
            }
            else {
                connectedToTextView.setText("not connected");   // If no bluetooth connection, change the message to show that.
            }

            // Set the PIN TextView Field
            pinTextView = findViewById(R.id.pinTv);
            // Left-pads the PIN to four digits: getSecurityPin of 42 gives "42", "0000" + "42" is
            // "000042", and substring(2) leaves "0042". A PIN of 1234 gives
            // "00001234".substring(4), which is "1234".
            String pin_temp = mConnectionService.getSecurityPin() + "";
            pin_temp = "PIN: " + ("0000" + pin_temp).substring(pin_temp.length());
            pinTextView.setText(pin_temp);
            Log.d(TAG, "onResume: Set Pin Text View");

            // If Bluetooth not connected, send to the DeviceScanActivity to select the Bluetooth device to connect to
            if (mConnectionService.getState() != 2) {
                // Without a connection the user goes straight to the device scan screen. Reaching
                // this point requires the service to be bound, so the scan screen opens only after
                // setup completes.
                Intent scanIntent = new Intent(getBaseContext(), DeviceScanActivity.class);
                startActivity(scanIntent);
                overridePendingTransition(0, 0);      // make sure no animation between activty changes
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
            // Reads state from the service instance kept from the last connection to refresh the
            // label when the binding drops.
            connectedToTextView = findViewById(R.id.connectedToTextView);
            if (mConnectionService.getState() == 2) {
                String deviceName = "Connected to " + mConnectionService.getDeviceName();   // If a bluetooth connection exists display the device name
                connectedToTextView.setText(deviceName);
            }
            else {
                connectedToTextView.setText("not connected");   // If no bluetooth connection, change the message to show that.
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns null on hardware without Bluetooth, which leads to the blocking exit dialog
        // below.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            /* Device does not support bluetooth.  disply warning and exit */
            new AlertDialog.Builder(this)
                    .setTitle("Not compatible")
                    .setMessage("Your device does not support Bluetooth")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Ends the whole process rather than just this activity, since nothing
                            // in the app can work without Bluetooth.
                            System.exit(0);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else {
            /* Location access is needed in order to search for bluetooth devices.
             * If not granted a dialog box is displayed explaining why location access is required
             */
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Shown when the coarse location permission is missing. Nothing else is
                        // set up on this pass, and the result returns through
                        // onRequestPermissionsResult with request code 1.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(true);
                        builder.setTitle("Bluetooth Permission");
                        builder.setMessage("\"Access to Location\" is required for bluetooth functionality.  Please authorize to continue. \n\nWe do not track or collect location information of any kind.");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses request code 1, the same code as the Bluetooth enable
                                // request. Each callback checks only for code 1 and restarts this
                                // activity.
                                ActivityCompat.requestPermissions(HomeActivity.this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            }
                        });

                        builder.create().show();
                }
                else {
                    /* Request Bluetooth On */
                    if (!mBluetoothAdapter.isEnabled()) {
                        Log.d("Bluetooth", "Bluetooth is not enabled on this device, requesting to turn on.");
                        // Asks the system to show its Bluetooth-on prompt. The answer arrives in
                        // onActivityResult, which restarts this activity so onCreate checks the
                        // adapter state again.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    }
                    else {
                        Log.d("Bluetooth", "Bluetooth is enabled on this device");

                        /* Start the bluetooth service*/
                        Intent gattServiceIntent = new Intent(this, BluetoothConnectionService.class);
                        // Starting the service before binding keeps it running as a started
                        // service after this activity unbinds, under standard Android service
                        // rules.
                        startService(gattServiceIntent);
                        // The result records whether binding was requested so onDestroy unbinds
                        // only in that case. Unbinding a connection that was never bound throws
                        // IllegalArgumentException.
                        mServiceBound = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                        Log.d(TAG, "onCreate:  bindService Called");

                        dynamicContent = findViewById(R.id.dynamicContent);
                        bottomNavBar = findViewById(R.id.bottonNavBar);

                        // The dynamicContent container must already be in the content view when
                        // this runs. The home layout is added into it so that later lookups such
                        // as btn_admin and pin_edit_btn can find views from activity_home.
                        View dbView = getLayoutInflater().inflate(R.layout.activity_home, dynamicContent, false);

                        dynamicContent.addView(dbView);

                        btn_admin = (Button) findViewById(R.id.btn_admin);
                        // Because ADMIN is a constant, the visibility is fixed at build time; the
                        // click listener is still attached either way.
                        btn_admin.setVisibility(ADMIN ? View.VISIBLE : View.GONE);
                        btn_admin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getBaseContext(), AdminActivity.class));
                            }
                        });

                        // The default shared preferences and an editor are kept in fields; nothing
                        // in this class reads or writes them after this point.
                        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        mPreferencesEditor = mPreferences.edit();
                        /*
                        ************************************************
                        * Enable the ability to change the security PIN
                        * **********************************************
                        */

                        pin_edit_btn = (ImageView) findViewById(R.id.pin_edit_btn);
                        // Builds a new EditText on every tap, so pin_input always refers to the
                        // field in the dialog currently shown.
                        pin_edit_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setTitle("Set Pin Code");

                                pin_input = new EditText(HomeActivity.this);
                                // A number-only input type plus a length filter of 4 limits typed
                                // values to at most four digits, such as 0 to 9999.
                                pin_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                pin_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                pin_input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                builder.setView(pin_input);

                                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "onClick:  PIN entered");
                                        int pin_value;
                                        try {
                                            // An empty field throws NumberFormatException and
                                            // becomes -1, which fails the range check and shows
                                            // the toast. Input "7" parses to 7 and is later shown
                                            // as "0007".
                                            pin_value = Integer.parseInt(pin_input.getText().toString());
                                        } catch (NumberFormatException e) {
                                            pin_value = -1;   // not a number, handled as an invalid PIN below
                                        }
                                        // The range matches four-digit padding. Leading zeros
                                        // typed by the user are lost in parsing, so "0042" is
                                        // stored as 42 and shown again as "0042".
                                        if (pin_value >= 0 && pin_value <= 9999) {
                                            mConnectionService.setSecurityPin(pin_value, HomeActivity.this);
                                            // The label is refreshed from the service's
                                            // getSecurityPin rather than from the typed value, so
                                            // it shows whatever the service kept after
                                            // setSecurityPin.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String pin_temp = mConnectionService.getSecurityPin() + "";
                                                    pin_temp = "PIN: " + ("0000" + pin_temp).substring(pin_temp.length());
                                                    pinTextView.setText(pin_temp);
                                                }
                                            });
                                            // Runs after the PIN is set so the sync carries the
                                            // new PIN.
                                            mConnectionService.syncData();
                                        } else {
                                            Context context = getApplicationContext();
                                            CharSequence text = "Couldn't update PIN.  make sure it's a 4 digit number.";
                                            int duration = Toast.LENGTH_SHORT;

                                            Toast toast = Toast.makeText(context, text, duration);
                                            toast.show();
                                        }
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();
                            }
                        });

                        // Writes the device's default time zone name, id, DST savings and raw
                        // offset to the log for diagnostics; nothing here uses them further.
                        Log.d(TAG, "Display Name: " + TimeZone.getDefault().getDisplayName());
                        Log.d(TAG, "ID: " + TimeZone.getDefault().getID());
                        Log.d(TAG, "getDSTSavings: " + TimeZone.getDefault().getDSTSavings());
                        Log.d(TAG, "getRawOffset: " + TimeZone.getDefault().getRawOffset());
                    }
                }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means onEvent only receives events
        // while the activity is visible; events sent in between are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Forces onPrepareOptionsMenu to run again so the top bar icons match the service state on
        // return to this screen.
        invalidateOptionsMenu();
        Log.d(TAG, "onResume: Called.");

    }


   /*************************************************
    * Top Bar menus
    *
    *************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation only adds the items. Icons and visibility are set each time the menu is
        // prepared, from the current state.
        getMenuInflater().inflate(R.menu.top_bar_home_activity, menu);
        Log.d(TAG, "onCreateOptionsMenu: Called.");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without an adapter, a bound service or a connection in state 2, all icons switch to
        // their disconnected look and WiFi is hidden. This also covers the period before
        // onServiceConnected, when mConnectionService is still null.
        if (mBluetoothAdapter == null || mConnectionService == null || mConnectionService.getState() != 2) {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);  // change bluetooth icon to show disconnected
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);  // change power icon to show disconnected
            menu.findItem(R.id.topmenu_wifi).setVisible(false);   // hide wifi icon if disconnected
        }
        else {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);  // change bluetooth icon to show connected
            int controllerState = mConnectionService.getControllerState();
            // Any positive controller state shows the power icon as on; zero or negative shows it
            // as off.
            if (controllerState > 0 ) {
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);  // change power icon to show power on
            }
            else {
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);  // change power icon to show power off
            }
            // WiFi appears only for hardware versions above 4. Within it, WiFi state 3 is treated
            // as connected (green) and every other value as disconnected (red).
            if (mConnectionService.getHardwareVersion() > 4) {      //Check if hardware supports wifi
                int wifiState = mConnectionService.getWifiState();
                if (wifiState == 3) {
                    menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_green_24dp);   // change Wifi icon to show connected
                } else {menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_red_24dp);   // change Wifi icon to show disconnected
                }
                menu.findItem(R.id.topmenu_wifi).setVisible(true);   // show wifi icon if supported
            } else {
                menu.findItem(R.id.topmenu_wifi).setVisible(false);   // hide wifi icon if not supported
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.topmenu_wifi:
                Log.d(TAG, "Topbar: Wifi Pressed");
                // The same WiFi state value 3 used for the green icon decides whether the status
                // dialog or the WiFi setup screen appears.
                if (mConnectionService.getWifiState() == 3) {  // If already connected show status or disconnect
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("WiFi Connection");
                    String msg = "Connected to: " + mConnectionService.getWifiNetwork() + "\nIP Address: " + mConnectionService.getWifiIpAddress();
                    builder.setMessage(msg);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  // Show connected network
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {    // Give the option to disconnect
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After disconnecting, the user is sent to the WiFi screen so a new
                            // network can be chosen.
                            UtilityFunctions.wifiDisconnect(HomeActivity.this, mConnectionService, TAG);
                            Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                else {
                    Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;
            case R.id.topmenu_power:  // Turn the controller on or off
                Log.d(TAG, "Topbar: Power Pressed");
                // Toggles power using the same rule as the icon: a positive controller state means
                // on, so pressing turns it off.
                if (mConnectionService.getControllerState() > 0) {
                    UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                }
                else {
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }
                return true;
            case R.id.topmenu_bluetooth:  // Connect to bluetooth
                Log.i(TAG, "topbar Bluetooth Selected");
                // When connected, the dialog shows the device name. Disconnect both disconnects
                // and closes the service's connection before opening the scan screen to choose
                // another controller.
                if (mConnectionService.getState() == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Bluetooth Connection");
                    String msg = "Connected To: " + mConnectionService.getDeviceName();
                    builder.setMessage(msg);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mConnectionService.disconnect();
                            mConnectionService.close();
                            Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;
            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("HELP");
                // Help text displayed in a dialog with a single dismiss button; the item returns
                // true like the others so the base class does not handle it again.
                String msg = "To make a connection to the lighting controller, press the bluetooth icon on the top bar.  There you can search for controllers that are within bluetooth range.\n" +
                        "Once connected, use the 5 icons along the bottom to navigate through the different functions of the system.\n" +
                        "The Power icon along the top can be used at any time while connected to turn the system on or off. \n" +
                        "The 4 digit PIN is used for security and must match the PIN on the controller or it won't respond to commands.";
                builder.setMessage(msg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * EventBus subscriber for BluetoothEvent. Type 8 carries the name of a value that changed, and
     * the view is refreshed from the service for that name. Types 7, 9 and 10 only invalidate the
     * menu so onPrepareOptionsMenu redraws the icons.
     */
    @Subscribe
    public void onEvent(BluetoothEvent event) {
        //Handles the events for messages coming from the Bluetooth Connection Service. - EventBus method
        if (event.getMessageType() == 8) {
            // Reads the new value from the service rather than from the event; the event data only
            // names which field to refresh.
            if (event.getMessageData().equals("firmware_version")) {
                fwVerTextView = (TextView) findViewById(R.id.fwVerTextView);
                firmware_version = mConnectionService.getFirmwareVersion();
                String fw_text = "Firmware Version: " + firmware_version;
                // With EventBus's default delivery, the handler runs on the posting thread, so
                // view text changes are passed to the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fwVerTextView.setText(fw_text);
                    }
                });
            }
            if (event.getMessageData().equals("hardware_version")) {
                hwVerTextView = (TextView) findViewById(R.id.hwVerTextView);
                hardware_version = mConnectionService.getHardwareVersion();
                String hw_text = "Hardware Version: " + hardware_version;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hwVerTextView.setText(hw_text);
                    }
                });
            }
            if (event.getMessageData().equals("device_id")) {
                deviceIdTextView = (TextView) findViewById(R.id.deviceIdTextView);
                device_id = mConnectionService.getControllerDeviceId();
                String device_id_text = "Device Id: " + device_id;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceIdTextView.setText(device_id_text);
                    }
                });
            }
        }
        // These types run their checks independently rather than as else-if, but one event has a
        // single type, so at most one branch runs.
        if (event.getMessageType() == 7) {
            /* Some service change made.  Need to update the top bar to show the correct status */
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            invalidateOptionsMenu();
        }
        if (event.getMessageType() == 9) {
            /* Controller State change made, update the top bar for the power symbol */
            Log.d(TAG, "onEvent: Event Fired.  Controller State changed to " + event.getMessageData());
            invalidateOptionsMenu();
        }
        if (event.getMessageType() == 10) {
            /* Wifi State change made, update the top bar for the Wifi symbol */
            Log.d(TAG, "onEvent: Event Fired.  Wifi State changed");
            invalidateOptionsMenu();
        }
    }


    /**
     * Moves the whole task to the background instead of finishing, so this activity, its binding
     * and its EventBus state stay in place when the user presses back.
     */
    @Override
    public void onBackPressed() {
        // Disable going back to the MainActivity
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: called");
        // Disconnect and close service since app is shutting down
        if (mConnectionService != null) {
            // The connection is disconnected and closed before unbinding, while the service
            // reference is still usable.
            mConnectionService.disconnect();
            mConnectionService.close();
        }
        Log.d(TAG, "onDestroy: before unbind: serviceConnection" + serviceConnection.toString());
        // Unbinds only when onCreate reached bindService; on the no-adapter, no-permission or
        // Bluetooth-off paths binding never happened.
        if (mServiceBound) {
            Log.d(TAG, "onDestroy: UnbindService Called");
            unbindService(serviceConnection);
        }
        Log.d(TAG, "onDestroy: after unbind: serviceConnection" + serviceConnection.toString());
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: called");
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode);
        Log.d(TAG, "onActivityResult: resultCode = " + resultCode);
            // Any result for request code 1, whether Bluetooth was turned on or refused, starts a
            // fresh HomeActivity whose onCreate repeats the adapter, permission and enabled
            // checks.
            if (requestCode == 1) {
                Intent homeIntent = new Intent(getBaseContext(), HomeActivity.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: called");
        // Whether permission was granted or denied, a new HomeActivity is started; its onCreate
        // asks again if the permission is still missing.
        if(requestCode == 1) {
            Intent homeIntent = new Intent(getBaseContext(), HomeActivity.class);
            startActivity(homeIntent);
            overridePendingTransition(0, 0);
        }
    }

    }
