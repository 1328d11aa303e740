/*
 * Drives a screen for editing the light pattern running on a connected controller: the pattern, a
 * 16-colour palette, brightness, speed, density, direction and gradient blending. Each control's
 * listener writes its value to the default SharedPreferences through one shared editor. It also
 * forwards the value to the controller through UtilityFunctions, using the
 * BluetoothConnectionService bound in onCreate. When the binding completes, the whole current
 * state is sent; if the activity was started with a preset id, that preset's data is also
 * requested. The reply arrives as an EventBus event and is applied to the controls on the UI
 * thread. The top menu reflects the service's connection, power and WiFi state, and can save the
 * settings as a new preset or over the loaded one.
 */
package ca.telvovel.celebrightlights;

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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity's layout holding the dynamicContent container and the bottom navigation
 * radio buttons, which onCreate looks up right after super.onCreate.
 */
public class PatternActivity extends BaseActivity {

    /**
     * Null until onServiceConnected runs; every UtilityFunctions call in this class is handed
     * whatever value this field holds at that moment, whether or not the binding has finished.
     */
    BluetoothConnectionService mConnectionService;
    private static final String TAG = "Pattern Activity";
    private Spinner patternSpinner;
    private PatternSpinnerAdapter mPatternSpinnerAdapter;
    /**
     * Filled by createPatternObjects, which replaces this list object rather than adding to it, so
     * the adapter must be built after that call. Spinner positions index this list directly.
     */
    private ArrayList<PatternObj> mPatternList = new ArrayList<>();

    private Spinner colorPalletSpinner;
    private ColorPaletteSpinnerAdapter mColorPaletteSpinnerAdapter;
    /**
     * Index 0 is the user's custom palette, which sendColorPalette overwrites; indexes 1 to 10 are
     * fixed palettes whose ids equal their positions.
     */
    private ArrayList<ColorPaletteObj> mColorPaletteList = new ArrayList<>();
    private View colorPalletPreview;
    /**
     * The 16 preview swatches, painted in order from palette entries 0 to 15 by
     * updateColorPalettePreview.
     */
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
    private CheckBox gradient_checkbox;
    private CheckBox direction_checkbox;

    private SeekBar brightnessSeekBar;
    private ImageView brightnessUp;
    private ImageView brightnessDown;
    private SeekBar speedSeekBar;
    private ImageView speedUp;
    private ImageView speedDown;
    private SeekBar densitySeekBar;
    private ImageView densityUp;
    private ImageView densityDown;

    private SharedPreferences mPreferences;
    /**
     * One editor shared by all listeners; each listener applies or commits straight after its own
     * put, so a value reaches the preferences as soon as its control changes.
     */
    private SharedPreferences.Editor mPreferencesEditor;
    private Gson gson;

    /**
     * Stays 0 when the start intent carries no presetId extra; only a positive value triggers a
     * preset-data request and keeps the overwrite menu item visible.
     */
    private int activePresetId;
    /**
     * Set from the controller's get_preset_data_response in onEvent and reused by the overwrite
     * action as the preset's name, together with presetDesc.
     */
    private String presetName;
    private String presetDesc;
    private String message;

    ConstraintLayout dynamicContent;
    LinearLayout bottomNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // The page is inflated into the container from BaseActivity's layout; attachToRoot is
        // false so addView can add it explicitly, with layout params taken from the container.
        dynamicContent = (ConstraintLayout) findViewById(R.id.dynamicContent);
        bottomNavBar = (LinearLayout) findViewById(R.id.bottonNavBar);
        View child = getLayoutInflater().inflate(R.layout.activity_pattern, dynamicContent, false);
        dynamicContent.addView(child);

