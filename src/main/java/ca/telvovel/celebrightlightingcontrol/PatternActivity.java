/*
 * Runs the pattern screen for a lighting controller: a pattern spinner, a color palette spinner
 * with a 16-block preview, brightness, speed and density seek bars with step buttons, and two
 * checkboxes. Changes from the spinners, checkboxes and seek bars are stored in the default
 * SharedPreferences and sent through sendSetPatternMessage, which reads the whole current UI state
 * and passes it to UtilityFunctions.setPattern with the bound BluetoothConnectionService. Once the
 * service connects, a preset id from the launching intent makes it request that preset, and the
 * controller's reply arrives through EventBus in onEvent, which pushes the values back into the
 * widgets on the UI thread. The top menu shows power and connection state and saves the current
 * settings as a new or overwritten preset.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatternActivity extends BaseActivity {

    private static final String TAG = "Pattern Activity";

    /**
     * Set only in onServiceConnected, so it stays null from onCreate until the asynchronous bind
     * completes; onPrepareOptionsMenu checks for null before asking its state, while the send and
     * save paths pass it on as it is.
     */
    BluetoothConnectionService mConnectionService;
    /**
     * Mirrors the controller's power state as last reported in a get_system_state_response; it
     * picks the power icon colour and whether the power menu item sends off or on.
     */
    private boolean powerOnFlag = false;
    /**
     * Stays 0 when the launching intent carries no presetId extra; only a value above 0 makes the
     * service connection request preset data and keeps the overwrite-save menu item visible.
     */
    private int activePresetId;

    /**
     * List order defines spinner positions, and the ids given in createPatternObjects are not the
     * same as positions, so code that talks to the controller converts with getId() rather than
     * using the position.
     */
    private ArrayList<PatternObj> mPatternList = new ArrayList<>();
    /**
     * Index 0 is the custom palette seeded from the stored "currentPalette" and rewritten by
     * sendColorPalette; the fixed palettes follow with ids equal to their positions.
     */
    private ArrayList<ColorPaletteObj> mColorPaletteList = new ArrayList<>();

    private PatternSpinnerAdapter mPatternSpinnerAdapter;
    private ColorPaletteSpinnerAdapter mColorPaletteSpinnerAdapter;
    private Spinner patternSpinner;
    private Spinner colorPalletSpinner;
    private CheckBox gradient_checkbox;
    private CheckBox direction_checkbox;
    private SeekBar brightnessSeekBar;
    private SeekBar speedSeekBar;
    private SeekBar densitySeekBar;

    private ImageView brightnessUp;
    private ImageView brightnessDown;
    private ImageView speedUp;
    private ImageView speedDown;
    private ImageView densityUp;
    private ImageView densityDown;

    private SharedPreferences mPreferences;
    /**
     * One editor is shared by every listener; each put is followed by apply (asynchronous write)
     * or, in the palette paths, commit (synchronous write), so values are persisted right after
     * each change.
     */
    private SharedPreferences.Editor mPreferencesEditor;



    /**
     * Tapping this preview opens the palette editor screen; the blocks below show the 16 entries
     * of whichever palette is selected.
     */
    private View colorPalletPreview;
    private View color_block_1;
    private View color_block_2;
    private View color_block_3;
    private View color_block_4;
    private View color_block_5;
    private View color_block_6;
    private View color_block_7;
    private View color_block_8;
    private View color_block_9;
    private View color_block_10;
    private View color_block_11;
    private View color_block_12;
    private View color_block_13;
    private View color_block_14;
    private View color_block_15;
    private View color_block_16;

    /**
     * Used by createPaletteObjects to parse the stored palette, so it is created at the top of
     * onCreate before that call.
     */
    private Gson gson;

    private String message;

    /**
     * Filled from the controller's get_preset_data_response; the overwrite-save dialog reuses them
     * so the preset keeps its name and description.
     */
    private String presetName;
    private String presetDesc;

    /**
     * Container inside the inherited layout into which this screen's own layout is inflated;
     * bottomNavBar is looked up in the same layout.
     */
    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();

        // These lookups only succeed because super.onCreate has already set a content view that
        // contains the dynamicContent container.
        dynamicContent = (ConstraintLayout) findViewById(R.id.dynamicContent);
        bottomNavBar = (LinearLayout) findViewById(R.id.bottonNavBar);

        // Inflated with attachToRoot false so the container's layout params are applied, then
        // added explicitly; every later findViewById for this screen's widgets depends on this
        // view being attached.
        View contentView = getLayoutInflater().inflate(R.layout.activity_pattern, dynamicContent, false);
        dynamicContent.addView(contentView);

        // Marks the pattern tab as active in the shared bottom navigation by recolouring its text
        // and top icon.
        RadioButton botttomButton = (RadioButton) findViewById(R.id.nav_pattern);
        botttomButton.setTextColor(Color.parseColor("#f15a24"));
        botttomButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dashboard_orange_24dp, 0, 0);

        Intent serviceIntent = new Intent(this, BluetoothConnectionService.class);
        // Binding is asynchronous; mConnectionService is only available once
        // serviceConnection.onServiceConnected runs, which also triggers the preset fetch.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);


        //initialize the shared preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();

        //check the intent to see if a preset id has been included
        Intent intent = getIntent();
        if (intent.hasExtra("presetId")) {
            Log.d(TAG, "onCreate: Intent has preset ID #" + intent.getIntExtra("presetId", 0) + " attached!");
            // The default 0 is never used here because hasExtra was checked first; without the
            // extra the field keeps its initial 0.
            activePresetId = intent.getIntExtra("presetId", 0);
        }


        // Both lists must be filled before the adapters below are built from them;
        // createPaletteObjects also needs gson and mPreferences, which are set earlier.
        createPatternObjects();
        createPaletteObjects();

        //find color blocks in palette preview
        color_block_1 = findViewById(R.id.palette_color_block_1);
        color_block_2 = findViewById(R.id.palette_color_block_2);
        color_block_3 = findViewById(R.id.palette_color_block_3);
        color_block_4 = findViewById(R.id.palette_color_block_4);
        color_block_5 = findViewById(R.id.palette_color_block_5);
        color_block_6 = findViewById(R.id.palette_color_block_6);
        color_block_7 = findViewById(R.id.palette_color_block_7);
        color_block_8 = findViewById(R.id.palette_color_block_8);
        color_block_9 = findViewById(R.id.palette_color_block_9);
        color_block_10 = findViewById(R.id.palette_color_block_10);
        color_block_11 = findViewById(R.id.palette_color_block_11);
        color_block_12 = findViewById(R.id.palette_color_block_12);
        color_block_13 = findViewById(R.id.palette_color_block_13);
        color_block_14 = findViewById(R.id.palette_color_block_14);
        color_block_15 = findViewById(R.id.palette_color_block_15);
        color_block_16 = findViewById(R.id.palette_color_block_16);


        //set up the pattern spinner
        patternSpinner = (Spinner) findViewById(R.id.pattern_spinner);
        mPatternSpinnerAdapter = new PatternSpinnerAdapter(this, mPatternList);
        patternSpinner.setAdapter(mPatternSpinnerAdapter);
        // Spinner selection callbacks are delivered after layout and again on each change of
        // selection; every one stores the position and resends the full pattern state.
        patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                PatternObj patternObj = (PatternObj) parent.getItemAtPosition(position);
                Log.d(TAG, "Pattern Spinner: selected item = " + patternObj.getName());
                // Stores the spinner position, not the pattern id, under "pattern_id";
                // recallSettingsFromSharedPreference feeds it straight back into setSelection as a
                // position.
                mPreferencesEditor.putInt("pattern_id", position);
                mPreferencesEditor.apply();
                sendSetPatternMessage();
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });

        //Set up the color palette spinner
        colorPalletSpinner = (Spinner) findViewById(R.id.palette_spinner);
        mColorPaletteSpinnerAdapter = new ColorPaletteSpinnerAdapter(this, mColorPaletteList);
        colorPalletSpinner.setAdapter(mColorPaletteSpinnerAdapter);
        colorPalletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                ColorPaletteObj colorPaletteObj = (ColorPaletteObj) parent.getItemAtPosition(position);
                Log.d(TAG, "Palette Spinner: selected item = " + colorPaletteObj.getName());
                // The preview is redrawn before sending so the screen matches what is sent; the
                // chosen palette's JSON then becomes the stored "currentPalette" read by
                // createPaletteObjects into the custom slot next time.
                updateColorPalettePreview(colorPaletteObj);
                sendSetPatternMessage();
                mPreferencesEditor.putString("currentPalette", colorPaletteObj.getJSONstring());
                mPreferencesEditor.commit();
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });

        //set up the next and previous buttons for scrolling through patterns
        ImageView next_pattern = (ImageView) findViewById(R.id.pattern_next);
        next_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Wraps around: with four patterns, pressing next at position 3 selects position
                // 0; otherwise it advances by one.
                if (patternSpinner.getSelectedItemPosition() == patternSpinner.getCount() - 1){
                    patternSpinner.setSelection(0);
                }
                else {
                    patternSpinner.setSelection(patternSpinner.getSelectedItemPosition()+1);
                }

            }
        });

        ImageView previous_pattern = (ImageView) findViewById(R.id.pattern_prev);
        previous_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Wraps backwards: at position 0 it jumps to the last position (3 with four
                // patterns).
                if (patternSpinner.getSelectedItemPosition() == 0){
                    patternSpinner.setSelection(patternSpinner.getCount() - 1);
                }
                else {
                    patternSpinner.setSelection(patternSpinner.getSelectedItemPosition()-1);
                }

            }
        });

        //set up next and previous buttons for scrolling through palettes.
        ImageView next_palette = (ImageView) findViewById(R.id.color_palette_next);
        next_palette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Same wrap-around as the pattern arrows, over the palette list; with 11 palettes,
                // next at position 10 selects position 0.
                if (colorPalletSpinner.getSelectedItemPosition() == colorPalletSpinner.getCount() - 1){
                    colorPalletSpinner.setSelection(0);
                }
                else {
                    colorPalletSpinner.setSelection(colorPalletSpinner.getSelectedItemPosition()+1);
                }

            }
        });

        ImageView previous_palette = (ImageView) findViewById(R.id.color_palette_prev);
        previous_palette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // At position 0 previous selects the last palette, position 10 with the 11 built
                // in createPaletteObjects.
                if (colorPalletSpinner.getSelectedItemPosition() == 0){
                    colorPalletSpinner.setSelection(colorPalletSpinner.getCount() - 1);
                }
                else {
                    colorPalletSpinner.setSelection(colorPalletSpinner.getSelectedItemPosition()-1);
                }

            }
        });

        //initialize checkboxes
        gradient_checkbox = (CheckBox) findViewById(R.id.palette_gradient_checkbox);
        // Uses an OnClickListener, so only user taps store and send; setChecked from code does not
        // reach this handler.
        gradient_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Gradient Checkbox clicked");
                if (gradient_checkbox.isChecked()) {
                    // Stored as 1 or 0 here, while sendSetPatternMessage encodes the same box as 2
                    // or 1 for the controller.
                    mPreferencesEditor.putInt("smooth_gradients", 1);
                } else {
                    mPreferencesEditor.putInt("smooth_gradients", 0);
                }
                mPreferencesEditor.apply();
                sendSetPatternMessage();
            }
        });
        direction_checkbox = (CheckBox) findViewById(R.id.reverse_direction_checkbox);
        direction_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Direction Checkbox clicked");
                if (direction_checkbox.isChecked()) {
                    mPreferencesEditor.putInt("reverse_direction", 1);
                } else {
                    mPreferencesEditor.putInt("reverse_direction", 0);
                }
                mPreferencesEditor.apply();
                sendSetPatternMessage();
            }
        });

        //initialize brightness seek bar and up/down buttons
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
        // Set before the listener is attached, so this initial full value is neither stored nor
        // sent; recallSettingsFromSharedPreference later replaces it.
        brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress from code alike, so step buttons, preset
                // loads and the recall at the end of onCreate all store and send through here; a
                // drag sends one message per progress change.
                Log.d(TAG, "brightness progress = " + progress);
                mPreferencesEditor.putInt("brightness", progress);
                mPreferencesEditor.apply();
                sendSetPatternMessage();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        brightnessUp = (ImageView) findViewById(R.id.brightness_up);
        brightnessUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: brightness up Clicked");
                int oldProgress = brightnessSeekBar.getProgress();
                // Steps by a tenth of the bar's range using integer division, then clamps at the
                // maximum; with a max of 255 the step is 25, so 240 becomes 265 and is clamped to
                // 255.
                int newProgress = oldProgress + brightnessSeekBar.getMax() / 10;
                if (newProgress > brightnessSeekBar.getMax()) brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                else brightnessSeekBar.setProgress(newProgress);
            }
        });
        brightnessDown = (ImageView) findViewById(R.id.brightness_down);
        brightnessDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: brightness down Clicked");
                int oldProgress = brightnessSeekBar.getProgress();
                int newProgress = oldProgress - brightnessSeekBar.getMax() / 10;
                // Clamps at 0; with a max of 255, 10 minus 25 gives -15, so the bar is set to 0.
                if (newProgress < 0) brightnessSeekBar.setProgress(0);
                else brightnessSeekBar.setProgress(newProgress);
            }
        });

        //initialize speed seek bar and up/down buttons
        speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);
        // Starts 60 below the maximum; since the sent delay is max minus progress, this start
        // corresponds to a delay of 60 until recall overrides it.
        speedSeekBar.setProgress(speedSeekBar.getMax() - 60);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored as a speed, higher meaning faster; sendSetPatternMessage
                // turns it into a delay by subtracting it from the maximum.
                Log.d(TAG, "speed progress = " + progress);
                mPreferencesEditor.putInt("speed", progress);
                mPreferencesEditor.apply();
                sendSetPatternMessage();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        speedUp = (ImageView) findViewById(R.id.speed_up);
        speedUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: speed up Clicked");
                int oldProgress = speedSeekBar.getProgress();
                // Same tenth-of-range step and top clamp as brightness; a higher speed position
                // gives a smaller delay when sent.
                int newProgress = oldProgress + speedSeekBar.getMax() / 10;
                if (newProgress > speedSeekBar.getMax()) speedSeekBar.setProgress(speedSeekBar.getMax());
                else speedSeekBar.setProgress(newProgress);
            }
        });
        speedDown = (ImageView) findViewById(R.id.speed_down);
        speedDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: speed down Clicked");
                int oldProgress = speedSeekBar.getProgress();
                int newProgress = oldProgress - speedSeekBar.getMax() / 10;
                // Clamps at 0, which is the slowest position since it sends the largest delay.
                if (newProgress < 0) speedSeekBar.setProgress(0);
                else speedSeekBar.setProgress(newProgress);
            }
        });


        //initialize density seek bar and up/down buttons
        densitySeekBar = (SeekBar) findViewById(R.id.densitySeekBar);
        // Starts at half range, e.g. 127 for a max of 255, before recall replaces it.
        densitySeekBar.setProgress(densitySeekBar.getMax() / 2);
        densitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "density progress = " + progress);
                mPreferencesEditor.putInt("density", progress);
                mPreferencesEditor.apply();
                sendSetPatternMessage();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        densityUp = (ImageView) findViewById(R.id.density_up);
        densityUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: density up Clicked");
                int oldProgress = densitySeekBar.getProgress();
                // Same tenth-of-range step with a clamp at the maximum as the other bars.
                int newProgress = oldProgress + densitySeekBar.getMax() / 10;
                if (newProgress > densitySeekBar.getMax()) densitySeekBar.setProgress(densitySeekBar.getMax());
                else densitySeekBar.setProgress(newProgress);
            }
        });
        densityDown = (ImageView) findViewById(R.id.density_down);
        densityDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: density down Clicked");
                int oldProgress = densitySeekBar.getProgress();
                int newProgress = oldProgress - densitySeekBar.getMax() / 10;
                // Same clamp at 0 as the other down buttons.
                if (newProgress < 0) densitySeekBar.setProgress(0);
                else densitySeekBar.setProgress(newProgress);
            }
        });

        //initialize on click listener for color palette preview
        colorPalletPreview = findViewById(R.id.palette_color_preview_layout);
        colorPalletPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "color palette preview clicked");
                // Opens the palette editor without a transition; overridePendingTransition(0,0)
                // suppresses the animation.
                Intent intent = new Intent(getBaseContext(), EditColorPaletteActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });


        // Must run last: each setProgress here fires a seek bar listener that calls
        // sendSetPatternMessage, which reads both spinners, both checkboxes and all three bars, so
        // every one of them must already be found.
        recallSettingsFromSharedPreference();
    }





    @Override
    public void onStart(){
        super.onStart();
        // Registered only between onStart and onStop, so controller messages posted while the
        // screen is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Paired with bindService in onCreate; the binding lives for the whole activity rather
        // than just while it is visible.
        unbindService(serviceConnection);
    }


    @Subscribe
    public void onEvent(BluetoothEvent event){
        if (event.getMessageType() == 2){
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + event.getMessageData() );
            try {
                // The message is a JSON object whose "messageType" picks a branch and whose "data"
                // holds the payload; a malformed message throws JSONException and is only logged
                // in the catch below.
                JSONObject responseObj = new JSONObject(event.getMessageData());
                String dataType = responseObj.getString("messageType");

                if (dataType.equals("get_system_state_response")){
                    // A data value of 0 means off and anything else means on;
                    // invalidateOptionsMenu then makes onPrepareOptionsMenu recolour the power
                    // icon.
                    if (responseObj.getInt("data") == 0) powerOnFlag = false;
                    else powerOnFlag = true;
                    invalidateOptionsMenu();
                }

                if (dataType.equals("user_message")){
                    // Copied into a final local so the Runnable shows this message when it runs on
                    // the UI thread.
                    final String message = responseObj.getString("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PatternActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                if (dataType.equals("get_preset_data_response")){
                    Log.d(TAG, "onEvent: Preset Data Response Called.");
                    // Holds pattern_id, brightness, thisDelay, density, color_palette,
                    // directionSwitch, paletteBlending, preset_name and preset_description; a
                    // missing key throws and skips the rest.
                    final JSONObject presetData = responseObj.getJSONObject("data");

                    // Kept for the overwrite-save dialog and savePreset, which reuse them
                    // unchanged.
                    presetName = presetData.getString("preset_name");
                    presetDesc = presetData.getString("preset_description");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The controller's pattern_id is matched against each pattern's
                                // id, because ids skip 4: id 5, "Confetti", is position 3. Moving
                                // the selection fires the spinner listener, which stores and sends
                                // the new state.
                                for (int i = 0; i < mPatternList.size(); i++){
                                    if (mPatternList.get(i).getId() == presetData.getInt("pattern_id")) patternSpinner.setSelection(i);
                                }
                                // Each setProgress that changes a bar's value fires its listener,
                                // which stores and sends immediately, so several messages go out
                                // while the preset is applied.
                                brightnessSeekBar.setProgress(presetData.getInt("brightness"));
                                // Converts the stored delay back into a speed position; e.g.
                                // thisDelay 55 gives progress 200.
                                speedSeekBar.setProgress(255 - presetData.getInt("thisDelay"));
                                densitySeekBar.setProgress(presetData.getInt("density"));
                                JSONArray paletteJson = presetData.getJSONArray("color_palette");
                                // The JSON palette array is turned into hex strings so it can be
                                // written into the custom slot like a user-edited palette.
                                String[] currentPalette = UtilityFunctions.toHexStringArray(paletteJson);
                                for (int i=0; i<currentPalette.length; i++){
                                    Log.d(TAG, "onEvent: ColorPalette position " + i + ": " + currentPalette[i]);
                                }
                                // Loaded presets always land in custom slot 0 rather than matching
                                // one of the fixed palettes.
                                sendColorPalette(currentPalette);

                                // Matches the 2-for-checked, 1-for-unchecked encoding that
                                // sendSetPatternMessage and the save paths use; any value above 1
                                // ticks the box.
                                if (presetData.getInt("directionSwitch") > 1) direction_checkbox.setChecked(true);
                                else direction_checkbox.setChecked(false);
                                if (presetData.getInt("paletteBlending") > 1) gradient_checkbox.setChecked(true);
                                else gradient_checkbox.setChecked(false);
                                // setChecked fires no OnClickListener and the palette listener
                                // only runs on a changed selection, so the loaded state is sent
                                // here.
                                sendSetPatternMessage();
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
        if (event.getMessageType() == 1){
            // The connection state changed, so the menu is rebuilt and onPrepareOptionsMenu
            // recolours the Bluetooth icon from the service state.
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            invalidateOptionsMenu();
        }
    }

    /**
     * Writes the given palette into the custom slot at index 0, selects that slot, redraws the
     * preview and stores it. Sending is left to the caller and to the palette spinner listener,
     * which only runs when the selection actually changes.
     */
    public void sendColorPalette(String[] colorPalette){
        Log.d(TAG, "SendColorPalette: called.");
        // The custom palette object is changed in place, so the adapter's entry at position 0 now
        // holds the new colors without rebuilding the list.
        mColorPaletteList.get(0).setColorPalette(colorPalette);
        colorPalletSpinner.setSelection(0);
        updateColorPalettePreview(mColorPaletteList.get(0));
        mPreferencesEditor.putString("currentPalette", mColorPaletteList.get(0).getJSONstring());
        mPreferencesEditor.commit();
    }



    //Top Menu Bar Stuff

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_bar_pattern_activity, menu);
        // The power and Bluetooth icons are chosen in onPrepareOptionsMenu, which runs after this
        // and again after every invalidateOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        //Set the power button to be green or red depending on power state received from controller.
        if (powerOnFlag){
            // The icon reflects the last reported state, so it stays red until a
            // get_system_state_response with a non-zero value arrives.
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
        }
        else{
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
        }

        //Set the bluetooth button to be green or red depending on bluetooth connection status (3 = connected)
        if (mConnectionService != null && mConnectionService.getState() == 3){
            // Green only when the service is bound and reports state 3; an unbound service (null)
            // shows the red icon.
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
        }
        else menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);

        //hide the save button if there is no active preset connected to the activity
        if (activePresetId <= 0){
            // Without an active preset there is nothing to overwrite, so only "save as new"
            // remains available.
            menu.findItem(R.id.topmenu_save_overwrite).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.topmenu_power:
                Log.d(TAG, "Topbar: Power Pressed");
                // Toggles relative to the last reported state; the icon only changes once the
                // controller reports back and the menu is invalidated.
                if (powerOnFlag) UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                else UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                return true;
            case R.id.topmenu_bluetooth:
                Log.i(TAG, "topbar Bluetooth Selected");
                // Bluetooth connection is handled on a separate screen, opened without a
                // transition animation.
                Intent connectIntent = new Intent(getBaseContext(), ConnectDialogActivity.class);
                startActivity(connectIntent);
                overridePendingTransition(0,0);
                return true;
            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("HELP");
                // Fixed help text shown in a dialog with a single Ok button that dismisses it.
                builder1.setMessage("Patterns are programs that change the lights over time.  On this page, you can control all of the options for any pattern.\n\n" +
                        "Pattern: this defines the algorithm that the controller will use to control the lights.  " +
                        "Choose from the dropdown list, or use the arrow keys to scroll through available pattern algorithms.\n\n" +
                        "Sliders:  The 3 sliders control brightness, speed and density.  Density will change its function depending " +
                        "on the pattern.  Sometimes it will control how many lights are on at a time, whereas other times it might control " +
                        "the width of a scrolling bar. \n\n" +
                        "Color Palettes:  Color Palettes define which colors will be used and displayed on the lights by the pattern.  " +
                        "A Color Palette consists of 16 colors.  Choose a preset Color Palette from the dropdown, scroll through them using " +
                        "the arrow keys, or press on the colored bar to open the color palette and edit it manually.  You can choose any 16 " +
                        "colors for a Color Palette. \n\n" +
                        "Check Boxes:  Reverse Direction will change the direction of scrolling patterns. " +
                        " Smooth Gradients takes the 16 Polor Palettes and blends smoothly between them, " +
                        "bringing the size of the color palette up to 256 colors.\n\n" +
                        "To save the current pattern as a preset, use the 'Save as new preset' option in the top menu."
                );
                builder1.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );

                AlertDialog alert11 = builder1.create();
                alert11.show();



                return true;
            case R.id.topmenu_save:
                Log.d(TAG, "Topbar: Save as new preset Pressed");

                //find the first empty preset number
                int patternPresetType = 2;
                // Preset type 2 marks pattern presets; a result above 0 is a free slot number,
                // anything else means no slot is free.
                int emptyPreset = UtilityFunctions.findAvailablePresetSlot(patternPresetType, this);

                if (emptyPreset > 0) {
                    Log.d(TAG, "Preset Slot to Use: " + emptyPreset );
                    // Positions are converted to the pattern id and the palette's JSON, using the
                    // same encodings as sendSetPatternMessage: 2 or 1 for each checkbox and max
                    // minus progress for the delay.
                    int patternId = mPatternList.get(patternSpinner.getSelectedItemPosition()).getId();
                    String palette = mColorPaletteList.get(colorPalletSpinner.getSelectedItemPosition()).getJSONstring();
                    int paletteBlending = 1;
                    if (gradient_checkbox.isChecked()) paletteBlending =2;
                    int directionSwitch = 1;
                    if (direction_checkbox.isChecked()) directionSwitch = 2;
                    int brightness = brightnessSeekBar.getProgress();
                    int thisDelay = speedSeekBar.getMax() - speedSeekBar.getProgress();
                    int density= densitySeekBar.getProgress();

                    // Built by concatenation with the palette JSON array inserted as raw JSON,
                    // e.g. {"id":5,"currentPalette":["FF0000",...], "paletteBlending":2,
                    // "thisDelay":55, "directionSwitch":1, "density":150, "brightness":255}.
                    String preset_data_obj = "{\"id\":" + patternId +
                            ",\"currentPalette\":" + palette +
                            ", \"paletteBlending\":" + paletteBlending +
                            ", \"thisDelay\":" + thisDelay +
                            ", \"directionSwitch\":" + directionSwitch +
                            ", \"density\":" + density +
                            ", \"brightness\":" + brightness + "}";

                    // The slot, preset type and JSON settings are handed to the dialog fragment,
                    // which takes the rest of the save from there.
                    Bundle args = new Bundle();
                    args.putInt("preset_id", emptyPreset);
                    args.putInt("mode", patternPresetType);
                    args.putString("data", preset_data_obj);
                    SavePresetAsDialog newFragment = new SavePresetAsDialog();
                    newFragment.setArguments(args);
                    newFragment.show(getFragmentManager(), "Save Preset As Dialog");
                }
                else {
                    Log.d(TAG, "Presets are all full.  Please delete a preset and try again.");
                    Toast.makeText(getApplicationContext(), "Presets are all full.  Please delete a preset and try again.", Toast.LENGTH_SHORT).show();

                }

                return true;
            case R.id.topmenu_save_overwrite:
                Log.d(TAG, "Topbar: Save Preset Pressed");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Save");
                // Uses the preset name from the last preset data response, so the confirmation
                // names the preset being replaced.
                builder.setMessage("This will overwrite the preset '" + presetName + "'. Are you sure?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings are read when Yes is pressed, not when the menu item was
                        // chosen, so changes made while the dialog is open are not possible but
                        // the latest widget state is saved.
                        int patternId = mPatternList.get(patternSpinner.getSelectedItemPosition()).getId();
                        String palette = mColorPaletteList.get(colorPalletSpinner.getSelectedItemPosition()).getJSONstring();
                        int paletteBlending = 1;
                        if (gradient_checkbox.isChecked()) paletteBlending =2;
                        int directionSwitch = 1;
                        if (direction_checkbox.isChecked()) directionSwitch = 2;
                        int brightness = brightnessSeekBar.getProgress();
                        int thisDelay = speedSeekBar.getMax() - speedSeekBar.getProgress();
                        int density = densitySeekBar.getProgress();


                        String preset_data_obj = "{\"id\":" + patternId +
                                ",\"currentPalette\":" + palette +
                                ", \"paletteBlending\":" + paletteBlending +
                                ", \"thisDelay\":" + thisDelay +
                                ", \"directionSwitch\":" + directionSwitch +
                                ", \"density\":" + density +
                                ", \"brightness\":" + brightness + "}";

                        // Overwrites the preset launched with this screen, keeping its stored name
                        // and description and marking it as type 2.
                        UtilityFunctions.savePreset(PatternActivity.this, mConnectionService,
                                TAG, activePresetId, presetName, presetDesc, 2, preset_data_obj);
                        dialog.dismiss();
                    }

                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();


                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the home screen instead of calling super, so this activity is not
        // finished by the back key.
        Intent homeIntent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(homeIntent);
        overridePendingTransition(0,0);
    }

    /**
     * Reads the complete current state from the widgets rather than tracking deltas, so every
     * caller sends the full pattern, palette, flags, brightness, delay and density together.
     */
    private void sendSetPatternMessage(){
        // Relies on both spinners having a valid selection; it indexes the lists by position and
        // converts to the pattern id and the palette's JSON string.
        int patternId = mPatternList.get(patternSpinner.getSelectedItemPosition()).getId();
        String palette = mColorPaletteList.get(colorPalletSpinner.getSelectedItemPosition()).getJSONstring();
        int paletteBlending = 1;
        if (gradient_checkbox.isChecked()) paletteBlending =2;
        int directionSwitch = 1;
        if (direction_checkbox.isChecked()) directionSwitch = 2;
        int brightness = brightnessSeekBar.getProgress();
        // Speed is inverted into a delay; e.g. with a max of 255 and progress 200 the delay sent
        // is 55.
        int thisDelay = speedSeekBar.getMax() - speedSeekBar.getProgress();
        int density= densitySeekBar.getProgress();

        UtilityFunctions.setPattern(this, mConnectionService, TAG, patternId,
                palette, paletteBlending, directionSwitch, brightness, thisDelay, density);
    }

    /**
     * Stores the service from the local binder; only then can the preset request be made, and its
     * answer returns asynchronously through onEvent.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
            // Requests the preset only when one was passed in the intent; the reply is handled by
            // the get_preset_data_response branch of onEvent.
            if (activePresetId > 0) UtilityFunctions.getPresetData(PatternActivity.this, mConnectionService,
                    TAG, activePresetId);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");

        }
    };

    private void createPaletteObjects(){


        // Falls back to a built-in 16-color JSON array when no palette has been stored yet; the
        // stored value is written by the palette spinner and sendColorPalette.
        String jsonPalette = mPreferences.getString("currentPalette", "[\"F906FF\",\"6A04FF\",\"0608FF\",\"006AFF\",\"07E5FF\","+
                "\"06FFC0\",\"05FF53\",\"14FF03\",\"A2FF04\",\"FFF80B\",\"FFDC09\",\"FFB301\",\"FF870A\",\"FF5510\",\"FF1907\","+
                "\"FF0574\"]");
        // Gson parses the JSON array into hex strings; updateColorPalettePreview later reads
        // indexes 0 to 15, so the stored array needs at least 16 entries.
        String[] currentPalette = gson.fromJson(jsonPalette, String[].class);
        // Custom slot gets id 0 so it sits at position 0, where sendColorPalette writes loaded
        // presets.
        ColorPaletteObj CustomPaletteObj = new ColorPaletteObj(0, "Custom Color Palette", currentPalette);
        mColorPaletteList.add(CustomPaletteObj);

        // Each fixed palette is an array of 16 hex strings without a leading #, added in order
        // with ids 1 to 10 matching their spinner positions.
        String[] rgbk = {"ff0000", "00ff00", "0000ff", "000000", "ff0000", "00ff00", "0000ff", "000000", "ff0000", "00ff00", "0000ff", "000000", "ff0000", "00ff00", "0000ff", "000000"};
        ColorPaletteObj rgbkPalette = new ColorPaletteObj(1, "RGBK", rgbk);
        mColorPaletteList.add(rgbkPalette);

        String[] rgbw = {"ff0000", "00ff00", "0000ff", "ffffff", "ff0000", "00ff00", "0000ff", "ffffff", "ff0000", "00ff00", "0000ff", "ffffff", "ff0000", "00ff00", "0000ff", "ffffff"};
        ColorPaletteObj rgbwPalette = new ColorPaletteObj(2, "RGBW", rgbw);
        mColorPaletteList.add(rgbwPalette);

        String[] whitestripes = {"000000", "000000", "000000", "ffffff", "000000", "000000", "000000", "ffffff", "000000", "000000", "000000",
                "ffffff", "000000", "000000", "000000", "ffffff"};
        ColorPaletteObj ws = new ColorPaletteObj(3, "White Stripes", whitestripes);
        mColorPaletteList.add(ws);

        String[] rainbow = {"F906FF", "6A04FF", "0608FF", "006AFF", "07E5FF", "06FFC0", "05FF53", "14FF03",
                "A2FF04", "FFF80B", "FFDC09", "FFB301", "FF870A", "FF5510", "FF1907", "FF0574"};
        ColorPaletteObj rain = new ColorPaletteObj(4, "Rainbow", rainbow);
        mColorPaletteList.add(rain);

        String[] classicc9 = {"B80400", "046002", "902C02", "070758", "606820", "B80400", "046002", "902C02",
                "070758", "606820", "B80400", "046002", "902C02", "070758", "606820", "000000"};
        ColorPaletteObj classic = new ColorPaletteObj(5, "Classic C9 Colors", classicc9);
        mColorPaletteList.add(classic);

        String[] blues = {"0000FF", "0836FF", "0F5BFF", "0EA0FF", "0000FF", "0836FF", "0F5BFF", "0EA0FF",
                "0000FF", "0836FF", "0F5BFF", "0EA0FF", "0000FF", "0836FF", "0F5BFF", "0EA0FF"};
        ColorPaletteObj bl = new ColorPaletteObj(6, "Blues", blues);
        mColorPaletteList.add(bl);

        String[] greens = {"00FF00", "29FF4D", "51FFAC", "66FF0D", "00FF00", "29FF4D", "51FFAC", "66FF0D",
                "00FF00", "29FF4D", "51FFAC", "66FF0D", "00FF00", "29FF4D", "51FFAC", "66FF0D"};
        ColorPaletteObj gr = new ColorPaletteObj(7, "Greens", greens);
        mColorPaletteList.add(gr);

        String[] warm = {"FF0000", "F0DB00", "FF3D06", "FF5D01", "FF0000", "F0DB00", "FF3D06", "FF5D01",
                "FF0000", "F0DB00", "FF3D06", "FF5D01", "FF0000", "F0DB00", "FF3D06", "FF5D01"};
        ColorPaletteObj warmer = new ColorPaletteObj(8, "Warm Colors", warm);
        mColorPaletteList.add(warmer);

        String[] jewel = {"FF01B6", "5B00FF", "5400FF", "FF0525", "FF01B6", "5B00FF", "5400FF", "FF0525",
                "FF01B6", "5B00FF", "5400FF", "FF0525", "FF01B6", "5B00FF", "5400FF", "FF0525"};
        ColorPaletteObj jewels = new ColorPaletteObj(9, "Jewel Tones", jewel);
        mColorPaletteList.add(jewels);

        String[] canada = {"FF0000", "FF0000", "FFFFFF", "FFFFFF", "FF0000", "FF0000", "FFFFFF", "FFFFFF",
                "FF0000", "FF0000", "FFFFFF", "FFFFFF", "FF0000", "FF0000", "FFFFFF", "FFFFFF"};
        ColorPaletteObj candacolours = new ColorPaletteObj(10, "Canada", canada);
        mColorPaletteList.add(candacolours);


    }

    // Create the pattern objects listed in the pattern spinner
    private void createPatternObjects() {

        // Ids are 1, 2, 3 and 5, so position and id differ from the fourth entry on; the four
        // boolean arguments are passed to PatternObj as given.
        PatternObj twinkle = new PatternObj(1, "Twinkle", "Twinkle like old school christmas lights", true,  true,  true, false);
                mPatternList.add(twinkle);



        PatternObj scrolling = new PatternObj(2, "Scrolling", "Scroll through the color palette",  true,  true,  true, true);
                mPatternList.add(scrolling);

        PatternObj noise = new PatternObj(3, "Noise", "Randomly blink colors from the palette", true,  true,  false, false);
                mPatternList.add(noise);


        PatternObj confetti = new PatternObj(5, "Confetti", "colored speckles that blink in and fade out smoothly", true,  true,  true, false);
                mPatternList.add(confetti);


    }

    private void updateColorPalettePreview (ColorPaletteObj colorPalette){
        Log.d(TAG, "updateColorPalettePreview: Called.");
        // Expects at least 16 hex strings without a leading #; each is prefixed with # for
        // Color.parseColor, which throws IllegalArgumentException on a malformed value.
        String[] cp = colorPalette.getColorPalette();

        // The blocks map one-to-one to palette indexes 0 to 15, in order.
        color_block_1.setBackgroundColor(Color.parseColor("#" + cp[0]));
        color_block_2.setBackgroundColor(Color.parseColor("#" + cp[1]));
        color_block_3.setBackgroundColor(Color.parseColor("#" + cp[2]));
        color_block_4.setBackgroundColor(Color.parseColor("#" + cp[3]));
        color_block_5.setBackgroundColor(Color.parseColor("#" + cp[4]));
        color_block_6.setBackgroundColor(Color.parseColor("#" + cp[5]));
        color_block_7.setBackgroundColor(Color.parseColor("#" + cp[6]));
        color_block_8.setBackgroundColor(Color.parseColor("#" + cp[7]));
        color_block_9.setBackgroundColor(Color.parseColor("#" + cp[8]));
        color_block_10.setBackgroundColor(Color.parseColor("#" + cp[9]));
        color_block_11.setBackgroundColor(Color.parseColor("#" + cp[10]));
        color_block_12.setBackgroundColor(Color.parseColor("#" + cp[11]));
        color_block_13.setBackgroundColor(Color.parseColor("#" + cp[12]));
        color_block_14.setBackgroundColor(Color.parseColor("#" + cp[13]));
        color_block_15.setBackgroundColor(Color.parseColor("#" + cp[14]));
        color_block_16.setBackgroundColor(Color.parseColor("#" + cp[15]));


    }

    private void recallSettingsFromSharedPreference(){
        // The stored value is a spinner position; the default 1 selects the second pattern when
        // nothing has been stored yet.
        patternSpinner.setSelection(mPreferences.getInt("pattern_id", 1));
        // Each restored value goes through the seek bar listener when it differs from the bar's
        // current progress, so it is stored again and sent.
        brightnessSeekBar.setProgress(mPreferences.getInt("brightness", 255));
        speedSeekBar.setProgress(mPreferences.getInt("speed", 150));
        densitySeekBar.setProgress(mPreferences.getInt("density", 150));

        // Never stored means the default 1, so reverse direction starts checked; setChecked here
        // does not fire the click listener, so no send happens from this line.
        if (mPreferences.getInt("reverse_direction", 1) > 0){
            direction_checkbox.setChecked(true);
        }
        else direction_checkbox.setChecked(false);

        // Smooth gradients also defaults to checked when nothing is stored, and likewise changes
        // only the box, leaving the controller to be updated by the next send.
        if (mPreferences.getInt("smooth_gradients", 1) > 0) gradient_checkbox.setChecked(true);
        else gradient_checkbox.setChecked(false);

    }
}
