/*
 * Lets the user pick a lighting color and brightness and passes each choice to the controller
 * through the bound BluetoothConnectionService. onCreate builds the screen, binds the service,
 * loads five favorite colors from shared preferences, reads an optional preset id and wires the
 * ten color blocks. The color picker, brightness slider and brightness buttons are wired only in
 * onServiceConnected, which also asks the controller for the current brightness and, when a preset
 * id was given, for that preset's data. Controller replies arrive as BluetoothEvents through
 * EventBus while the activity is started and update the slider, the power flag, toasts and the
 * preset fields. activeColor and activeBrightness hold the values last sent, and both favorite
 * long presses and the save menu items read them.
 */
package ca.telvovel.celebrightlightingcontrol;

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
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
     * Null until onServiceConnected runs, yet the color block listeners set in onCreate can pass
     * it to UtilityFunctions before then.
     */
    BluetoothConnectionService mConnectionService;
    private static final String TAG = "Color Activity";
    private ColorPickerView colorPickerView;
    private SeekBar brightnessSeekBar;
    private ImageView brightnessDown;
    private ImageView brightnessUp;
    private String message;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;
    /**
     * Favorite colors are hex strings without '#', stored under keys favorite_color_1 to
     * favorite_color_5 and shown on color blocks 6 to 10. presetName and presetDesc stay null
     * until a get_preset_data_response arrives.
     */
    private String presetName, presetDesc, favorite_color_1, favorite_color_2, favorite_color_3, favorite_color_4, favorite_color_5;
    CardView color_block_6, color_block_7, color_block_8, color_block_9, color_block_10;
    LinearLayout bottomNavBar;
    ConstraintLayout dynamicContent;
    private PresetObj activePreset;
    /**
     * Set only from get_system_state_response and false until the first one. It picks the power
     * icon and decides whether a power press sends on or off.
     */
    boolean powerOnFlag = false;
    /**
     * Last value passed to setColor, kept without '#' because the blocks prepend '#' before
     * parsing it. A favorite long press copies it, and the save payloads include it.
     */
    private String activeColor = "ffffff";
    /**
     * Last brightness sent, or the value reported by the controller. Starts at 255 so a save
     * before any reply still has a value.
     */
    private int activeBrightness = 255;
    /**
     * Stays 0 when no presetId extra is given, and any value of 0 or below counts as no preset. It
     * gates the preset data request and the overwrite menu item.
     */
    private int activePresetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        dynamicContent = findViewById(R.id.dynamicContent);
        bottomNavBar = findViewById(R.id.bottonNavBar);
        // Inflated with attachToRoot false so dynamicContent's layout params apply, then added
        // once by the explicit addView.
        View view = getLayoutInflater().inflate(R.layout.activity_color, dynamicContent, false);
        dynamicContent.addView(view);

        // Highlights the Color tab in the bottom bar with the orange text and icon.
        RadioButton navbarColor = findViewById(R.id.nav_color);
        navbarColor.setTextColor(Color.parseColor("#f15a24"));
        navbarColor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_brush_orange_24dp, 0, 0);

        Intent serviceIntent = new Intent(this, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE starts the service if needed, but the connection callback arrives
        // later, so widgets that need the service are wired there rather than here.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The second argument is used only when the key was never saved, so a fresh install shows
        // these five defaults.
        favorite_color_1 = mPreferences.getString("favorite_color_1","ff3f00");
        favorite_color_2 = mPreferences.getString("favorite_color_2","00ffff");
        favorite_color_3 = mPreferences.getString("favorite_color_3","ffff00");
        favorite_color_4 = mPreferences.getString("favorite_color_4","ff00ff");
        favorite_color_5 = mPreferences.getString("favorite_color_5","a100ff");
        // Kept as a field so every long-press handler writes through the same editor.
        mPreferencesEditor = mPreferences.edit();

        Intent intent = getIntent();
        if (intent.hasExtra("presetId")) {
            Log.d(TAG, "onCreate: Intent has preset ID #" + intent.getIntExtra("presetId", 0) + " attached!");
            // The default of 0 matches the "no preset" meaning used later, so a missing extra and
            // an explicit 0 behave alike.
            activePresetId = intent.getIntExtra("presetId", 0);
        }

        // setup onClickListeners for each color block
        ((CardView)findViewById(R.id.color_block_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 1 Clicked");
                // Blocks 1 to 5 send fixed colors and have no long-press handler, so they cannot
                // be changed or saved to preferences.
                setColor("ffffff");
            }
        });
        ((CardView)findViewById(R.id.color_block_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 2 Clicked");
                setColor("ffe671");
            }
        });
        ((CardView)findViewById(R.id.color_block_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 3 Clicked");
                setColor("ff0000");
            }
        });
        ((CardView)findViewById(R.id.color_block_4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 4 Clicked");
                setColor("00ff00");
            }
        });
        ((CardView)findViewById(R.id.color_block_5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 5 Clicked");
                setColor("0000ff");
            }
        });
        // Blocks 6 to 10 each mirror one favorite slot. A tap sends the stored color, and a long
        // press replaces it with activeColor.
        color_block_6 = (CardView)findViewById(R.id.color_block_6);
        // set block app color
        color_block_6.setCardBackgroundColor(Color.parseColor("#" + favorite_color_1));
        // set on click listener
        color_block_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 6 Clicked");
                setColor(favorite_color_1);
            }
        });
        // set on long click listener
        color_block_6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "Color Favorite 1 updated to: " + activeColor);
                // The controller gets favorite slot 1 first, then preferences, the field and the
                // block color follow. For example, tapping block 3 and then long-pressing block 6
                // makes favorite 1 "ff0000".
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 1, activeColor);
                // save color as app preference
                mPreferencesEditor.putString("favorite_color_1", activeColor);
                // apply writes in the background, and the field is updated too, so the next tap
                // uses the new color without re-reading preferences.
                mPreferencesEditor.apply();
                favorite_color_1 = activeColor;
                // update block color
                color_block_6.setCardBackgroundColor(Color.parseColor("#" + activeColor));

                // Returning true consumes the long press, so the block's click listener does not
                // also fire and resend the old color.
                return true;
            }
        });
        color_block_7 = (CardView)findViewById(R.id.color_block_7);
        // set block app color
        color_block_7.setCardBackgroundColor(Color.parseColor("#" + favorite_color_2));
        // set on click listener
        color_block_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 7 Clicked");
                setColor(favorite_color_2);
            }
        });
        // set on long click listener
        color_block_7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "Color Favorite 2 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 2, activeColor);
                // save color as app preference
                mPreferencesEditor.putString("favorite_color_2", activeColor);
                mPreferencesEditor.apply();
                favorite_color_2 = activeColor;
                // update block color
                color_block_7.setCardBackgroundColor(Color.parseColor("#" + activeColor));

                return true;
            }
        });
        color_block_8 = (CardView)findViewById(R.id.color_block_8);
        // set block app color
        color_block_8.setCardBackgroundColor(Color.parseColor("#" + favorite_color_3));
        // set on click listener
        color_block_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 8 Clicked");
                setColor(favorite_color_3);
            }
        });
        // set on long click listener
        color_block_8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "Color Favorite 3 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 3, activeColor);
                // save color as app preference
                mPreferencesEditor.putString("favorite_color_3", activeColor);
                mPreferencesEditor.apply();
                favorite_color_3 = activeColor;
                // update block color
                color_block_8.setCardBackgroundColor(Color.parseColor("#" + activeColor));

                return true;
            }
        });
        color_block_9 = (CardView)findViewById(R.id.color_block_9);
        // set block app color
        color_block_9.setCardBackgroundColor(Color.parseColor("#" + favorite_color_4));
        // set on click listener
        color_block_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 9 Clicked");
                setColor(favorite_color_4);
            }
        });
        // set on long click listener
        color_block_9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "Color Favorite 4 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 4, activeColor);
                // save color as app preference
                mPreferencesEditor.putString("favorite_color_4", activeColor);
                mPreferencesEditor.apply();
                favorite_color_4 = activeColor;
                // update block color
                color_block_9.setCardBackgroundColor(Color.parseColor("#" + activeColor));

                return true;
            }
        });
        color_block_10 = (CardView)findViewById(R.id.color_block_10);
        // set block app color
        color_block_10.setCardBackgroundColor(Color.parseColor("#" + favorite_color_5));
        // set on click listener
        color_block_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Color Block 10 Clicked");
                setColor(favorite_color_5);
            }
        });
        // set on long click listener
        color_block_10.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d(TAG, "Color Favorite 5 updated to: " + activeColor);
                UtilityFunctions.setFavoriteColor(ColorActivity.this, mConnectionService, TAG, 5, activeColor);
                // save color as app preference
                mPreferencesEditor.putString("favorite_color_5", activeColor);
                mPreferencesEditor.apply();
                favorite_color_5 = activeColor;
                // update block color
                color_block_10.setCardBackgroundColor(Color.parseColor("#" + activeColor));

                return true;
            }
        });
    }

    /**
     * Runs once the bind completes. Everything that sends through the service is wired here, so
     * those handlers see a non-null mConnectionService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) iBinder;
            // LocalBinder hands back the service instance directly, which works because the
            // service runs in this same process.
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
            // configure colorPickerView
            colorPickerView = findViewById(R.id.colorPickerView);
            colorPickerView.setColorListener(new ColorListener() {
                @Override
                public void onColorSelected(ColorEnvelope colorEnvelope) {
                    Log.i("COLOR_SELECTED", "Color Selected: " + colorEnvelope.getColorHtml());
                    // Each color picked on the wheel goes through setColor, so it updates
                    // activeColor as well as being sent.
                    setColor(colorEnvelope.getColorHtml());
                }
            });

            // Configure Brightness slider functionality (listener and get brightness)
            brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
            // Only sends the request. The reply comes back in onEvent as get_brightness_response,
            // and that moves the slider.
            UtilityFunctions.getBrightness(ColorActivity.this, mConnectionService, TAG);
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    Log.d(TAG, "onProgressChanged: progress = " + progress);
                    // Fires for user drags and for every setProgress call that changes the value.
                    // The buttons, the brightness reply and preset loading therefore all send
                    // brightness too.
                    setBrightness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            brightnessUp = findViewById(R.id.brightness_up);
            brightnessUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG,"onClick: brightness up Clicked");
                    // Steps up by 50 and clamps at 255. For example, 230 + 50 = 280 is set as 255,
                    // and the listener then sends it.
                    int newBrightness = brightnessSeekBar.getProgress() + 50;
                    if (newBrightness > 255) {
                        brightnessSeekBar.setProgress(255);
                    } else {
                        brightnessSeekBar.setProgress(newBrightness);
                    }
                }
            });

            brightnessDown = findViewById(R.id.brightness_down);
            brightnessDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG,"onClick: brightness up Clicked");
                    // Steps down by 50 and clamps at 0. For example, 30 - 50 = -20 is set as 0.
                    int newBrightness = brightnessSeekBar.getProgress() - 50;
                    if ( newBrightness < 0) {
                        brightnessSeekBar.setProgress(0);
                    } else {
                        brightnessSeekBar.setProgress(newBrightness);
                    }
                }
            });

            // if intent has a preset id attached, get preset data
            if (activePresetId > 0) {
                // Sent only after binding because it needs the service. The reply is handled in
                // onEvent as get_preset_data_response.
                UtilityFunctions.getPresetData(ColorActivity.this, mConnectionService, TAG, activePresetId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so controller replies that arrive
        // while the activity is stopped are not received here.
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
        // Matches the bindService call in onCreate and releases this activity's binding.
        unbindService(serviceConnection);
    }

    @Subscribe
    public void onEvent(BluetoothEvent event){
        // message from controller
        if (event.getMessageType() == 2) {

            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + event.getMessageData());

            try {
                JSONObject dataObj = new JSONObject(event.getMessageData());
                String messageType = dataObj.getString("messageType");

                if (messageType.equals("get_brightness_response")) {
                    int brightness = dataObj.getInt("data");
                    Log.d(TAG, "onEvent: get brightness response. Value = " + brightness);
                    // This setProgress triggers the slider listener, so a changed value is sent
                    // straight back to the controller through setBrightness.
                    brightnessSeekBar.setProgress(brightness);
                    activeBrightness = brightness;
                }

                if (messageType.equals("get_system_state_response")) {
                    // Only 0 means off, and any other number means on.
                    if (dataObj.getInt("data") == 0){
                        powerOnFlag = false;
                    } else powerOnFlag = true;
                    // Makes Android call onPrepareOptionsMenu again, so the power icon follows the
                    // new flag.
                    invalidateOptionsMenu();
                }

                if (messageType.equals("user_message")) {
                    // Copied into a final local so each Runnable shows its own message. The toast
                    // is posted to the UI thread because onEvent runs on the posting thread.
                    final String message = dataObj.getString("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ColorActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                if (messageType.equals("get_preset_data_response")) {
                    Log.d(TAG, "onEvent: Preset Data Response Called.");
                    // The preset's fields sit in a nested object under "data", read as
                    // preset_name, preset_description, color and brightness.
                    JSONObject presetData = dataObj.getJSONObject("data");
                    // set preset name and desc
                    presetName = presetData.getString("preset_name");
                    presetDesc = presetData.getString("preset_description");
                    // Goes through setColor and, via the slider listener, setBrightness, so the
                    // preset's values are also sent to the controller.
                    setColor(presetData.getString("color"));
                    // If the preset's brightness equals the current slider value, the listener
                    // does not fire and activeBrightness keeps its old value.
                    brightnessSeekBar.setProgress(presetData.getInt("brightness"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // connection state changed
        if (event.getMessageType() == 1) {
            Log.d(TAG,"onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            // Redraws the menu so the Bluetooth icon re-reads the service state.
            invalidateOptionsMenu();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the color screen's top bar items to the menu. onPrepareOptionsMenu then sets their
        // icons and visibility.
        inflater.inflate(R.menu.top_bar_color_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu call, so the icons always match the latest
        // powerOnFlag and service state.
        if (powerOnFlag) {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
        }
        // update bluetooth icon depending on BT connection status (3 = connected)
        if (mConnectionService != null && mConnectionService.getState() == 3) {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
        }
        // if there was no id passed in to this activity, hide the save and replace option
        if (activePresetId <= 0) {
            // This item is hidden but never made visible again, since activePresetId does not
            // change after onCreate.
            menu.findItem(R.id.topmenu_save_overwrite).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Log.d(TAG, "onOptionsItemSelected: " + menuItem.getItemId());
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.topmenu_power:
                Log.d(TAG,"Topbar: Power Pressed");
                // powerOnFlag is not changed here. The icon changes only after the controller
                // reports the state in a get_system_state_response.
                if (powerOnFlag) {
                    // send SET POWER OFF Message
                    UtilityFunctions.setPowerOff(ColorActivity.this, mConnectionService, TAG);
                } else {
                    // send SET POWER ON Message
                    UtilityFunctions.setPowerOn(ColorActivity.this, mConnectionService, TAG);
                }
                return true;

            case R.id.topmenu_save:
                Log.d(TAG,"Topbar: Save as new preset Pressed");
                // A result above 0 is the free slot id, and anything else means every slot is
                // taken.
                int presetAvailable = UtilityFunctions.findAvailablePresetSlot(1,ColorActivity.this);
                if (presetAvailable > 0) {
                    // activate Save Dialog
                    Log.d(TAG, "Preset Slot to Use: " + presetAvailable);
                    Bundle args = new Bundle();
                    args.putInt("preset_id", presetAvailable);
                    args.putInt("mode", 1);
                    // The JSON is built by concatenation. For example, color "ff0000" with
                    // brightness 128 gives {"color":"ff0000", "brightness":128 }. Mode 1 is the
                    // same value passed to savePreset for overwrites.
                    args.putString("data", "{\"color\":\"" + activeColor + "\", \"brightness\":" + activeBrightness +" }");
                    final SavePresetAsDialog dialog = new SavePresetAsDialog();
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "Save Preset As Dialog");
                } else {
                    Log.d(TAG, "Presets are all full.  Please delete a preset and try again.");
                    Toast.makeText(getApplicationContext(), "Presets are all full.  Please delete a preset and try again.", Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.topmenu_save_overwrite:
                // confirm that user wants to overwrite the current preset
                Log.d(TAG,"Topbar: Save as new preset Pressed");
                AlertDialog.Builder confirmOverwriteDialog = new AlertDialog.Builder(this);
                confirmOverwriteDialog.setTitle("Save");
                confirmOverwriteDialog.setMessage("This will overwrite the preset '" + presetName + "'. Are you sure?");

                // overwrite button
                confirmOverwriteDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String newData = "{\"color\":\"" + activeColor + "\", \"brightness\":" + activeBrightness +" }";
                        // Keeps the name and description from the loaded preset and replaces only
                        // the color and brightness with the current values.
                        UtilityFunctions.savePreset(ColorActivity.this, mConnectionService, TAG, activePresetId, presetName,
                                presetDesc, 1, newData);

                        dialog.dismiss();
                    }
                });

                // cancel button
                confirmOverwriteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmOverwriteDialog.create().show();
                return true;

            case R.id.topmenu_help:
                Log.d(TAG,"Topbar: Help Pressed");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("HELP");
                alertDialog.setMessage("Press a square to turn all of the lights to that preset color.  Or press on the color picker circle to choose any color of the rainbow." +
                        "\n\nUse the brightness slider to set the brightness level of the Lights" +
                        "\n\nLong press the bottom row of squares (Labelled 1-5) to save the current color to that square for quick access in the future." +
                        "\n\nTo save the current color as a preset, use the 'Save as new preset' option in the top menu.");

                alertDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();
                return true;

            case R.id.topmenu_bluetooth:
                Log.i(TAG, "topbar Bluetooth Selected");
                // Uses no animation in either direction, like the back press below.
                Intent connectDialogActivity = new Intent(getBaseContext(), ConnectDialogActivity.class);
                startActivity(connectDialogActivity);
                overridePendingTransition( 0, 0);
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }



    @Override
    public void onBackPressed() {
        // Back does not call super, so this activity is not finished. HomeActivity is started in
        // front of it instead.
        Intent homeIntent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(homeIntent);
        overridePendingTransition( 0, 0);
    }


    // SET COLOR HELPER FUNCTION
    private void setColor(String color){
        // activeColor is set before sending, so a later favorite long press or save picks up this
        // color even if the send does nothing.
        activeColor = color;
        UtilityFunctions.setColor(ColorActivity.this, mConnectionService, TAG, color);
    }

// SET BRIGHTNESS HELPER FUNCTION
    private void setBrightness(int brightness){
        // Same as setColor: the value is recorded first and then sent to the controller.
        activeBrightness = brightness;
        UtilityFunctions.setBrightness(ColorActivity.this, mConnectionService, TAG, brightness);
    }

}