        // set bottom nav bar
        RadioButton nav_pattern = (RadioButton) findViewById(R.id.nav_pattern);
        // Highlights this screen's tab in the shared bottom navigation bar.
        nav_pattern.setTextColor(Color.parseColor("#f15a24"));
        nav_pattern.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dashboard_orange_24dp, 0, 0);

        Intent intent = new Intent(this, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binding is released in onDestroy, and
        // mConnectionService stays null until the callback in serviceConnection fires.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // Preferences must be loaded here, before createPatternObjects and createPaletteObjects,
        // because both read from them.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();

        Intent intent_start = getIntent();

        // get extra from intent
        if(intent_start.hasExtra("presetId")){
            Log.d(TAG, "onCreate: Intent has preset ID #" + intent_start.getIntExtra("presetId", 0) + " attached!");
            activePresetId = intent_start.getIntExtra("presetId", 0);
        }

        // create lists of patterns and color palettes
        createPatternObjects();
        // Both lists must exist before their adapters are built below; createPatternObjects in
        // particular swaps in a new list object.
        createPaletteObjects();

        // find palette preview blocks
        color_block_1 = findViewById(R.id.palette_color_block_1);
        // The swatches are looked up before the palette spinner is wired, because its selection
        // listener repaints them through updateColorPalettePreview.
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

        // Pattern Spinner
        patternSpinner = (Spinner) findViewById(R.id.pattern_spinner);
        // The adapter gets the list built by createPatternObjects, so a spinner position is also
        // an index into mPatternList.
        mPatternSpinnerAdapter = new PatternSpinnerAdapter(this, mPatternList);
        patternSpinner.setAdapter(mPatternSpinnerAdapter);
        patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                PatternObj selectedPattern = (PatternObj) adapterView.getItemAtPosition(i);
                Log.d(TAG, "Pattern Spinner: selected item = " +  selectedPattern.getName());

                // sync selection to SharedPreference
                mPreferencesEditor.putInt("pattern_id", i);
                // The stored value is the spinner position i, not the pattern's id, and
                // recallSettingsFromSharedPreference feeds it straight back into setSelection. The
                // controller, by contrast, receives getId() in the next call. greyOutControls then
                // re-reads the selection to enable or disable controls.
                mPreferencesEditor.apply();

                // update display to pattern on controller
                UtilityFunctions.setPatternId(PatternActivity.this, mConnectionService, TAG, selectedPattern.getId());

                // disable any controls that don't do anything
                greyOutControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

        // Color Palette Spinner
        colorPalletSpinner = (Spinner) findViewById(R.id.palette_spinner);
        mColorPaletteSpinnerAdapter = new ColorPaletteSpinnerAdapter(this, mColorPaletteList);
        colorPalletSpinner.setAdapter(mColorPaletteSpinnerAdapter);
        colorPalletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs for user picks, arrow clicks and programmatic setSelection calls alike, as
                // in sendColorPalette. The preview, the controller and the stored currentPalette
                // therefore follow whichever entry ends up selected.
                ColorPaletteObj selectedColorPalette = (ColorPaletteObj) adapterView.getItemAtPosition(i);
                Log.d(TAG, "Palette Spinner: selected item = " +  selectedColorPalette.getName());

                updateColorPalettePreview(selectedColorPalette);
                UtilityFunctions.setColorPalette(PatternActivity.this, mConnectionService, TAG, selectedColorPalette.getJSONstring());
                // sync to SharedPreferences for EditColorPaletteActivity
                mPreferencesEditor.putString("currentPalette", selectedColorPalette.getJSONstring());
                // commit writes synchronously. The stored currentPalette is what
                // createPaletteObjects restores as the custom palette on the next onCreate.
                mPreferencesEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

        // Pattern Next Arrow
        ImageView pattern_next = (ImageView) findViewById(R.id.pattern_next);
        pattern_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Wraps around: with the five default patterns, next from position 4 goes to 0,
                // and from any other position it moves up by one. The spinner's listener then
                // stores and sends the new pattern.
                if(patternSpinner.getSelectedItemPosition() == (patternSpinner.getCount() - 1)) {
                    patternSpinner.setSelection(0);
                }
                else {
                    patternSpinner.setSelection(patternSpinner.getSelectedItemPosition() + 1);
                }
            }
        });

        // Pattern Previous Arrow
        ImageView pattern_prev = (ImageView) findViewById(R.id.pattern_prev);
        pattern_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Mirror of the next arrow: from position 0 it jumps to the last entry, for
                // example 4 with five patterns, and otherwise it moves down by one.
                if(patternSpinner.getSelectedItemPosition() == 0) {
                    patternSpinner.setSelection(patternSpinner.getCount() - 1);
                }
                else {
                    patternSpinner.setSelection(patternSpinner.getSelectedItemPosition() - 1);
                }
            }
        });

        // Color Palette Next Arrow
        ImageView color_palette_next = (ImageView) findViewById(R.id.color_palette_next);
        color_palette_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Same wrap-around as the pattern arrows; with the 11 palettes built in
                // createPaletteObjects, next from position 10 returns to the custom palette at 0.
                if(colorPalletSpinner.getSelectedItemPosition() == (colorPalletSpinner.getCount() - 1)) {
                    colorPalletSpinner.setSelection(0);
                }
                else {
                    colorPalletSpinner.setSelection(colorPalletSpinner.getSelectedItemPosition() + 1);
                }
            }
        });

        // Color Palette Previous Arrow
        ImageView color_palette_prev = (ImageView) findViewById(R.id.color_palette_prev);
        color_palette_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "pattern_next clicked");
                // Previous from 0 wraps to the last palette, position 10 with the list built here.
                if(colorPalletSpinner.getSelectedItemPosition() == 0) {
                    colorPalletSpinner.setSelection(colorPalletSpinner.getCount() - 1);
                }
                else {
                    colorPalletSpinner.setSelection(colorPalletSpinner.getSelectedItemPosition() - 1);
                }
            }
        });

        // Gradient Checkbox
        gradient_checkbox = (CheckBox) findViewById(R.id.palette_gradient_checkbox);
        // A click listener rather than a checked-change listener, so the setChecked calls in
        // recallSettingsFromSharedPreference and onEvent neither store nor send anything.
        gradient_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Gradient Checkbox clicked");
                if(gradient_checkbox.isChecked()) {
                    // The preference stores 1 or 0, while the controller takes 2 for blended and 1
                    // for not. onEvent maps a controller value above 1 back to checked, and recall
                    // maps a stored value above 0 to checked.
                    mPreferencesEditor.putInt("smooth_gradients", 1);
                    UtilityFunctions.setPaletteBlending(PatternActivity.this, mConnectionService, TAG, 2);
                }
                else {
                    mPreferencesEditor.putInt("smooth_gradients", 0);
                    UtilityFunctions.setPaletteBlending(PatternActivity.this, mConnectionService, TAG, 1);
                }
                mPreferencesEditor.apply();
            }
        });

        // Direction Checkbox
        direction_checkbox = (CheckBox) findViewById(R.id.reverse_direction_checkbox);
        direction_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Direction Checkbox clicked");
                if(direction_checkbox.isChecked()) {
                    // Same encoding as the gradient box: preference 1 or 0, controller value 2 or
                    // 1.
                    mPreferencesEditor.putInt("reverse_direction", 1);
                    UtilityFunctions.setDirectionSwitch(PatternActivity.this, mConnectionService, TAG, 2);
                }
                else {
                    mPreferencesEditor.putInt("reverse_direction", 0);
                    UtilityFunctions.setDirectionSwitch(PatternActivity.this, mConnectionService, TAG, 1);
                }
                mPreferencesEditor.apply();
            }
        });


        // Brightness Seekbar and Arrows
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
        // Only a starting value; recallSettingsFromSharedPreference runs at the end of onCreate
        // and replaces it with the stored or default brightness.
        brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for drags, arrow clicks and programmatic setProgress calls alike; the
                // boolean b says which. Restored and preset-loaded values are therefore also
                // written back and sent to the controller.
                Log.d(TAG, "brightness progress = " + i);
                mPreferencesEditor.putInt("brightness", i);
                mPreferencesEditor.apply();
                UtilityFunctions.setBrightness(PatternActivity.this, mConnectionService, TAG, i);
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
                // A tenth of the range, rounded down: with a max of 255 the step is 25. From 240
                // the sum would be 265, which is above 255, so the bar is clamped to 255 instead.
                int step = brightnessSeekBar.getMax()/10;
                if((brightnessSeekBar.getProgress() + step) > brightnessSeekBar.getMax()){
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                }
                else{
                    brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() + step);
                }
            }
        });

        brightnessDown = (ImageView) findViewById(R.id.brightness_down);
        brightnessDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: brightness down Clicked");
                // Same step downward: from 20 with a step of 25 the result would be -5, so the bar
                // is set to 0 instead.
                int step = brightnessSeekBar.getMax()/10;
                if((brightnessSeekBar.getProgress() - step) < 0){
                    brightnessSeekBar.setProgress(0);
                }
                else{
                    brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - step);
                }
            }
        });

        // Speed Seekbar and Arrows
        speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);
        // Starting value before recall; with a max of 255 this is 195, which the listener would
        // turn into a delay of 60.
        speedSeekBar.setProgress(speedSeekBar.getMax() - 60);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "speed progress = " + i);
                mPreferencesEditor.putInt("speed", i);
                mPreferencesEditor.apply();
                // The controller receives a delay, the inverse of speed: progress 200 becomes 255
                // - 200 = 55. The save actions compute the same delay as getMax() minus progress,
                // and the two agree while the bar's max is 255. onEvent maps a delay back to a
                // position as 255 minus thisDelay.
                UtilityFunctions.setThisDelay(PatternActivity.this, mConnectionService, TAG, 255 - i);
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
                // Same tenth-of-range step and clamping as the brightness arrows; raising speed
                // lowers the delay sent to the controller.
                int step = speedSeekBar.getMax()/10;
                if((speedSeekBar.getProgress() + step) > speedSeekBar.getMax()){
                    speedSeekBar.setProgress(speedSeekBar.getMax());
                }
                else{
                    speedSeekBar.setProgress(speedSeekBar.getProgress() + step);
                }
            }
        });

        speedDown = (ImageView) findViewById(R.id.speed_down);
        speedDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: speed down Clicked");
                int step = speedSeekBar.getMax()/10;
                if((speedSeekBar.getProgress() - step) < 0){
                    speedSeekBar.setProgress(0);
                }
                else{
                    speedSeekBar.setProgress(speedSeekBar.getProgress() - step);
                }
            }
        });

        // Density Seekbar and Arrows
        densitySeekBar = (SeekBar) findViewById(R.id.densitySeekBar);
        // Starts at half the range, for example 127 with a max of 255 after integer division,
        // until recall replaces it.
        densitySeekBar.setProgress(densitySeekBar.getMax()/2);
        densitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "density progress = " + i);
                mPreferencesEditor.putInt("density", i);
                mPreferencesEditor.apply();
                UtilityFunctions.setDensity(PatternActivity.this, mConnectionService, TAG, i);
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
                // Same step and clamping as the brightness arrows; the new value reaches the
                // controller through the density listener.
                int step = densitySeekBar.getMax()/10;
                if((densitySeekBar.getProgress() + step) > densitySeekBar.getMax()){
                    densitySeekBar.setProgress(densitySeekBar.getMax());
                }
                else{
                    densitySeekBar.setProgress(densitySeekBar.getProgress() + step);
                }
            }
        });

        densityDown = (ImageView) findViewById(R.id.density_down);
        densityDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: density down Clicked");
                int step = densitySeekBar.getMax()/10;
                if((densitySeekBar.getProgress() - step) < 0){
                    densitySeekBar.setProgress(0);
                }
                else{
                    densitySeekBar.setProgress(densitySeekBar.getProgress() - step);
                }
            }
        });

        // Edit Color Palette Button
        colorPalletPreview = findViewById(R.id.palette_color_preview_layout);
        // Opens EditColorPaletteActivity with no extras. Palette data reaches it only through the
        // currentPalette preference, which the palette listener and onEvent write.
        colorPalletPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "color palette preview clicked");
                Intent intent = new Intent(getBaseContext(), EditColorPaletteActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // Runs after all listeners are attached, so restored values pass through them: changed
        // seek bar values are stored and sent, and the restored spinner position goes through its
        // item-selected handling. setChecked fires no click listener, so the two checkboxes are
        // restored without storing or sending anything.
        recallSettingsFromSharedPreference();

        // disable any controls that don't do anything
        greyOutControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop, so a preset-data reply that arrives
        // while the activity is stopped is not applied here.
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
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu so its icons reflect any connection or power change made while another
        // screen was showing.
        invalidateOptionsMenu();
    }

    /**
     * Uses EventBus's default thread mode, so this runs on the thread that posted the event; for
     * that reason the control updates below are wrapped in runOnUiThread.
     */
    @Subscribe
    public void onEvent(BluetoothEvent bluetoothEvent) {
        // handle communication with service: 4 = message from controller
        if (bluetoothEvent.getMessageType() == 4) {
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + bluetoothEvent.getMessageData());

            //process JSON response from controller
            try {
                // A payload that is not JSON, or lacks the M key, throws JSONException; it is
                // caught below and printed, and the event is ignored.
                JSONObject jsonResponse = new JSONObject(bluetoothEvent.getMessageData());

                if (jsonResponse.getString("M").equals("get_preset_data_response")) {
                    Log.d(TAG, "onEvent: Preset Data Response Called.");
                    JSONObject presetData = jsonResponse.getJSONObject("data");
                    // get preset name and description
                    presetName = presetData.getString("preset_name");
                    // Name and description are saved for the overwrite action before the Runnable
                    // is queued, on the posting thread.
                    presetDesc = presetData.getString("preset_description");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Controller pattern ids start at 1 while spinner positions start at
                            // 0, so pattern_id 3 selects position 2, Noise in the default list.
                            // This lines up only while mPatternList is ordered by id with no gaps.
                            try {
                                // set the pattern spinner
                                patternSpinner.setSelection(presetData.getInt("pattern_id") - 1);

                                // set brightness, speed, and density seekbars
                                brightnessSeekBar.setProgress(presetData.getInt("brightness"));
                                // Converts the controller's delay back into a seek bar position:
                                // thisDelay 55 gives 255 - 55 = 200.
                                speedSeekBar.setProgress(255 - presetData.getInt("thisDelay"));
                                densitySeekBar.setProgress(presetData.getInt("density"));

                                // convert color palette to string array
                                String[] newCustomPalette = UtilityFunctions.toHexStringArray(presetData.getJSONArray("color_palette"));
                                for(int i=0; i<newCustomPalette.length; i++){
                                    Log.d(TAG, "onEvent: ColorPalette position " + i + ": " + newCustomPalette[i]);
                                }

                                // update view of pallet and save into SharedPreferences for Edit Color Palette Activity
                                sendColorPalette(newCustomPalette);
                                // sendColorPalette has just put the preset's colours into the
                                // custom slot and selected it. The same array is now stored as a
                                // gson JSON array of strings, the form createPaletteObjects parses
                                // back.
                                String newCustomPaletteString = gson.toJson(newCustomPalette);
                                mPreferencesEditor.putString("currentPalette", newCustomPaletteString);
                                mPreferencesEditor.commit();

                                // set checkboxes
                                if(presetData.getInt("directionSwitch") > 1){
                                    // Controller values above 1 mean on, matching the 2 or 1 that
                                    // the checkbox listeners send. setChecked does not fire their
                                    // click listeners, so nothing is stored or re-sent here.
                                    direction_checkbox.setChecked(true);
                                }
                                else{
                                    direction_checkbox.setChecked(false);
                                }
                                if(presetData.getInt("paletteBlending") > 1){
                                    gradient_checkbox.setChecked(true);
                                }
                                else{
                                    gradient_checkbox.setChecked(false);
                                }

                                // update controller preset
                                UtilityFunctions.loadPreset(PatternActivity.this, mConnectionService, TAG, presetData.getInt("presetId"));

                            } catch (JSONException e) {
                                // A missing or mistyped key stops the rest of this block,
                                // including the loadPreset call, so the controls may be left
                                // partly updated.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 9 = controller state changed
        if (bluetoothEvent.getMessageType() == 9){
            Log.d(TAG, "onEvent: Event Fired.  Controller State changed to " + bluetoothEvent.getMessageData());
            // Event types 9, 7 and 10 only change what onPrepareOptionsMenu shows, so each of them
            // just rebuilds the menu.
            invalidateOptionsMenu();
        }
        // 7 = connection service state changed
        if (bluetoothEvent.getMessageType() == 7){
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + bluetoothEvent.getMessageData());
            invalidateOptionsMenu();
        }
        // 10 = wifi state changed
        if (bluetoothEvent.getMessageType() == 10){
            Log.d(TAG, "onEvent: Event Fired.  Wifi State changed");
            invalidateOptionsMenu();
        }

    }

    /**
     * Replaces the colours of the custom palette at index 0 and shows it. setSelection(0) fires
     * the palette listener only when the selection actually changes, so the preview is repainted
     * here explicitly for the case where the custom palette was already selected. In that case the
     * listener does not run, and nothing is sent to the controller from this method.
     */
    public void sendColorPalette(String[] colors) {
        Log.d(TAG, "SendColorPalette: called.");
        mColorPaletteList.get(0).setColorPalette(colors);
        colorPalletSpinner.setSelection(0);
        updateColorPalettePreview(mColorPaletteList.get(0));
    }

    // inflate options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_bar_pattern_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // set options menu buttons according to connection and power state
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without a binding, or when the service is not connected, the Bluetooth icon shows
        // disabled, the power icon grey and the WiFi item hidden. Otherwise the icons follow the
        // service's static state values.
        if (mConnectionService != null){
            // state 2 = connected
            if (BluetoothConnectionService.getState() == 2){
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_green_24dp);
                // A controller state above 0 counts as powered on, the same test the power menu
                // item uses when choosing between off and on.
                if (BluetoothConnectionService.getControllerState() > 0){
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_green_24dp);
                }
                else{
                    menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_red_24dp);
                }

                // Only show wifi on hardware versions above 4
                if (BluetoothConnectionService.getHardwareVersion() > 4){
                    // wifi state 3 = connected
                    if (BluetoothConnectionService.getWifiState() == 3){
                        // WiFi state 3 means connected, the same test the WiFi menu item uses to
                        // choose between the status dialog and the WiFi screen.
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_green_24dp);
                    }
                    else {
                        menu.findItem(R.id.topmenu_wifi).setIcon(R.drawable.ic_wifi_red_24dp);
                    }
                    // The WiFi item is shown only when connected to hardware version above 4;
                    // every other case hides it.
                    menu.findItem(R.id.topmenu_wifi).setVisible(true);
                }
                else {
                    menu.findItem(R.id.topmenu_wifi).setVisible(false);
                }
            }
            else {
                menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
                menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
                menu.findItem(R.id.topmenu_wifi).setVisible(false);
            }
        }
        else{
            menu.findItem(R.id.topmenu_bluetooth).setIcon(R.drawable.ic_bluetooth_disabled_red_24dp);
            menu.findItem(R.id.topmenu_power).setIcon(R.drawable.ic_power_settings_new_grey_24dp);
            menu.findItem(R.id.topmenu_wifi).setVisible(false);
        }

        // activePresetId is only assigned in onCreate, so on a screen opened without a preset the
        // overwrite item is hidden on every prepare.
        if(activePresetId <= 0){
            MenuItem saveOverwrite = menu.findItem(R.id.topmenu_save_overwrite);
            saveOverwrite.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // handle action bar item clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.topmenu_bluetooth:
                // if already connected as Bluetooth client, bring up dialogue showing connection
                // if Bluetooth disconnected, scan for Bluetooth controllers and attempt to connect
                Log.i(TAG, "topbar Bluetooth Selected");
                // State 2 means connected, as in onPrepareOptionsMenu; in any other state the scan
                // screen opens directly.
                if (BluetoothConnectionService.getState() == 2){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Bluetooth Connection");
                    builder.setMessage("Connected To: " + BluetoothConnectionService.getDeviceName());

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // close dialogue
                            dialogInterface.dismiss();
                        }
                    });

                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // disconnect from service and launch device scan activity
                            mConnectionService.disconnect();
                            // The connection is dropped with disconnect and then close before the
                            // scan screen is opened to pick a controller.
                            mConnectionService.close();

                            Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);

                            // close dialogue
                            dialogInterface.dismiss();
                        }
                    });

                    builder.create().show();
                }
                else {
                    // launch device scan activity
                    Intent intent = new Intent(getBaseContext(), DeviceScanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;
            case R.id.topmenu_power:
                // query bluetooth service for controller state.  if off, turn it on.  If on, turn it off.
                Log.d(TAG, "Topbar: Power Pressed");
                // Toggles based on the service's last known controller state; the icon changes
                // only when the menu is rebuilt, for example on a type 9 event.
                if (BluetoothConnectionService.getControllerState() > 0){
                    UtilityFunctions.setPowerOff(this, mConnectionService, TAG);
                }
                else {
                    UtilityFunctions.setPowerOn(this, mConnectionService, TAG);
                }
                return true;
            case R.id.topmenu_wifi:
                Log.d(TAG, "Topbar: Wifi Pressed");
                if (BluetoothConnectionService.getWifiState() == 3){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("WiFi Connection");
                    // The dialog shows the network name and IP address reported by the service.
                    // Disconnect asks the controller to leave WiFi and opens the WiFi screen.
                    builder.setMessage("Connected to: " + BluetoothConnectionService.getWifiNetwork() + "\nIP Address: " + BluetoothConnectionService.getWifiIpAddress());

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // close dialogue
                            dialogInterface.dismiss();
                        }
                    });

                    builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // disconnect from controller wifi and launch WiFi Activity
                            UtilityFunctions.wifiDisconnect(PatternActivity.this, mConnectionService, TAG);

                            Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);

                            // close dialogue
                            dialogInterface.dismiss();
                        }
                    });

                    builder.create().show();
                }
                else {
                    // launch wifi activity
                    Intent intent = new Intent(getBaseContext(), WiFiActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                return true;
            case R.id.topmenu_help:
                Log.d(TAG, "Topbar: Help Pressed");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("HELP");
                builder.setMessage("Patterns are programs that change the lights over time.  " +
                        "On this page, you can control all of the options for any pattern.\n\n" +
                        "Pattern: this defines the algorithm that the controller will use to " +
                        "control the lights.  Choose from the dropdown list, or use the arrow " +
                        "keys to scroll through available pattern algorithms.\n\n" +

                        "Sliders:  The 3 sliders control brightness, speed and density.  " +
                        "Density will change its function depending on the pattern.  Sometimes it " +
                        "will control how many lights are on at a time, whereas other times it " +
                        "might control the width of a scrolling bar. \n\n" +

                        "Color Palettes:  Color Palettes define which colors will be used and " +
                        "displayed on the lights by the pattern.  A Color Palette consists of 16 " +
                        "colors.  Choose a preset Color Palette from the dropdown, scroll through " +
                        "them using the arrow keys, or press on the colored bar to open the color " +
                        "palette and edit it manually.  You can choose any 16 colors for a Color " +
                        "Palette. \n\n" +

                        "Check Boxes:  Reverse Direction will change the direction of scrolling " +
                        "patterns.  Smooth Gradients takes the 16 colors in the color palette " +
                        "and blends smoothly between them.\n\n" +
                        "Controls that do not perform a function on the selected pattern will be " +
                        "disabled.\n\n" +
                        "To save the current pattern as a preset, use the 'Save as new preset' " +
                        "option in the top menu.");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // close dialogue
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();
                return true;
            case R.id.topmenu_save:
                Log.d(TAG, "Topbar: Save as new preset Pressed");

                // determine next available unused custom preset id
                int newCustomPresetId = UtilityFunctions.findAvailablePresetSlot(2, PatternActivity.this);

                // ensure presets are not all full
                if(newCustomPresetId > 0) {
                    // findAvailablePresetSlot gave a positive slot; zero or less is treated as
                    // every preset slot being taken.
                    Log.d(TAG, "Preset Slot to Use: " + newCustomPresetId);

                    // get current pattern settings
                    int pattern_id = mPatternList.get(patternSpinner.getSelectedItemPosition()).getId();
                    // Spinner positions index the lists directly, so these lookups need a valid
                    // selection in each spinner.
                    String colorPaletteString = mColorPaletteList.get(colorPalletSpinner.getSelectedItemPosition()).getJSONstring();
                    int paletteBlending = 1;
                    if (gradient_checkbox.isChecked()) {
                        paletteBlending = 2;
                    }
                    int directionSwitch = 1;
                    if (direction_checkbox.isChecked()) {
                        directionSwitch = 2;
                    }
                    int brightness = brightnessSeekBar.getProgress();
                    // Same inversion as the speed listener: with a max of 255 and progress 200,
                    // thisDelay is 55.
                    int thisDelay = speedSeekBar.getMax() - speedSeekBar.getProgress();
                    int density = densitySeekBar.getProgress();
                    // Built by string concatenation with the palette string inserted unquoted, so
                    // getJSONstring must return a complete JSON value for the result to parse.
                    String data = "{\"id\":" + pattern_id + ",\"currentPalette\":" + colorPaletteString + ", \"paletteBlending\":" + paletteBlending + ", \"thisDelay\":" + thisDelay + ", \"directionSwitch\":" + directionSwitch + ", \"density\":" + density + ", \"brightness\":" + brightness + "}";

                    // launch SavePresetAsDialog
                    Bundle args = new Bundle();
                    args.putInt("preset_id", newCustomPresetId);
                    // The dialog receives the slot, mode 2 and the settings JSON and handles
                    // naming the preset; nothing is sent to the controller from this method.
                    args.putInt("mode", 2);
                    args.putString("data", data);
                    SavePresetAsDialog dialog = new SavePresetAsDialog();
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "Save Preset As Dialog");
                }
                else{
                    // No slot was free, so only a short toast is shown and no dialog opens.
                    Log.d(TAG, "Presets are all full.  Please delete a preset and try again.");

                    Context context = getApplicationContext();
                    CharSequence text = "Presets are all full.  Please delete a preset and try again.";
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
                return true;
            case R.id.topmenu_save_overwrite:
                Log.d(TAG, "Topbar: Save Preset Pressed");

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Save");
                // presetName comes from the get_preset_data_response handled in onEvent.
                builder1.setMessage("This will overwrite the preset '" + presetName + "'. Are you sure?");

                builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // get current pattern settings
                        int pattern_id = mPatternList.get(patternSpinner.getSelectedItemPosition()).getId();
                        // Same settings collection as the save-as-new branch, taken from the
                        // controls at the moment Yes is pressed.
                        String colorPaletteString = mColorPaletteList.get(colorPalletSpinner.getSelectedItemPosition()).getJSONstring();
                        int paletteBlending = 1;
                        if (gradient_checkbox.isChecked()) {
                            paletteBlending = 2;
                        }
                        int directionSwitch = 1;
                        if (direction_checkbox.isChecked()) {
                            directionSwitch = 2;
                        }
                        int brightness = brightnessSeekBar.getProgress();
                        int thisDelay = speedSeekBar.getMax() - speedSeekBar.getProgress();
                        int density = densitySeekBar.getProgress();
                        String data = "{\"id\":" + pattern_id + ",\"currentPalette\":" + colorPaletteString + ", \"paletteBlending\":" + paletteBlending + ", \"thisDelay\":" + thisDelay + ", \"directionSwitch\":" + directionSwitch + ", \"density\":" + density + ", \"brightness\":" + brightness + "}";

                        // send message to controller to overwrite the preset
                        UtilityFunctions.savePreset(PatternActivity.this, mConnectionService, TAG, activePresetId, presetName, presetDesc, 2, data);
                        // Overwrites slot activePresetId with the saved name and description,
                        // using mode 2 as the save-as-new path does, then asks the controller for
                        // the preset list again.
                        UtilityFunctions.getPresets(PatternActivity.this, mConnectionService, TAG);

                        // close dialogue
                        dialogInterface.dismiss();
                    }
                });

                builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // close dialogue
                        dialogInterface.dismiss();
                    }
                });

                builder1.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // go to home activity when back button pressed
        Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        // super.onBackPressed is not called, so this activity is not finished here; HomeActivity
        // is started instead, with no transition animation.
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Gathers every control's current value and sends them to the controller in one setPattern
     * call. onServiceConnected is its only caller, so the controller matches the screen as soon as
     * the binding is ready.
     */
    private void sendSetPatternMessage(){
        // get selected pattern from spinner
        int pattern_id = mPatternList.get(patternSpinner.getSelectedItemPosition()).getId();

        // get selected color palette from spinner
        String colorPaletteString = mColorPaletteList.get(colorPalletSpinner.getSelectedItemPosition()).getJSONstring();

        // check state of palette gradient checkbox
        int paletteBlending = 1;
        // Same encoding as the checkbox listeners: 2 for checked, 1 for unchecked.
        if (gradient_checkbox.isChecked()){
            paletteBlending = 2;
        }

        // check state of direction checkbox
        int directionSwitch = 1;
        if (direction_checkbox.isChecked()){
            directionSwitch = 2;
        }

        // get state of brightness slider
        int brightness = brightnessSeekBar.getProgress();

        // get state of speed slider
        int thisDelay = speedSeekBar.getMax() - speedSeekBar.getProgress();

        // get state of density slider
        int density = densitySeekBar.getProgress();

        // send message to controller
        UtilityFunctions.setPattern(PatternActivity.this, mConnectionService, TAG, pattern_id, colorPaletteString, paletteBlending, directionSwitch, brightness, thisDelay, density);
    }

    /**
     * Builds the 11 palettes; the order of the add calls fixes spinner positions, and each id
     * equals its position, 0 to 10.
     */
    private void createPaletteObjects() {
        // retrieve last color palette from SharedPreferences
        String customPaletteString = mPreferences.getString("currentPalette", "[\"F906FF\",\"6A04FF\",\"0608FF\",\"006AFF\",\"07E5FF\",\"06FFC0\",\"05FF53\",\"14FF03\",\"A2FF04\",\"FFF80B\",\"FFDC09\",\"FFB301\",\"FF870A\",\"FF5510\",\"FF1907\",\"FF0574\"]");
        // gson expects a JSON array of strings here. Without a stored currentPalette, the custom
        // slot starts with the same 16 colours as the Rainbow palette below. The array needs at
        // least 16 entries, because updateColorPalettePreview reads indexes 0 to 15.
        String[] customPalette = gson.fromJson(customPaletteString, String[].class);

        // Custom color palette - last palette edited by user
        ColorPaletteObj customPalette1 = new ColorPaletteObj(0, "Custom Color Palette", customPalette);
        mColorPaletteList.add(customPalette1);

        // RGBK palette
        String[] RGBK = {"ff0000", "00ff00", "0000ff", "000000",
                "ff0000", "00ff00", "0000ff", "000000",
                "ff0000", "00ff00", "0000ff", "000000",
                "ff0000", "00ff00", "0000ff", "000000"};
        // Each fixed palette lists exactly 16 hex colours without a leading #, which
        // updateColorPalettePreview adds before parsing.
        ColorPaletteObj RGBKpalette = new ColorPaletteObj(1, "RGBK", RGBK);
        mColorPaletteList.add(RGBKpalette);

        // RGBW palette
        String[] RGBW = {"ff0000", "00ff00", "0000ff", "ffffff",
                "ff0000", "00ff00", "0000ff", "ffffff",
                "ff0000", "00ff00", "0000ff", "ffffff",
                "ff0000", "00ff00", "0000ff", "ffffff"};
        ColorPaletteObj RGBWpalette = new ColorPaletteObj(2, "RGBW", RGBW);
        mColorPaletteList.add(RGBWpalette);

        // stripes palette
        String[] stripes = {"000000", "000000", "000000", "ffffff",
                "000000", "000000", "000000", "ffffff",
                "000000", "000000", "000000", "ffffff",
                "000000", "000000", "000000", "ffffff"};
        ColorPaletteObj stripesPalette = new ColorPaletteObj(3, "White Stripes", stripes);
        mColorPaletteList.add(stripesPalette);

        // rainbow palette
        String[] rainbow = {"F906FF", "6A04FF", "0608FF", "006AFF", "07E5FF", "06FFC0", "05FF53", "14FF03", "A2FF04", "FFF80B", "FFDC09", "FFB301", "FF870A", "FF5510", "FF1907", "FF0574"};
        ColorPaletteObj rainbowPalette = new ColorPaletteObj(4, "Rainbow", rainbow);
        mColorPaletteList.add(rainbowPalette);

        // Classic c9 palette
        String[] c9 = {"B80400", "046002", "902C02", "070758",
                "B80400", "046002", "902C02", "070758",
                "B80400", "046002", "902C02", "070758",
                "B80400", "046002", "902C02", "070758"};
        ColorPaletteObj c9palette = new ColorPaletteObj(5, "Classic C9 Colors", c9);
        mColorPaletteList.add(c9palette);

        // Blues palette
        String[] blues = {"0000FF", "0EA0FF", "3C00FF", "00FFEB",
                "0000FF", "0EA0FF", "3C00FF", "00FFEB",
                "0000FF", "0EA0FF", "3C00FF", "00FFEB",
                "0000FF", "0EA0FF", "3C00FF", "00FFEB"};
        ColorPaletteObj bluePalette = new ColorPaletteObj(6, "Blues", blues);
        mColorPaletteList.add(bluePalette);

        // greens palette
        String[] greens = {"00FF00", "CEFE00", "57FF00", "01FF13",
                "00FF00", "CEFE00", "57FF00", "01FF13",
                "00FF00", "CEFE00", "57FF00", "01FF13",
                "00FF00", "CEFE00", "57FF00", "01FF13"};
        ColorPaletteObj greenPalette = new ColorPaletteObj(7, "Greens", greens);
        mColorPaletteList.add(greenPalette);

        // warm colors palette
        String[] warmColors = {"FF0000", "FF9600", "FF0000", "FF3100",
                "FF0000", "FF9600", "FF0000", "FF3100",
                "FF0000", "FF9600", "FF0000", "FF3100",
                "FF0000", "FF9600", "FF0000", "FF3100"};
        ColorPaletteObj warmPalette = new ColorPaletteObj(8, "Warm Colors", warmColors);
        mColorPaletteList.add(warmPalette);

        // jewel tones
        String[] jewelTones = {"FF01B6", "5B00FF", "FF0525", "2100FF",
                "FF01B6", "5B00FF", "FF0525", "2100FF",
                "FF01B6", "5B00FF", "FF0525", "2100FF",
                "FF01B6", "5B00FF", "FF0525", "2100FF"};
        ColorPaletteObj jewelPalette = new ColorPaletteObj(9, "Jewel Tones", jewelTones);
        mColorPaletteList.add(jewelPalette);

        // Canada palette
        String[] canada = {"FF0000", "FF0000", "FF0000", "FF0000",
                "FFFFFF", "FFFFFF", "FFFFFF", "FFFFFF",
                "FF0000", "FF0000", "FF0000", "FF0000",
                "FFFFFF", "FFFFFF", "FFFFFF", "FFFFFF"};
        ColorPaletteObj canadaPalette = new ColorPaletteObj(10, "Canada", canada);
        mColorPaletteList.add(canadaPalette);
    }

    private void createPatternObjects(){
        // retrieve list of patterns from SharedPreferences
        String JSONpatternList = mPreferences.getString("pattern_list", "[{\"desc\":\"\",\"id\":1,\"name\":\"Twinkle\",\"usesDensity\":true,\"usesDirection\":false,\"usesPalette\":true,\"usesSpeed\":true},{\"desc\":\"\",\"id\":2,\"name\":\"Scrolling\",\"usesDensity\":true,\"usesDirection\":true,\"usesPalette\":true,\"usesSpeed\":true},{\"desc\":\"\",\"id\":3,\"name\":\"Noise\",\"usesDensity\":false,\"usesDirection\":false,\"usesPalette\":true,\"usesSpeed\":true},{\"desc\":\"\",\"id\":4,\"name\":\"Comet Tail\",\"usesDensity\":true,\"usesDirection\":true,\"usesPalette\":true,\"usesSpeed\":true},{\"desc\":\"\",\"id\":5,\"name\":\"Confetti\",\"usesDensity\":true,\"usesDirection\":false,\"usesPalette\":true,\"usesSpeed\":true}]");
        // When no pattern_list is stored, a default list of five patterns with ids 1 to 5 in order
        // is used. Each entry carries the usesDensity, usesDirection, usesPalette and usesSpeed
        // flags that greyOutControls reads.
        Log.d(TAG, "JSON mPatternList string = " + JSONpatternList);

        // parse the JSON pattern list
        Type type = new TypeToken<ArrayList<PatternObj>>() {}.getType();
        // Gson needs the TypeToken to know the element type of the generic list. The result
        // replaces mPatternList outright, so an adapter created earlier would keep the old list.
        mPatternList = new Gson().fromJson(JSONpatternList, type);
    }

    /**
     * Paints the 16 swatches from palette entries 0 to 15. Each entry must be six or eight hex
     * digits, since Color.parseColor throws IllegalArgumentException for anything else after the
     * added #. An array shorter than 16 throws ArrayIndexOutOfBoundsException.
     */
    private void updateColorPalettePreview(ColorPaletteObj palette) {
        Log.d(TAG, "updateColorPalettePreview: Called.");
        String[] colors = palette.getColorPalette();

        color_block_1.setBackgroundColor(Color.parseColor("#" + colors[0]));
        color_block_2.setBackgroundColor(Color.parseColor("#" + colors[1]));
        color_block_3.setBackgroundColor(Color.parseColor("#" + colors[2]));
        color_block_4.setBackgroundColor(Color.parseColor("#" + colors[3]));
        color_block_5.setBackgroundColor(Color.parseColor("#" + colors[4]));
        color_block_6.setBackgroundColor(Color.parseColor("#" + colors[5]));
        color_block_7.setBackgroundColor(Color.parseColor("#" + colors[6]));
        color_block_8.setBackgroundColor(Color.parseColor("#" + colors[7]));
        color_block_9.setBackgroundColor(Color.parseColor("#" + colors[8]));
        color_block_10.setBackgroundColor(Color.parseColor("#" + colors[9]));
        color_block_11.setBackgroundColor(Color.parseColor("#" + colors[10]));
        color_block_12.setBackgroundColor(Color.parseColor("#" + colors[11]));
        color_block_13.setBackgroundColor(Color.parseColor("#" + colors[12]));
        color_block_14.setBackgroundColor(Color.parseColor("#" + colors[13]));
        color_block_15.setBackgroundColor(Color.parseColor("#" + colors[14]));
        color_block_16.setBackgroundColor(Color.parseColor("#" + colors[15]));

    }

    /**
     * Defaults when nothing is stored: pattern position 1, brightness 255, speed 150, density 150,
     * and both checkboxes checked. The pattern and seek bar values pass through their listeners,
     * while the checkboxes are set without storing or sending anything.
     */
    private void recallSettingsFromSharedPreference(){
        patternSpinner.setSelection(mPreferences.getInt("pattern_id", 1));
        brightnessSeekBar.setProgress(mPreferences.getInt("brightness", 255));
        speedSeekBar.setProgress(mPreferences.getInt("speed", 150));
        densitySeekBar.setProgress(mPreferences.getInt("density", 150));
        // The preferences hold 1 or 0 from the click listeners; any value above 0, including the
        // default 1, checks the box.
        if (mPreferences.getInt("reverse_direction", 1) > 0){
            direction_checkbox.setChecked(true);
        }
        else{
            direction_checkbox.setChecked(false);
        }
        if (mPreferences.getInt("smooth_gradients", 1) > 0){
            gradient_checkbox.setChecked(true);
        }
        else {
            gradient_checkbox.setChecked(false);
        }
    }

    /**
     * Enables or disables controls from the selected pattern's flags. Brightness and the palette
     * spinner are never touched, and usesPalette only affects the gradient checkbox. Called after
     * each pattern selection and once at the end of onCreate.
     */
    private void greyOutControls(){
        PatternObj pattern = mPatternList.get(patternSpinner.getSelectedItemPosition());
        if (pattern.isUsesDensity()){
            densitySeekBar.setEnabled(true);
        }
        else{
            densitySeekBar.setEnabled(false);
        }
        if (pattern.isUsesDirection()){
            direction_checkbox.setEnabled(true);
        }
        else{
            direction_checkbox.setEnabled(false);
        }
        if (pattern.isUsesPalette()){
            gradient_checkbox.setEnabled(true);
        }
        else{
            gradient_checkbox.setEnabled(false);
        }
        if (pattern.isUsesSpeed()){
            speedSeekBar.setEnabled(true);
        }
        else{
            speedSeekBar.setEnabled(false);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works because the service runs in-process and hands back its LocalBinder.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) iBinder;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            // The whole current screen state is pushed first. If a preset id was given, its data
            // is then requested; the reply, handled in onEvent, overrides the controls and loads
            // the preset.
            sendSetPatternMessage();
            if(activePresetId > 0){
                UtilityFunctions.getPresetData(PatternActivity.this, mConnectionService, TAG, activePresetId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // mConnectionService keeps its last value here; the loss of the service is only
            // logged.
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };
}
