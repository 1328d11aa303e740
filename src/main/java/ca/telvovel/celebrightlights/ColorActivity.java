/*
 * Lets the user set the color and brightness of a light controller and sends every change through
 * a bound BluetoothConnectionService using UtilityFunctions helpers. onCreate puts the screen's
 * layout into the base activity's content area and wires five fixed color squares and five
 * favorite squares, whose hex values are kept in default SharedPreferences. onStart registers with
 * EventBus and binds the service. onServiceConnected then wires the color picker and brightness
 * controls, asks the controller for its current brightness and, if a preset id arrived with the
 * intent, for that preset's data. Controller replies come back as BluetoothEvent objects that move
 * the slider and set the active color. activeColor and activeBrightness hold the last values sent
 * or received, and favorites and preset saves read them; the top bar icons are rebuilt from
 * connection, power and WiFi state whenever invalidateOptionsMenu is called.
 */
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
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorActivity extends BaseActivity {

    /**
     * Used as the log tag and also passed to every UtilityFunctions call.
     */
    private static final String TAG = "Color Activity";

    LinearLayout bottomNavBar;
    ConstraintLayout dynamicContent;

    /**
     * Favorite squares are kept as fields because their long-press listeners repaint them after
     * storing a new color.
     */
    CardView color_block_6, color_block_7, color_block_8, color_block_9, color_block_10;
    /**
     * Six-digit hex strings without a leading '#', mirroring the preference keys favorite_color_1
     * to favorite_color_5; click listeners read these fields, so a long-press update takes effect
     * on the next tap.
     */
    private String favorite_color_1, favorite_color_2, favorite_color_3, favorite_color_4, favorite_color_5;

    private ColorPickerView colorPickerView;
    private SeekBar brightnessSeekBar;
    private ImageView brightnessUp;
    private ImageView brightnessDown;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;

    /**
     * activePresetId stays 0 unless the intent carries one, and 0 means no preset is being edited;
     * activeBrightness starts at 255, the upper bound the brightness-up button clamps to.
     */
    private int activePresetId, activeBrightness = 255;
    /**
     * RRGGBB without '#', the same form every setColor caller passes; it starts at the value sent
     * by the first fixed square.
     */
    private String activeColor = "ffffff";
    private PresetObj activePreset;

    /**
     * Assigned only in onServiceConnected, so it is null until the first bind completes.
     */
    BluetoothConnectionService mConnectionService;
    private String message;
    /**
     * Filled from a get_preset_data_response and reused by the overwrite confirmation text and by
     * savePreset.
     */
    private String presetName, presetDesc;


    /**
     * super.onCreate must run first because the base activity supplies the layout that holds
     * dynamicContent and the bottom nav bar found just below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //inflate content layout specific to this activity
        super.onCreate(savedInstanceState);
        dynamicContent = findViewById(R.id.dynamicContent);
        bottomNavBar = findViewById(R.id.bottonNavBar);
        // attachToRoot is false so the call returns the inflated layout itself, which is then
        // attached exactly once by addView.
        View inflatedLayout = getLayoutInflater().inflate(R.layout.activity_color, dynamicContent, false);
        dynamicContent.addView(inflatedLayout);

        //set this item to active in bottom nav menu
        RadioButton activeNavButton = findViewById(R.id.nav_color);
        // Marks this screen's nav entry as active with orange text and the orange brush icon.
        activeNavButton.setTextColor(Color.parseColor("#f15a24"));
        activeNavButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_brush_orange_24dp, 0, 0);

        //get saved favorite colors:
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The second argument is used only when the key has never been written, for example on
        // first launch.
        favorite_color_1 = mPreferences.getString("favorite_color_1", "ff3f00");
        favorite_color_2 = mPreferences.getString("favorite_color_2", "00ffff");
        favorite_color_3 = mPreferences.getString("favorite_color_3", "ffff00");
        favorite_color_4 = mPreferences.getString("favorite_color_4", "ff00ff");
        favorite_color_5 = mPreferences.getString("favorite_color_5", "a100ff");

        //create preferences editor
        mPreferencesEditor = mPreferences.edit();


        //check for data that was sent with the intent
        Intent intent = getIntent();
        // Without the extra, activePresetId keeps its 0 default, which hides the overwrite menu
        // item and skips the preset data request after binding.
        if (intent.hasExtra("presetId")) {
            Log.d(TAG, "onCreate: Intent has preset ID #" + intent.getIntExtra("presetId", 0) + " attached!");
            activePresetId = intent.getIntExtra("presetId", 0);
        }


        //set up listeners for the default color blocks
        final CardView default_color_1 = findViewById(R.id.color_block_1);
        // Each fixed square sends a hard-coded hex color through setColor, which also records it
        // as activeColor.
        default_color_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 1 Clicked");
                setColor("ffffff");
            }
        });

        final CardView default_color_2 = findViewById(R.id.color_block_2);
        default_color_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 2 Clicked");
                setColor("FE9826");
            }
        });

        final CardView default_color_3 = findViewById(R.id.color_block_3);
        default_color_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 3 Clicked");
                setColor("ff0000");
            }
        });

        final CardView default_color_4 = findViewById(R.id.color_block_4);
        default_color_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 4 Clicked");
                setColor("00ff00");
            }
        });

        final CardView default_color_5 = findViewById(R.id.color_block_5);
        default_color_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 5 Clicked");
                setColor("0000ff");
            }
        });

        //set up the listeners for the user's favorite color blocks
        color_block_6 = findViewById(R.id.color_block_6);
        // Color.parseColor needs the '#' prefix, so it is added to the stored hex; it throws
        // IllegalArgumentException for a string it cannot parse.
        color_block_6.setCardBackgroundColor(Color.parseColor("#" + favorite_color_1));
        color_block_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 6 Clicked");
                setColor(favorite_color_1);
            }
        });
        // Long press stores the current activeColor in slot 1: it sends the color to the
        // controller, saves it with apply (an asynchronous write), repaints the square and updates
        // the field. Returning true consumes the event so no click follows. For example, after
        // picking "ff8800", a long press makes later taps on this square send "ff8800".
        color_block_6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "Color Favorite 1 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 1, activeColor);
                mPreferencesEditor.putString("favorite_color_1", activeColor);
                mPreferencesEditor.apply();
                color_block_6.setCardBackgroundColor(Color.parseColor("#" + activeColor));
                favorite_color_1 = activeColor;
                return true;
            }
        });


        // Same pattern as square 6, using slot 2 and key favorite_color_2.
        color_block_7 = findViewById(R.id.color_block_7);
        color_block_7.setCardBackgroundColor(Color.parseColor("#" + favorite_color_2));
        color_block_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 7 Clicked");
                setColor(favorite_color_2);
            }
        });
        // Saves activeColor to slot 2 on the controller and in preferences, then repaints and
        // updates favorite_color_2.
        color_block_7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "Color Favorite 2 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 2, activeColor);
                mPreferencesEditor.putString("favorite_color_2", activeColor);
                mPreferencesEditor.apply();
                color_block_7.setCardBackgroundColor(Color.parseColor("#" + activeColor));
                favorite_color_2 = activeColor;
                return true;
            }
        });

        // Same pattern as square 6, using slot 3 and key favorite_color_3.
        color_block_8 = findViewById(R.id.color_block_8);
        color_block_8.setCardBackgroundColor(Color.parseColor("#" + favorite_color_3));
        color_block_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 8 Clicked");
                setColor(favorite_color_3);
            }
        });
        // Saves activeColor to slot 3 on the controller and in preferences, then repaints and
        // updates favorite_color_3.
        color_block_8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "Color Favorite 3 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 3, activeColor);
                mPreferencesEditor.putString("favorite_color_3", activeColor);
                mPreferencesEditor.apply();
                color_block_8.setCardBackgroundColor(Color.parseColor("#" + activeColor));
                favorite_color_3 = activeColor;
                return true;
            }
        });

        // Same pattern as square 6, using slot 4 and key favorite_color_4.
        color_block_9 = findViewById(R.id.color_block_9);
        color_block_9.setCardBackgroundColor(Color.parseColor("#" + favorite_color_4));
        color_block_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 9 Clicked");
                setColor(favorite_color_4);
            }
        });
        // Saves activeColor to slot 4 on the controller and in preferences, then repaints and
        // updates favorite_color_4.
        color_block_9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "Color Favorite 4 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 4, activeColor);
                mPreferencesEditor.putString("favorite_color_4", activeColor);
                mPreferencesEditor.apply();
                color_block_9.setCardBackgroundColor(Color.parseColor("#" + activeColor));
                favorite_color_4 = activeColor;
                return true;
            }
        });

        // Same pattern as square 6, using slot 5 and key favorite_color_5.
        color_block_10 = findViewById(R.id.color_block_10);
        color_block_10.setCardBackgroundColor(Color.parseColor("#" + favorite_color_5));
        color_block_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Color Block 10 Clicked");
                setColor(favorite_color_5);
            }
        });
        // Saves activeColor to slot 5 on the controller and in preferences, then repaints and
        // updates favorite_color_5.
        color_block_10.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "Color Favorite 5 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 5, activeColor);
                mPreferencesEditor.putString("favorite_color_5", activeColor);
                mPreferencesEditor.apply();
                color_block_10.setCardBackgroundColor(Color.parseColor("#" + activeColor));
                favorite_color_5 = activeColor;
                return true;
            }
        });

    }


    /**
     * Registers with EventBus before binding so the replies to requests sent from
     * onServiceConnected have a subscriber; BIND_AUTO_CREATE starts the service if it is not
     * already running.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        Log.d(TAG, "onStart: Called");

        Intent gattServiceIntent = new Intent(this, BluetoothConnectionService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        Log.d(TAG, "onStart: bindService Called");
    }

    /**
     * Undoes onStart in the same pairing, so while stopped no events reach onEvent and the binding
     * is released; the mConnectionService field itself is not cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onStop: Called");
        unbindService(serviceConnection);
        Log.d(TAG, "onStop: unbindService Called");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so the status icons reflect any change made
        // while another screen was showing.
        invalidateOptionsMenu();
        Log.d(TAG, "onResume: Called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: Called");
    }

    /**
     * Type 4 carries a JSON message from the controller; types 9, 7 and 10 only signal controller,
     * Bluetooth or WiFi state changes and just rebuild the menu. The checks are separate ifs, but
     * one event has one type, so at most one branch runs.
     */
    @Subscribe
    public void onEvent(BluetoothEvent event) {
        //bluetooth messages from controller
        if (event.getMessageType() == 4) {
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + event.getMessageData());
            JSONObject jsonObject;
            JSONObject dataObject;
            int value;
            try {
                // The message's "M" field names the reply type; getString, getInt and
                // getJSONObject throw JSONException when a key is missing, which is caught below
                // and only printed.
                jsonObject = new JSONObject(event.getMessageData());
                String msg_type = jsonObject.getString("M");


                // setProgress calls the seekbar listener (with fromUser false) when the value
                // changes, and that listener calls setBrightness, so the received value is also
                // sent back to the controller.
                if (msg_type.equals("get_brightness_response")) {
                    value = jsonObject.getInt("data");
                    Log.d(TAG, "onEvent: get brightness response. Value = " + value);
                    brightnessSeekBar.setProgress(value);
                    activeBrightness = value;
                }

                // The preset reply nests name, description, color and brightness under "data";
                // setColor both records and sends the color, and the brightness goes through the
                // slider and its listener.
                if (msg_type.equals("get_preset_data_response")){
                    Log.d(TAG, "onEvent: Preset Data Response Called.");
                    dataObject = jsonObject.getJSONObject("data");
                    presetName = dataObject.getString("preset_name");
                    presetDesc = dataObject.getString("preset_description");
                    setColor(dataObject.getString("color"));
                    brightnessSeekBar.setProgress(dataObject.getInt("brightness"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //controller state change
        if (event.getMessageType() == 9) {
            Log.d(TAG, "onEvent: Event Fired.  Controller State changed to " + event.getMessageData());
            invalidateOptionsMenu();
        }

        //Bluetooth State change
        if (event.getMessageType() == 7) {
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            invalidateOptionsMenu();
        }

        //WiFi State change
        if (event.getMessageType() == 10) {
            Log.d(TAG, "onEvent: Event Fired.  Wifi State changed");
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the top bar items whose icons and visibility are then set in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.top_bar_color_activity, menu);
        return(super.onCreateOptionsMenu(menu));
    }

    /**
     * Icons depend on the service: state 2 is the connected case, a controller state above 0 shows
     * power as on, a hardware version above 4 shows the WiFi item, and WiFi state 3 paints it
     * green. With no service, or when not connected, Bluetooth shows disabled, power grey and WiFi
     * hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        //check and set Bluetooth Connection Status
        if(mConnectionService != null){

            //check and set Power Status
            if(mConnectionService.getState() == 2) {
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
                if(mConnectionService.getControllerState() > 0) {
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
                } else {
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
                }


                //check and set Wifi status
                if(mConnectionService.getHardwareVersion() > 4){
                    //This is a hardware version that has WiFi
                    if(BluetoothConnectionService.getWifiState() == 3){
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_green_24dp);
                    } else {
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_red_24dp);
                    }
                    menu.findItem(R.id.topmenu_wifi).setVisible(true);
                } else {
                    menu.findItem(R.id.topmenu_wifi).setVisible(false);
                }

            } else {
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
                menu.findItem(R.id.topmenu_wifi).setVisible(false);
            }
        } else {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
            menu.findItem(R.id.topmenu_wifi).setVisible(false);
        }

        // The overwrite option only makes sense when a preset id above 0 came in with the intent.
        if(activePresetId <= 0){
            menu.findItem(R.id.topmenu_save_overwrite).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.topmenu_bluetooth:
                //Bluetooth Link Icon
                Log.i(TAG, "topbar Bluetooth Selected");
                // Connected (state 2): a dialog shows the device name and offers Disconnect;
                // otherwise the user goes straight to the device scan screen.
                if(mConnectionService.getState() == 2){
                    //we are connected to a controller, show dialog with connected device info
                    //with option to disconnect from device
                    AlertDialog.Builder builder = new AlertDialog.Builder(ColorActivity.this);

                    builder.setTitle("Bluetooth Connection");
                    builder.setMessage("Connected To: " + mConnectionService.getDeviceName());

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The service is disconnected and then closed before the scan screen
                            // opens, so the user can choose a device again.
                            mConnectionService.disconnect();
                            mConnectionService.close();
                            Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);

                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    //we are not connected, take user to the bluetooth device scan screen
                    Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;

            case R.id.topmenu_wifi:
                Log.d(TAG, "Topbar: Wifi Pressed");
                // WiFi state 3 is the connected case: the network name and IP address come from
                // static getters on the service class; otherwise the WiFi settings screen opens.
                if(BluetoothConnectionService.getWifiState() == 3){
                    //Connected to a wifi AP.  Show dialog with option to disconnect
                    AlertDialog.Builder builder = new AlertDialog.Builder(ColorActivity.this);
                    builder.setTitle("WiFi Connection");
                    builder.setMessage("Connected to: " + BluetoothConnectionService.getWifiNetwork() + "\nIP Address: " + BluetoothConnectionService.getWifiIpAddress());
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UtilityFunctions.wifiDisconnect(ColorActivity.this, mConnectionService, TAG);
                            Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);

                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    //take the user to the wifi activity screen
                    Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;

            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // Toggles power: a controller state above 0 is treated as on, so the press turns
                // it off, and any other value turns it on.
                if(mConnectionService.getControllerState() > 0){
                    UtilityFunctions.setPowerOff(ColorActivity.this, mConnectionService, TAG);
                } else {
                    UtilityFunctions.setPowerOn(ColorActivity.this, mConnectionService, TAG);
                }
                return true;

            case R.id.topmenu_save: //save as new preset
                Log.d(TAG, "Topbar: Save as new preset Pressed");

                //find next available preset slot
                final int preset_id = UtilityFunctions.findAvailablePresetSlot(1, this);
                if(preset_id > 0){
                    Log.d(TAG, "Preset Slot to Use: " + preset_id);
                    //create bundle with argument to send with dialog
                    Bundle args = new Bundle();
                    args.putInt("preset_id", preset_id);
                    args.putInt("mode", 1);
                    // Builds the preset payload from the current state; for example, activeColor
                    // "ff0000" and activeBrightness 128 give {"color":"ff0000", "brightness":128
                    // }. Mode 1 is the same value the overwrite path passes to savePreset.
                    args.putString("data", "{\"color\":\"" + activeColor + "\", \"brightness\":" + activeBrightness + " }");
                    // Create the dialog fragment and show it
                    SavePresetAsDialog dialog = new SavePresetAsDialog();
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "Save Preset As Dialog");
                } else {
                    Log.d(TAG, "Presets are all full.  Please delete a preset and try again.");
                    Toast.makeText(getApplicationContext(), "Presets are all full.  Please delete a preset and try again.", Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.topmenu_save_overwrite:
                Log.d(TAG, "Topbar: Save as new preset Pressed");
                // Asks for confirmation before replacing the preset loaded through the intent's
                // presetId.
                AlertDialog.Builder builder = new AlertDialog.Builder(ColorActivity.this);

                builder.setTitle("Save");
                builder.setMessage("This will overwrite the preset '" + presetName + "'. Are you sure?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same payload shape as a new preset; after saving, getPresets re-requests
                        // the preset list so it reflects the overwrite.
                        String data = "{\"color\":\"" + activeColor + "\", \"brightness\":" + activeBrightness + " }";
                        UtilityFunctions.savePreset(ColorActivity.this, mConnectionService, TAG, activePresetId, presetName, presetDesc, 1, data);
                        UtilityFunctions.getPresets(ColorActivity.this, mConnectionService, TAG);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog2 = builder.create();
                dialog2.show();
                return true;

            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(ColorActivity.this);

                helpBuilder.setTitle("HELP");
                // Describes the gestures this screen supports, including long-pressing favorite
                // squares 1 to 5.
                helpBuilder.setMessage("Press a square to turn all of the lights to that preset color.  Or press on the color picker circle to choose any color of the rainbow.\n\nUse the brightness slider to set the brightness level of the Lights\n\nLong press the bottom row of squares (Labelled 1-5) to save the current color to that square for quick access in the future.\n\nTo save the current color as a preset, use the 'Save as new preset' option in the top menu.");

                helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog3 = helpBuilder.create();
                dialog3.show();
                return true;
        }
        return(super.onOptionsItemSelected(item));
    }


    /**
     * Always navigates to HomeActivity without an animation; super.onBackPressed is not called, so
     * the default finish on back does not happen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The picker, slider and buttons are wired here rather than in onCreate, so they only start
     * sending once a service reference exists. Each bind from onStart runs this again and replaces
     * the earlier listeners. The brightness and preset requests sent here are answered through
     * onEvent.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder bluetoothConnectionServiceBinder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = bluetoothConnectionServiceBinder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            //set up colorpicker listener
            colorPickerView = findViewById(R.id.colorPickerView);
            colorPickerView.setColorListener(new ColorListener() {
                @Override
                public void onColorSelected(ColorEnvelope envelope) {
                    Log.i("COLOR_SELECTED", "Color Selected: " + envelope.getColorHtml());
                    // Whatever the picker reports becomes activeColor and is sent on at once.
                    setColor(envelope.getColorHtml());
                }
            });

            //set up brightness seekbar and buttons
            brightnessSeekBar = findViewById(R.id.brightnessSeekBar);

            //get current brightness setting and use it to set position of slider
            UtilityFunctions.getBrightness(ColorActivity.this, mConnectionService, TAG);

            //implement code for if the brightness seekbar is moved
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d(TAG, "onProgressChanged: progress = " + progress);
                    setBrightness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


            //implement code for if the brightness up button is pressed
            brightnessUp = findViewById(R.id.brightness_up);
            brightnessUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // Steps up by 50 and clamps at 255; for example, 230 + 50 = 280 becomes 255.
                    // The change reaches the controller through the seekbar listener.
                    int brightnessInt = brightnessSeekBar.getProgress() + 50;
                    if (brightnessInt > 255) {
                        brightnessSeekBar.setProgress(255);
                    } else {
                        brightnessSeekBar.setProgress(brightnessInt);
                    }
                }
            });

            //implement code for if the brightness down button is pressed
            brightnessDown = findViewById(R.id.brightness_down);
            brightnessDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // Steps down by 50 and clamps at 0; for example, 30 - 50 = -20 becomes 0.
                    int brightnessInt = brightnessSeekBar.getProgress() - 50;
                    if (brightnessInt < 0) {
                        brightnessSeekBar.setProgress(0);
                    } else {
                        brightnessSeekBar.setProgress(brightnessInt);
                    }
                }
            });

            //get active preset data if there is one
            if (activePresetId > 0){
                UtilityFunctions.getPresetData(ColorActivity.this, mConnectionService, TAG, activePresetId);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    /**
     * Records the color before sending, so long-press favorites and preset saves use the most
     * recent choice even if the send fails.
     */
    private void setColor(String color) {
        activeColor = color;
        UtilityFunctions.setColor(ColorActivity.this, mConnectionService, TAG, color);
    }

    /**
     * Called only from the seekbar listener, so every brightness source (slider drag, buttons,
     * controller replies) passes through here and updates activeBrightness.
     */
    private void setBrightness(int value){
        activeBrightness = value;
        UtilityFunctions.setBrightness(ColorActivity.this, mConnectionService, TAG, value);
    }
}
