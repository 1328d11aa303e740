package ca.telvovel.celebrightlightingcontrol;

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

public class IndividualBulbActivity extends BaseActivity implements
        IndividualBulbRecyclerGridAdapter.colorListener2,
        ColorpickerDialog.colorListener {

    // Class Variables
    private static final String TAG = "IndividualBulbActivity";

    // Bulb Recycler View
    private RecyclerView recyclerView;
    private ArrayList<IndividualBulbObj> mIndividualBulbList = new ArrayList<>();

    // Preferences
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;

    // UI Elements
    private ImageView brightnessUp;
    private ImageView brightnessDown;
    private SeekBar brightnessSeekBar;
    private CardView active_color_view;
    /**
     * This is static so the adapter can read it directly as IndividualBulbActivity.active_color.
     * It holds six hex digits without a '#', which every caller prepends before Color.parseColor.
     */
    public static String active_color;

    // Bluetooth Variables
    private BluetoothConnectionService mConnectionService;
    private String message;

    // Other variables
    boolean powerOnFlag = false;
    int num_leds;
    private int activePresetId;
    private String presetName;
    private String presetDesc;

    // Navigation
    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();
        num_leds = mPreferences.getInt("num_leds", 0);

        // Setup the model view
        dynamicContent = findViewById(R.id.dynamicContent);
        bottomNavBar = findViewById(R.id.bottonNavBar);

        // Inflate the individual bulb content into dynamic content
        View content = getLayoutInflater().inflate(R.layout.activity_individual_bulb, dynamicContent, false);
        dynamicContent.addView(content);

        // Set the button to orange
        RadioButton bottomNavButton = findViewById(R.id.nav_bulbs);
        bottomNavButton.setTextColor(Color.parseColor("#f15a24"));
        bottomNavButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_lightbulb_outline_orange_24dp,0,0);

        // Instantiate and bind to a connection service
        final Intent serviceIntent = new Intent(IndividualBulbActivity.this, BluetoothConnectionService.class);
        // Binding is asynchronous, so mConnectionService stays null until onServiceConnected runs.
        // The seek bar, the arrow buttons, the preset fetch and the first color push are all set
        // up there for that reason.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Check if a preset ID was passed in via the intent
        Intent intent = getIntent();
        if (intent.hasExtra("presetId")){
            Log.d(TAG, "onCreate: Intent has preset ID #" + intent.getIntExtra("presetId",0) +" attached!");
            // A missing extra or a value of 0 leaves activePresetId at 0, meaning no preset. Only
            // a value above 0 triggers the preset fetch and shows the overwrite menu item.
            activePresetId = intent.getIntExtra("presetId",0);
        }

        // Setup the rest of the UI
        active_color_view = findViewById(R.id.active_color);

        // Initialize the active_color
        active_color = "ffffff";

        // show the current color on the square by painting it current_color
        active_color_view.setCardBackgroundColor(Color.parseColor("#"+active_color));

        // Setup the onClickListeners
        active_color_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: opening dialog");
                ColorpickerDialog colorpickerDialog = new ColorpickerDialog();
                colorpickerDialog.show(getFragmentManager(),"Colorpicker Dialog");
            }
        });

        // Generate the empty recycler grid
        int i = 0;
        // The pre-increment makes bulb ids 1-based. With num_leds = 3 the ids are 1, 2 and 3, and
        // every bulb starts as "000000". A num_leds of 0 (the preference default) leaves the grid
        // empty.
        while (i < num_leds) {
            IndividualBulbObj newBulb = new IndividualBulbObj(++i,"000000");
            mIndividualBulbList.add(newBulb);
        }

        // configure the recycler view
        recyclerView = findViewById(R.id.bulb_recycler_view);
        IndividualBulbRecyclerGridAdapter recyclerAdapter = new IndividualBulbRecyclerGridAdapter(this, mIndividualBulbList);
        recyclerView.setAdapter(recyclerAdapter);
        // MATCH_PARENT is -1, so checkedColumnWidth replaces it with the 50dp default column
        // width.
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(this,RecyclerView.LayoutParams.MATCH_PARENT ));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.bulb_grid_row_spacing);
        recyclerView.addItemDecoration(new IndividualBulbActivity.SpacesItemDecoration(spacingInPixels));
    }

    /**
     * This adds space only below each item, which separates rows. Columns get no added gap.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }

    public static class GridAutofitLayoutManager extends GridLayoutManager {
        private int mColumnWidth;
        private boolean mColumnWidthChanged = true;

        public GridAutofitLayoutManager(Context context, int columnWidth) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
            /* Initially set spanCount to 1, will be changed automatically later. */
            super(context, 1, orientation, reverseLayout);
            setColumnWidth(checkedColumnWidth(context, columnWidth));
        }

        private int checkedColumnWidth(Context context, int columnWidth) {
            // A non-positive width falls back to 50dp. At density 2.0 that is 100px.
            if (columnWidth <= 0) {
                /* Set default columnWidth value (50dp here), converted to pixels using the context. */
                columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            }
            return columnWidth;
        }

        public void setColumnWidth(int newColumnWidth) {
            // Only a positive width that differs from the current one marks the span count for
            // recomputation.
            if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
                mColumnWidth = newColumnWidth;
                mColumnWidthChanged = true;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The span count is worked out here rather than in the constructor because getWidth()
            // is only known at layout time. Example: 1080px wide, no padding and a 150px column
            // (50dp at density 3) gives 7 spans. Math.max keeps at least one column when the view
            // is narrower than a column. The flag is then cleared, so a later width change alone
            // does not recompute the count.
            if (mColumnWidthChanged && mColumnWidth > 0) {
                int totalSpace;
                if (getOrientation() == RecyclerView.VERTICAL) {
                    totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
                }
                int spanCount = Math.max(1, totalSpace / mColumnWidth);
                setSpanCount(spanCount);
                mColumnWidthChanged = false;
            }
            super.onLayoutChildren(recycler, state);
        }
    }

    // EventBus Subscriber
    @Subscribe
    public void onEvent(BluetoothEvent event){
        // Check if message type is from the service
        if (event.getMessageType() == 2){
            // Type 2 carries a JSON string from the controller with a "messageType" key and a
            // "data" payload. A parse failure is only logged, and any handlers not yet reached are
            // skipped.
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller "+event.getMessageData());
            // Parse the message from the controller
            try {
                JSONObject message = new JSONObject(event.getMessageData());
                String messageType = message.getString("messageType");

                if (messageType.equals("get_brightness_response")) {
                    int brightness = message.getInt("data");
                    Log.d(TAG, "onEvent: get brightness response. Value = "+brightness);
                    brightnessSeekBar.setProgress(brightness);

                }
                if (messageType.equals("get_system_state_response")) {
                    // Set a boolean to determine if power is on or off
                    if (message.getInt("data") == 0){
                        powerOnFlag = false;
                    } else {
                        powerOnFlag = true;
                    }
                    // This forces onPrepareOptionsMenu to run again, which picks the power icon
                    // from powerOnFlag.
                    invalidateOptionsMenu();
                }

                if (messageType.equals("user_message")) {
                    // Copied into a final local so each Runnable shows its own message when it
                    // runs on the UI thread.
                    final String userMessage = message.getString("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IndividualBulbActivity.this,
                                    userMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                if (messageType.equals("get_preset_data_response")) {
                    Log.d(TAG, "onEvent: Preset Data Response Called.");
                    final JSONObject presetData = message.getJSONObject("data");
                    presetName = presetData.getString("preset_name");
                    presetDesc = presetData.getString("preset_description");
                    // colorArr is indexed from 0 up to the smaller of num_leds and its own length
                    // below, one entry per bulb in grid order.
                    final String[] colorArr = UtilityFunctions.toHexStringArray(presetData.getJSONArray("color_array"));

                    // Make sure to display the data by running on ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getInt can throw JSONException inside the Runnable, which runs
                                // after the outer try has returned, so it needs its own catch.
                                brightnessSeekBar.setProgress(presetData.getInt("brightness"));
                                // Change the recycler adapter colors and update
                                for (int i = 0; i < num_leds && i < colorArr.length; i++){
                                    mIndividualBulbList.get(i).setColor(colorArr[i]);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }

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

        // Check to see what bluetooth service state changed to
        if (event.getMessageType() == 1){
            // Type 1 reports a connection state change. The menu is redrawn so the bluetooth icon
            // reflects mConnectionService.getState().
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to "+event.getMessageData());
            // Redraw the top bar menu to reflect changes in bluetooth connection state
            invalidateOptionsMenu();
        }
    }

    // Service Connection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connect to the bluetooth connection service
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            // Get System State to determine what color the power button should be
            UtilityFunctions.getSystemState(IndividualBulbActivity.this,mConnectionService,TAG);

            // Get the brightness
            brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
            UtilityFunctions.getBrightness(IndividualBulbActivity.this, mConnectionService, TAG);

            // Set a listener for seek bar changes
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d(TAG, "onProgressChanged: progress = "+progress);
                    // This fires for programmatic changes as well as drags, because fromUser is
                    // not checked. Controller brightness responses, preset loads and the arrow
                    // buttons that call setProgress therefore also send setBrightness to the
                    // controller.
                    UtilityFunctions.setBrightness(IndividualBulbActivity.this, mConnectionService, TAG,progress);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Setup the onClickListeners for the up and down brightness arrows
            brightnessUp = findViewById(R.id.brightness_up);
            brightnessUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // The step is 50, clamped to 255. Example: 230 + 50 = 280, which is set to
                    // 255.
                    int increased_value = brightnessSeekBar.getProgress() + 50;
                    // If value exceeds the max of the seek bar range...
                    if (increased_value > 255) {
                        brightnessSeekBar.setProgress(255);
                    }
                    // Else just increase the seek bar range by the amount.
                    else {
                        brightnessSeekBar.setProgress(increased_value);
                    }
                }
            });

            brightnessDown = findViewById(R.id.brightness_down);
            brightnessDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // The step is 50, clamped to 0. Example: 30 - 50 = -20, which is set to 0.
                    int decreased_value = brightnessSeekBar.getProgress() - 50;
                    // If value exceeds the min of the seek bar range...
                    if (decreased_value < 0) {
                        brightnessSeekBar.setProgress(0);
                    }
                    // Else just decrease the seek bar range by the amount.
                    else {
                        brightnessSeekBar.setProgress(decreased_value);
                    }
                }
            });

            // If the activity was brought in holding a preset id, get the preset data and display it.
            if (activePresetId > 0){
                UtilityFunctions.getPresetData(IndividualBulbActivity.this,
                        mConnectionService,
                        TAG,
                        activePresetId);
            }
            // Initialize the bulbs
            setIndividualBulbs(mIndividualBulbList);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    /**
     * This serializes the bulb colors, in list order, into a JSON array string for the controller.
     * For two bulbs it produces ["ff0000","000000"]. Each pass appends a trailing comma, and the
     * substring after the loop strips the last one.
     */
    public void setIndividualBulbs(ArrayList<IndividualBulbObj> bulbs){
        // Build a string to represent the color strings in the recycler view
        // loop through each IndividualBulbObj and build the color array data
        String color_array_data = "[";
        for (int i = 0; i < bulbs.size(); i++){
            color_array_data = color_array_data + '"'+bulbs.get(i).getColor()+'"'+',';
        }
        // remove the unnecessary comma
        if (bulbs.size() > 0) color_array_data = color_array_data.substring(0,color_array_data.length()-1);
        // close the array
        color_array_data = color_array_data + ']';
        UtilityFunctions.setColorArray(this, mConnectionService, TAG, color_array_data);
    }

    // colorListener interface method
    public void sendColor(String color){
        Log.d(TAG, "sendColor: got the color from the dialog.  color: "+color);
        active_color = color;
        // show the current color on the square by painting it current_color
        active_color_view.setCardBackgroundColor(Color.parseColor("#"+active_color));
        setIndividualBulbs(mIndividualBulbList);
    }

    // Top Bar Menu Setup
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Bring in the top bar menu
        getMenuInflater().inflate(R.menu.top_bar_individual_bulb_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Replace Icons based on bluetooth connected and power on or off
        // Power
        if (powerOnFlag){
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
        }

        // Bluetooth (state 3 = connected); the service may not be bound yet
        if (mConnectionService != null && mConnectionService.getState() == 3){
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
        } else {
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
        }

        // Only show overwrite save as option if a preset is active
        if (activePresetId <= 0){
            menu.findItem(R.id.topmenu_save_overwrite).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item Selection
        switch (item.getItemId()) {
            /////////////////////////////////////////////////////////////////////////////////////////
            // Bluetooth Pressed
            case R.id.topmenu_bluetooth:
                Log.i(TAG,"topbar Bluetooth Selected");
                startActivity(new Intent(getBaseContext(), ConnectDialogActivity.class));
                overridePendingTransition(0,0);
                return true;
            /////////////////////////////////////////////////////////////////////////////////////////
            // Help Pressed
            case R.id.topmenu_help:
                // Create the help menu
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
                helpDialog.setTitle("HELP");
                helpDialog.setMessage("Each light bulb can be controlled manually from this page.  " +
                        "Each is represented by a numbered square.\n\n" +
                        "Use the active color square in the top left corner to choose a color to paint onto " +
                        "the bulbs.  Once the color is selected, just press any bulb you want to turn " +
                        "it to that color.  Pressing a bulb again which is already set to the active " +
                        "color will turn it off.  Pressing a bulb of a different color will overwrite " +
                        "it with the active color.\n\n" +
                        "Long press on any bulb to set its color as the active color, which can then " +
                        "be used to paint onto other bulbs." +
                        "The brightness slider on the bulbs page will affect the brightness of all of the " +
                        "bulbs.  It is a master brightness control.  The brightness slider inside the color " +
                        "picker dialog will only effect that color.  So bulbs can be dimmed relative to " +
                        "each other, and the whole system can be dimmed together.\n\n" +
                        "To save the bulb colors as a preset, use the 'Save as new preset' option in the top " +
                        "menu.");
                helpDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertHelpDialog = helpDialog.create();
                alertHelpDialog.show();

                return true;
            /////////////////////////////////////////////////////////////////////////////////////////
            // Power Pressed
            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                if (powerOnFlag){
                        UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                    } else {
                        UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                    }
                return true;
            /////////////////////////////////////////////////////////////////////////////////////////
            // Save as new preset Pressed
            case R.id.topmenu_save:
                Log.d(TAG, "Topbar: Save as new preset Pressed");
                // Find the next available preset slot
                int presetToUse = UtilityFunctions.findAvailablePresetSlot(3, this);
                // Only try to save if space is available
                if (presetToUse > 0){
                    Log.d(TAG, "Preset Slot to Use: " +presetToUse);
                    int brightness = brightnessSeekBar.getProgress();

                    // Build a string to represent the color array inside the data object
                    String color_array_data = "[";
                    for (int i = 0; i < mIndividualBulbList.size(); i++){
                        color_array_data = color_array_data + '"'+mIndividualBulbList.get(i).getColor()+'"'+',';
                    }
                    // remove the unnecessary comma
                    if (mIndividualBulbList.size() > 0) color_array_data = color_array_data.substring(0,color_array_data.length()-1);
                    // close the array
                    color_array_data = color_array_data + ']';

                    // Example: {"colorArray":["ff0000","000000"], "brightness":128}. The overwrite
                    // path below builds the same shape.
                    String data = "{" +
                            "\"colorArray\":" + color_array_data + ", " +
                            "\"brightness\":" + brightness +
                            "}";

                    // Bundle up the preset data into a bundle
                    Bundle bundle = new Bundle();
                    bundle.putInt("preset_id",presetToUse);
                    // Mode 3 matches the mode passed to savePreset when overwriting, so both save
                    // paths tag the data the same way.
                    bundle.putInt("mode",3);
                    bundle.putString("data",data);
                    // Open the savepresetasdialog with this preset data
                    SavePresetAsDialog savePresetAsDialog = new SavePresetAsDialog();
                    savePresetAsDialog.setArguments(bundle);
                    savePresetAsDialog.show(getFragmentManager(),"Save Preset As Dialog");
                } else {
                    Log.d(TAG, "Presets are all full.  Please delete a preset and try again.");
                    Toast.makeText(getApplicationContext(),"Presets are all full.  Please delete a preset and try again.",Toast.LENGTH_SHORT).show();
                }
                return true;
            /////////////////////////////////////////////////////////////////////////////////////////
            // Overwrite active preset Pressed
            case R.id.topmenu_save_overwrite:
                Log.d(TAG, "Topbar: Save as new preset Pressed");
                AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
                saveDialog.setTitle("Save");
                // presetName and presetDesc are only filled by a get_preset_data_response event.
                saveDialog.setMessage("This will overwrite the preset '"+presetName+"'. Are you sure?" );
                saveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Brightness and colors are read when Yes is pressed, not when the dialog
                        // was opened.
                        int brightness = brightnessSeekBar.getProgress();

                        // Build a string to represent the color array inside the data object
                        String color_array_data = "[";
                        for (int i = 0; i < mIndividualBulbList.size(); i++){
                            color_array_data = color_array_data + '"'+mIndividualBulbList.get(i).getColor()+'"'+',';
                        }
                        // remove the unnecessary comma
                        if (mIndividualBulbList.size() > 0) color_array_data = color_array_data.substring(0,color_array_data.length()-1);
                        // close the array
                        color_array_data = color_array_data + ']';

                        String data = "{" +
                                "\"colorArray\":" + color_array_data + ", " +
                                "\"brightness\":" + brightness +
                                "}";
                        // Overwrite the preset data
                        UtilityFunctions.savePreset(IndividualBulbActivity.this,
                                mConnectionService,
                                TAG,
                                activePresetId,
                                presetName,
                                presetDesc,
                                3,
                                data);

                        dialog.dismiss();
                    }
                });

                saveDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertSaveDialog = saveDialog.create();
                alertSaveDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop keeps the calls paired, so events are
        // only delivered while the activity is visible.
        super.onStart();
        // Connect to the eventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Unregister the EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; Back opens HomeActivity instead.
        startActivity(new Intent(getBaseContext(), HomeActivity.class));
        overridePendingTransition(0,0);
    }
}
