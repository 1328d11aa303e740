package ca.telvovel.celebrightlights;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualBulbActivity extends BaseActivity implements IndividualBulbRecyclerGridAdapter.colorListener2, ColorpickerDialog.colorListener {

    private static final String TAG = "IndividualBulbActivity";

    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;

    int num_leds;

    public static String active_color;

    //Variables for saving data between sessions
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;

    private BluetoothConnectionService mConnectionService;

    private RecyclerView recyclerView;

    private SeekBar  brightnessSeekBar;
    private ImageView brightnessUp;
    private ImageView brightnessDown;

    //defines what the active color is
    private CardView active_color_view;

    private ArrayList<IndividualBulbObj> mIndividualBulbList = new ArrayList<>();

    private int activePresetId;

    private String presetName;
    private String presetDesc;

    private String message;

    //Define the Service Connection and on connected and disconnected commands
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            //this is called when we bind the activity to the service.  It basically sets up the link between the two
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) iBinder;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            //request the controller state
            UtilityFunctions.getSystemState(IndividualBulbActivity.this, mConnectionService, TAG);

            //find the brightness seekbar view in the layout and set the onSeekBarChange listener
            brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
            // The value is requested before the listener is attached. The listener is still
            // attached before the response is applied, so applying the response sends the same
            // value back through setBrightness.
            UtilityFunctions.getBrightness(IndividualBulbActivity.this, mConnectionService, TAG);
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d(TAG, "onProgressChanged: progress = " + progress);
                    // setProgress also triggers this callback with fromUser false. So every change
                    // is sent to the controller, including the button steps below and the values
                    // loaded from the controller.
                    UtilityFunctions.setBrightness(IndividualBulbActivity.this, mConnectionService, TAG, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            //find the brightness up button in the layout and set the onClick listener
            brightnessUp = (ImageView) findViewById(R.id.brightness_up);
            brightnessUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // Each press moves brightness by 50 and clamps it to 0..255. For example, 230
                    // becomes 255 rather than 280.
                    int value = brightnessSeekBar.getProgress();
                    value += 50;
                    if (value > 255) {
                        brightnessSeekBar.setProgress(255);
                    } else {
                        brightnessSeekBar.setProgress(value);
                    }
                }
            });

            //find the brightness down button in the layout and set the onClick listener
            brightnessDown = (ImageView) findViewById(R.id.brightness_down);
            brightnessDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness down Clicked");
                    // Each press lowers brightness by 50 and clamps at 0. For example, 30 becomes
                    // 0 rather than -20.
                    int value = brightnessSeekBar.getProgress();
                    value -= 50;
                    if (value < 0) {
                        brightnessSeekBar.setProgress(0);
                    } else {
                        brightnessSeekBar.setProgress(value);
                    }
                }
            });

            //load the preset data, if there is one active
            if (activePresetId > 0) {
                // The response arrives as a type 4 event with method get_preset_data_response.
                // onEvent then fills the bulb list and loads the preset on the controller.
                UtilityFunctions.getPresetData(IndividualBulbActivity.this, mConnectionService, TAG, activePresetId);
            }

            //Reset the bulbs and then update the controller
            UtilityFunctions.resetBulbs(IndividualBulbActivity.this, mConnectionService, TAG);
            UtilityFunctions.showBulbs(IndividualBulbActivity.this, mConnectionService, TAG );


        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            //this is called when the connection to the service is lost
            Log.d(TAG, "onServiceDisconnected: Called");

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up shared preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();

        //find out how many leds are in the controller
        //0 is used if nothing is stored
        num_leds = mPreferences.getInt("num_leds", 0);

        //if a bulb array is stored, fill the list with blue bulbs.  If not, fill it with bulbs that are off.
        if (mPreferences.getString("bulbsArray", null) != null) {
            Log.d(TAG, "onCreate: load bulb list from shared preferences");
            for (int i = 0; i < num_leds; i++) {
                // Bulb numbers are 1-based, so the first LED is bulb 1.
                int index = i + 1;
                // Colors are kept as six hex digits without a leading '#'. "0000ff" is blue and
                // "000000" is off.
                IndividualBulbObj iBulb = new IndividualBulbObj(index, "0000ff");
                mIndividualBulbList.add(iBulb);
            }
        } else {
            for (int i = 0; i < num_leds; i++) {
                int index = i + 1;
                IndividualBulbObj iBulb = new IndividualBulbObj(index, "000000");
                mIndividualBulbList.add(iBulb);

                //Set LED's all to off
                UtilityFunctions.resetBulbs(IndividualBulbActivity.this, mConnectionService, TAG);
            }
        }

        //Get the resources we need to inflate the dynamic content layout
        dynamicContent = (ConstraintLayout) findViewById(R.id.dynamicContent);
        bottomNavBar = (LinearLayout) findViewById(R.id.bottonNavBar);

        //pick our layout we want to add to the base activity (this activity layout)
        View  child = getLayoutInflater().inflate(R.layout.activity_individual_bulb, dynamicContent, false);
        //add the view to the container
        dynamicContent.addView(child);

        //set the bottom nav bar color for this page
        RadioButton btn = findViewById(R.id.nav_bulbs);
        btn.setTextColor(Color.parseColor("#f15a24"));
        btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lightbulb_outline_orange_24dp,0,0);

        //Bind the activity to the service.  This will start it too.
        Intent intent = new Intent(this, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. Everything that needs
        // mConnectionService is set up in onServiceConnected instead of here.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        //If we're coming from a preset, then the calling activity sends over the preset id
        Intent callingIntent = getIntent();
        // A missing extra leaves activePresetId at 0, which the rest of the class treats as "no
        // active preset".
        if (callingIntent.hasExtra("presetId")) {
            Log.d(TAG, "onCreate: Intent has preset ID #" + callingIntent.getIntExtra("presetId", 0) + " attached!");
            activePresetId = callingIntent.getIntExtra("presetId", 0);
        }

        // The '#' is added only when the color is parsed, because active_color holds the bare hex
        // digits that are sent on.
        active_color = "ffffff"; //make white the default color



        //Set up the color view for the active color.  Listens for a click which will open up the colorpicker dialog
        active_color_view = (CardView) findViewById(R.id.active_color);
        active_color_view.setCardBackgroundColor(Color.parseColor("#"+active_color));
        active_color_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: opening dialog");

                ColorpickerDialog dialog = new ColorpickerDialog();
                dialog.show(getFragmentManager(),"Colorpicker Dialog");
            }
        });

        //Find the recycler view defined in XML, and set up the adapter.
        recyclerView = (RecyclerView) findViewById(R.id.bulb_recycler_view);
        // The adapter holds this same list object, so setColor calls on its items followed by
        // notifyDataSetChanged show up in the grid.
        IndividualBulbRecyclerGridAdapter recyclerViewAdapter = new IndividualBulbRecyclerGridAdapter(this, mIndividualBulbList);
        recyclerView.setAdapter(recyclerViewAdapter);

        //Set up the new grid recycler manager
        GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(this, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutManager(layoutManager);

        //add item spacing
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.bulb_grid_row_spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(verticalSpace));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so controller events reach this
        // page only while it is visible.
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
        // Paired with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        //update the lightbulb menu icons
        invalidateOptionsMenu();
    }

    @Subscribe
    public void onEvent(BluetoothEvent event) {
        //this is how we react to broadcasted messages
        //4: message from controller
        if (event.getMessageType() == 4) {
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + event.getMessageData());

            //Create a new JSONObject with the message first
            JSONObject objJSON;

            try {
                objJSON = new JSONObject(event.getMessageData());
                String method = objJSON.getString("M");

                if (method.equals("get_brightness_response")) {
                    int value = objJSON.getInt("data");
                    Log.d(TAG, "onEvent: get brightness response. Value = " + value);
                    brightnessSeekBar.setProgress(value);
                } if (method.equals("get_preset_data_response")) {
                    Log.d(TAG, "onEvent: Preset Data Response Called.");
                    JSONObject data = objJSON.getJSONObject("data");

                    presetName = data.getString("preset_name");
                    presetDesc = data.getString("preset_description");
                    // A preset saved when there were fewer LEDs holds fewer colors; the loop below
                    // stops at the shorter of the two.
                    final String[] colorArr = UtilityFunctions.toHexStringArray(data.getJSONArray("color_array"));

                    // The bulb list, the grid and the seek bar are touched only from the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // setting the progress here also sends the preset's brightness to
                                // the controller through the seek bar listener.
                                brightnessSeekBar.setProgress(data.getInt("brightness"));
                                for (int i = 0; i < num_leds && i < colorArr.length; i++) {
                                    mIndividualBulbList.get(i).setColor(colorArr[i]);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }

                                Log.d(TAG, "onEvent: call loadPreset with preset ID " + data.getInt("presetId"));
                                // Loading the preset on the controller happens after the local
                                // list has been updated from the same data.
                                UtilityFunctions.loadPreset(IndividualBulbActivity.this, mConnectionService, TAG, data.getInt("presetId"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //9: controller state changed
        if (event.getMessageType() == 9) {
            Log.d(TAG, "onEvent: Event Fired.  Controller State changed to " + event.getMessageData());

            //Update the GUI
            invalidateOptionsMenu();
        }

        //7: bluetooth connection state changed
        if (event.getMessageType() == 7) {
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());

            //Update the GUI
            invalidateOptionsMenu();
        }
        //10: wifi state changed
        if (event.getMessageType() == 10) {
            Log.d(TAG, "onEvent: Event Fired.  Wifi State changed");

            //Update the GUI
            invalidateOptionsMenu();
        }
    }

    public void setIndividualBulbs(ArrayList<IndividualBulbObj> iBulbList) {

        //Pack the individual bulb array into a JSON array, then send it
        String jsonArrString = "[";

        // Every color gets a trailing comma, and the last one is removed below. For two bulbs
        // "ff0000" and "0000ff", the result is ["ff0000","0000ff"].
        for (int i = 0; i < iBulbList.size(); i++) {
            jsonArrString += "\"" + iBulbList.get(i).getColor() + "\",";
        }

        //strip trailing comma, if any, and close json array
        if (iBulbList.size() > 0) jsonArrString = jsonArrString.substring(0, jsonArrString.length()-1);
        jsonArrString += "]";

        //set color array
        UtilityFunctions.setColorArray(IndividualBulbActivity.this, mConnectionService, TAG, jsonArrString);
    }

    @Override
    public void sendColor(String color) {
        Log.d(TAG, "sendColor: got the color from the dialog.  color: " + color);
        active_color = color;
        active_color_view.setCardBackgroundColor(Color.parseColor("#"+active_color));

        //Update the controller
        UtilityFunctions.showBulbs(IndividualBulbActivity.this, mConnectionService, TAG);
    }

    /**
     * This sends a single bulb's color. bulbNumber is expected to use the same 1-based numbering
     * as the list.
     */
    public void sendBulb(int bulbNumber, String color) {
        //Update the controller
        UtilityFunctions.setBulb(IndividualBulbActivity.this, mConnectionService, TAG, bulbNumber, color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //add the top bar inflater to this page
        getMenuInflater().inflate(R.menu.top_bar_individual_bulb_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Until the service is bound, all icons show the disconnected state, whatever the saved
        // connection state is.
        if (mConnectionService != null) {
            //2: bluetooth connected
            if (BluetoothConnectionService.getState() == 2) {
                //set bluetooth icon
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);


                //if the power is above 0 then the controller is on
                if (BluetoothConnectionService.getControllerState() > 0) {
                    //set the power icon
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
                } else {
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
                }

                //Check if there is a wifi capable version.  If so display the wifi icon and set it to the correct
                //colour.  If not, make the wifi icon disappear.
                if (BluetoothConnectionService.getHardwareVersion() > 4) {
                    //3: wifi connected
                    if (BluetoothConnectionService.getWifiState() == 3) {
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_green_24dp);
                    } else {
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_red_24dp);
                    }
                    menu.findItem(R.id.topmenu_wifi).setVisible(true);
                } else {
                    menu.findItem(R.id.topmenu_wifi).setVisible(false);
                }
            } else {
                //set bluetooth icon
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
                //set power icon
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
                //make wifi icon disappear
                menu.findItem(R.id.topmenu_wifi).setVisible(false);
            }
        } else {
            //set bluetooth icon
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
            //set power icon
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
            //make wifi icon disappear
            menu.findItem(R.id.topmenu_wifi).setVisible(false);
        }

        // Hide the overwrite save option if no preset is selected
        if (activePresetId <= 0) {
            menu.findItem(R.id.topmenu_save_overwrite).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.topmenu_bluetooth:

                //show the connection dialog if connected, otherwise go to the scan page
                if (BluetoothConnectionService.getState() == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    //Give it the title
                    builder.setTitle("Bluetooth Connection");
                    builder.setMessage("Connected To: " + BluetoothConnectionService.getDeviceName());

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The connection is disconnected before it is closed. The scan page is
                            // then opened so a new device can be picked.
                            mConnectionService.disconnect();
                            mConnectionService.close();

                            //Go to the bluetooth connection Activity
                            Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                            startActivity(intent);

                            //set the transition animation
                            overridePendingTransition(0,0);
                            dialog.dismiss();
                        }
                    });
                    // Create the AlertDialog and display it
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    //Go to the bluetooth connection Activity
                    Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                    startActivity(intent);

                    //set the transition animation
                    overridePendingTransition(0,0);
                }

                return true;
            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                //Give it the title
                builder.setTitle("HELP");
                builder.setMessage("Each light bulb can be controlled manually from this page.  Each is represented by a numbered square.\n" +
                        "\n" +
                        "Use the active color square in the top left corner to choose a color to paint onto the bulbs.  Once the color is selected, just press any bulb you want to turn it to that color.  Pressing a bulb again which is already set to the active color will turn it off.  Pressing a bulb of a different color will overwrite it with the active color.\n" +
                        "\n" +
                        "Long press on any bulb to set its color as the active color, which can then be used to paint onto other bulbs." +
                        "The brightness slider on the bulbs page will affect the brightness of all of the bulbs.  It is a master brightness control.  The brightness slider inside the color picker dialog will only effect that color.  So bulbs can be dimmed relative to each other, and the whole system can be dimmed together.\n" +
                        "\n" +
                        "To save the bulb colors as a preset, use the 'Save as new preset' option in the top menu.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // Create the AlertDialog and display it
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // This toggles based on the last known controller state: on sends off, and
                // anything else sends on.
                if (BluetoothConnectionService.getControllerState() > 0) {
                    //send the off command
                    UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                } else {
                    //send the on command
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }
                return true;
            case R.id.topmenu_save:
                Log.d(TAG, "Topbar: Save as new preset Pressed");

                // Mode 3 identifies this page's presets. A result of 0 or less means no slot is
                // free.
                int tempId = UtilityFunctions.findAvailablePresetSlot(3, this);
                if (tempId > 0) {
                    Log.d(TAG, "Preset Slot to Use: " + tempId);

                    //Make the controller json string.  Pretty empty because program is just a brightness!
                    String controller = "{\"" +
                            "brightness\":" + brightnessSeekBar.getProgress() +
                            "}";

                    //Create a bundle to put variables we want to bring over
                    Bundle args = new Bundle();

                    //Put the next free preset id in
                    args.putInt("preset_id", tempId);
                    //Put the mode this preset belongs to
                    args.putInt("mode", 3);
                    //Send the controller data string
                    args.putString("data", controller);

                    //Start the save preset dialog
                    SavePresetAsDialog savePreset = new SavePresetAsDialog();
                    savePreset.setArguments(args);
                    savePreset.show(getFragmentManager(), "Save Preset As Dialog");
                } else {
                    //Tell the user they're all full
                    Log.d(TAG, "Presets are all full.  Please delete a preset and try again.");
                    Toast.makeText(getApplicationContext(), "Presets are all full.  Please delete a preset and try again.", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.topmenu_save_overwrite:
                Log.d(TAG, "Topbar: Save as preset Pressed");
                AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this);

                //Give it the title
                saveBuilder.setTitle("Save");
                saveBuilder.setMessage("This will overwrite the preset '" + presetName + "'. Are you sure?");
                saveBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Overwrite the active preset, then refresh the preset list
                        String controller = "{\"brightness\":" + brightnessSeekBar.getProgress() + "}";
                        UtilityFunctions.savePreset(IndividualBulbActivity.this, mConnectionService, TAG, activePresetId, presetName, presetDesc, 3, controller);
                        UtilityFunctions.getPresets(IndividualBulbActivity.this, mConnectionService, TAG);
                        dialog.dismiss();
                    }
                });
                saveBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // Create the AlertDialog and display it
                AlertDialog saveDialog = saveBuilder.create();
                saveDialog.show();

                return true;
            case R.id.topmenu_wifi:
                Log.d(TAG, "Topbar: Wifi Pressed");
                if (BluetoothConnectionService.getWifiState() == 3) {
                    AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(this);

                    //Give it the title
                    wifiBuilder.setTitle("WiFi Connection");
                    wifiBuilder.setMessage("Connected to: " + BluetoothConnectionService.getWifiNetwork() + "\n" +
                            "IP Address: " + BluetoothConnectionService.getWifiIpAddress());

                    wifiBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    wifiBuilder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //disconnect the wifi
                            UtilityFunctions.wifiDisconnect(IndividualBulbActivity.this, mConnectionService, TAG);

                            //Go to the WiFi Activity
                            Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                            startActivity(intent);

                            //set the transition animation
                            overridePendingTransition(0,0);
                            dialog.dismiss();
                        }
                    });
                    // Create the AlertDialog and display it
                    AlertDialog wifiDialog = wifiBuilder.create();
                    wifiDialog.show();
                } else {
                    //Go to the WiFi Activity
                    Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                    startActivity(intent);

                    //set the transition animation
                    overridePendingTransition(0,0);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // HomeActivity is started instead of calling super, so this activity is not finished by
        // the back key.
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);

        //set the transition animation
        overridePendingTransition(0,0);
    }

    ///////////////////////////////////GridView Settings////////////////////////////////////
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {this.space = space;}

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Add the spacing below every item
            outRect.bottom = space;

        }
    }

    public static class GridAutofitLayoutManager extends GridLayoutManager
    {
        private boolean mColumnWidthChanged = true;

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout)
        {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1, orientation, reverseLayout);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        private int checkedColumnWidth(Context context, int columnWidth)
        {
            // The activity passes MATCH_PARENT, which is -1, so this branch always applies here
            // and the column width becomes 50dp converted to pixels.
            if (columnWidth <= 0)
            {
                /* Set default columnWidth value of 50dp. */
                columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            }
            return columnWidth;
        }

        private int mColumnWidth;

        public void setColumnWidth(int newColumnWidth)
        {
            if (newColumnWidth > 0 && newColumnWidth != mColumnWidth)
            {
                // Only a positive width that differs from the current one marks the span count for
                // recomputation, so repeated calls with the same width cost nothing.
                mColumnWidth = newColumnWidth;
                mColumnWidthChanged = true;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            // The span count is recomputed only on the first layout pass after the column width
            // changes. Later passes keep the cached count even if the view's size changes.
            if (mColumnWidthChanged && mColumnWidth > 0)
            {
                int totalSpace;
                // A vertical grid lays its spans across the width; a horizontal grid lays them
                // down the height.
                if (getOrientation() == RecyclerView.VERTICAL)
                {
                    totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
                }
                else
                {
                    totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
                }
                // Columns are the free space divided by the column width, rounded down. For
                // example, 1080px of width with no padding and 150px columns (50dp at density 3)
                // gives 7 columns. Math.max keeps at least one column when the space is narrower
                // than one column or is still 0 before measurement.
                int spanCount = Math.max(1, totalSpace / mColumnWidth);
                setSpanCount(spanCount);
                mColumnWidthChanged = false;
            }
            super.onLayoutChildren(recycler, state);
        }
    }
}
