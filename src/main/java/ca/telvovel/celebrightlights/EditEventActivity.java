/*
 * Shows a form for creating or editing a scheduled event. It turns the user's choices into a JSON
 * string and passes that string to UtilityFunctions.addEvent or editEvent, together with a bound
 * BluetoothConnectionService. onCreate loads the saved preset list, binds the service and wires
 * the views and listeners. When the launching intent carries an "event" extra, onCreate also fills
 * the form from that EventObj. The start date and start time are held separately in seconds; the
 * picker listeners update them, and updateEndTimeTv combines them with the duration pickers to
 * show the end time. The OK handler validates the form, builds the JSON and returns to
 * ScheduleActivity.
 */
package ca.telvovel.celebrightlights;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EditEventActivity extends AppCompatActivity {
    private static final String TAG = "EditEventActivity";

    /**
     * Local midnight of the chosen start date in Unix seconds, obtained by parsing tvStartDate as
     * MM/dd/yyyy. Adding event_start_time to it gives the event start.
     */
    private long event_start_date;
    /**
     * Seconds since midnight for the chosen start time, e.g. 18:30 gives 18*3600 + 30*60 = 66600.
     * It is not tied to a date; only its sum with event_start_date is an instant.
     */
    private long event_start_time;
    /**
     * Repeat end date in Unix seconds, or 0 when the event does not repeat. Only the OK handler
     * writes it.
     */
    private long event_repeat_end_date;

    /**
     * Id of the preset chosen in spinnerPreset, not its list position; it is sent as "preset" in
     * the JSON. It stays 0 until the spinner reports a selection.
     */
    private int selected_preset;

    private TextView tvStartDate, tvStartTime, tvEndDate, endTimeTv, tvTitle;
    private CheckBox cbRepeats;
    private Spinner spinnerRepeat, spinnerPreset;
    private DatePickerDialog.OnDateSetListener mStartDateSetListener, mEndDateSetListener;
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener;
    private ConstraintLayout layoutRepeats;
    private NumberPicker hoursNumberPicker, minutesNumberPicker, intervalNumberPicker;
    private Button btnCancel, btnOk;

    private String mPresetListSerialized;
    private ArrayList<PresetMenuObj> mPresetList = new ArrayList<>();
    private PresetSpinnerAdapter mPresetSpinnerAdapter;
    private SharedPreferences.Editor mPreferencesEditor;
    private SharedPreferences mPreferences;

    private EventObj activeEvent;
    private EditText eventNameEditText;
    /**
     * True only when the activity is launched with an "event" extra. In that case activeEvent is
     * set, the JSON gets an "id" key, and editEvent is called instead of addEvent.
     */
    private boolean isEditEvent = false;
    private int activeEventId = 0;

    /**
     * Assigned asynchronously by serviceConnection once the bind completes and null before that.
     * Whatever value it holds at OK time is passed to UtilityFunctions.
     */
    BluetoothConnectionService mConnectionService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "[]" default makes a missing key parse to an empty list, so the fixed entries below
        // can still be appended.
        mPresetListSerialized = mPreferences.getString("preset_list", "[]");
        Log.d(TAG, "JSON mPresetList string = " + mPresetListSerialized);

        // Gson needs the full generic type through a TypeToken, because the list's element type is
        // erased at runtime; without it the elements would not be built as PresetMenuObj.
        Type listType = new TypeToken<ArrayList<PresetMenuObj>>(){}.getType();
        mPresetList = new Gson().fromJson(mPresetListSerialized,listType);

        //Add Random Preset and Preset Groups onto Preset List
        mPresetList.add(new PresetMenuObj(0, "Random Preset", "", 0));
        // These entries are appended after the stored presets, so their spinner positions come
        // after the saved ones. Choosing one sets selected_preset to 0, 61 or 62.
        mPresetList.add(new PresetMenuObj(61, "Preset Group 1", "", 0));
        mPresetList.add(new PresetMenuObj(62, "Preset Group 2", "", 0));

        Intent bluetoothConnectionServiceIntent = new Intent(this, BluetoothConnectionService.class);
        // Binding is asynchronous: mConnectionService stays null until onServiceConnected runs.
        // BIND_AUTO_CREATE creates the service if it is not running. The binding is released in
        // onDestroy.
        bindService(bluetoothConnectionServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        Intent callingIntent = getIntent();

        // The presence of this extra alone decides between edit mode and add mode for the rest of
        // the activity.
        if (callingIntent.hasExtra("event"))
        {
            Log.d(TAG, "onCreate: Incoming intent has bundle attached.  Event Found.  So this is an Edit Event instance.");
            isEditEvent=true;

            activeEvent = (EventObj) callingIntent.getSerializableExtra("event");
        }



        hoursNumberPicker = findViewById(R.id.hoursNumberPicker);
        minutesNumberPicker = findViewById(R.id.minutesNumberPicker);
        intervalNumberPicker = findViewById(R.id.intervalNumberPicker);

        hoursNumberPicker.setMinValue(0);
        // The hour range 0 to 167, combined with minutes 0 to 59, caps the duration at 167*3600 +
        // 59*60 = 604740 seconds.
        hoursNumberPicker.setMaxValue(167);

        minutesNumberPicker.setMinValue(0);
        minutesNumberPicker.setMaxValue(59);

        // The interval starts at 1, so the repeat-versus-duration checks in the OK handler never
        // multiply by zero.
        intervalNumberPicker.setMinValue(1);
        intervalNumberPicker.setMaxValue(365);

        layoutRepeats = findViewById(R.id.layoutRepeats);

        tvStartDate = findViewById(R.id.tvStartDate);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndDate = findViewById(R.id.tvEndDate);
        endTimeTv = findViewById(R.id.endTimeTv);

        tvTitle = findViewById(R.id.textView6);
        cbRepeats =  findViewById(R.id.cbRepeats);
        spinnerRepeat =  findViewById(R.id.spinnerRepeat);
        spinnerPreset = findViewById(R.id.spinnerPreset);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        eventNameEditText = findViewById(R.id.eventNameEditText);

        // The spinner positions match the indices in mPresetList. Edit mode relies on this when it
        // turns a preset id back into a selection.
        mPresetSpinnerAdapter = new PresetSpinnerAdapter(this, mPresetList);
        spinnerPreset.setAdapter(mPresetSpinnerAdapter);
        spinnerPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PresetMenuObj selectedItem = (PresetMenuObj) parent.getItemAtPosition(position);
                String selectionName = selectedItem.getName();

                Log.d(TAG, "Pattern Spinner: selected item " + position + " = " + selectionName);
                // Storing the id rather than the position keeps the JSON tied to the preset,
                // including the appended entries.
                selected_preset = selectedItem.getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A click only shows or hides the repeat options. The repeat values themselves are read
        // when OK is pressed.
        cbRepeats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViewableOptions();
            }
        });

        // Changing the repeat type only re-runs the visibility update. The repeat code is derived
        // from the spinner position in the OK handler.
        spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "spinnerRepeat: item selected is " + position);
                updateViewableOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        hoursNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "onValueChange: hours changed to " + oldVal);
                // Each picker change recomputes the end-time label from the current start fields
                // and both duration pickers.
                updateEndTimeTv();
            }
        });

        minutesNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "onValueChange: minutes changed to " + oldVal);
                updateEndTimeTv();
            }
        });


        tvStartDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Calendar cal = Calendar.getInstance();
                int year,month,day;
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);

                try {
                    // Recovers the date that the date listener wrote as month/day/year. The month
                    // is reduced by 1 because DatePickerDialog takes zero-based months; text with
                    // parts 3, 9 and a year opens on month index 2, day 9.
                    if (!tvStartDate.getText().equals("")){
                        String dateFromTextView = (String) tvStartDate.getText();
                        List<String> DateList = Arrays.asList(dateFromTextView.split("/"));
                        month = Integer.parseInt(DateList.get(0)) - 1;
                        day = Integer.parseInt(DateList.get(1));
                        year = Integer.parseInt(DateList.get(2));
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "onClick: Exception: " + ex);
                }

                DatePickerDialog dialog = new DatePickerDialog(
                        EditEventActivity.this,
                        android.R.style.Theme_Holo_Dialog_MinWidth,
                        mStartDateSetListener,
                        year, month, day);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The minimum is 100000 ms before now, so today stays selectable while earlier
                // days are blocked. The maximum is a fixed upper bound.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 100000);
                dialog.getDatePicker().setMaxDate(2145916800000L);
                dialog.show();
            }
        });

        tvStartTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The dialog opens at 18:00 when no start time has been chosen yet.
                int hour = 18;
                int minute = 0;

                try {
                    if (!tvStartTime.getText().equals("")){
                        String timeFromTextView = (String) tvStartTime.getText();
                        List<String> timeParts = Arrays.asList(timeFromTextView.split(":"));
                        hour = Integer.parseInt(timeParts.get(0));
                        // The time listener writes the text as H:mm in 24-hour form, so splitting
                        // on ':' recovers it. The dialog itself displays a 12-hour clock because
                        // its last argument is false.
                        minute = Integer.parseInt(timeParts.get(1));
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "onClick: Exception: " + ex);
                }

                TimePickerDialog dialog = new TimePickerDialog(
                        EditEventActivity.this,
                        android.R.style.Theme_Holo_Dialog_MinWidth,
                        mStartTimeSetListener,
                        hour, minute, false);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // Works like the start-date picker, but reports to mEndDateSetListener, which only sets
        // the text.
        tvEndDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Calendar cal = Calendar.getInstance();
                int year,month,day;
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);

                try {
                    if (!tvEndDate.getText().equals("")){
                        String dateFromTextView = (String) tvEndDate.getText();
                        List<String> DateList = Arrays.asList(dateFromTextView.split("/"));
                        month = Integer.parseInt(DateList.get(0)) - 1;
                        day = Integer.parseInt(DateList.get(1));
                        year = Integer.parseInt(DateList.get(2));
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "onClick: Exception: " + ex);
                }

                DatePickerDialog dialog = new DatePickerDialog(
                        EditEventActivity.this,
                        android.R.style.Theme_Holo_Dialog_MinWidth,
                        mEndDateSetListener,
                        year, month, day);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 100000);
                dialog.getDatePicker().setMaxDate(2145916800000L);
                dialog.show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ScheduleActivity with no transition animation. No event is sent.
                Intent returnIntent = new Intent(getBaseContext(), ScheduleActivity.class);
                startActivity(returnIntent);
                overridePendingTransition(0,0);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The date is parsed from the text at OK time rather than read from
                    // event_start_date. An empty or unparsable date is therefore caught here, and
                    // the handler stops after a toast.
                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date date = df.parse(tvStartDate.getText().toString());
                    event_start_date = date.getTime() / 1000L;
                } catch (ParseException ex) {
                    Log.d(TAG, "onClick: Unable to parse Start Date String to Unix Time");
                    Toast.makeText(getApplicationContext(), "Please select a valid start date.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Start instant in Unix seconds, e.g. a midnight value D plus an 18:30 start gives
                // D + 66600.
                long event_start = event_start_date + event_start_time;
                int event_repeat, event_interval=0, event_duration;

                // Duration in seconds, e.g. 2 h 15 min gives 7200 + 900 = 8100.
                event_duration = hoursNumberPicker.getValue() * 3600 + minutesNumberPicker.getValue() * 60;
                // The pickers move in whole minutes, so a value below 60 can only mean zero
                // duration.
                if (event_duration < 60) {
                    Log.d(TAG, "onClick: Duration of event must be greater than zero");
                    Toast.makeText(getApplicationContext(), "Duration of event must be greater than zero.  Please check and try again.", Toast.LENGTH_SHORT).show();
                    return;
                }

                event_repeat=0;

                // Spinner positions 0 to 3 map to repeat codes 1 to 4. Any other position, or an
                // unchecked box, gives code 0.
                if ( cbRepeats.isChecked()) {
                    if (spinnerRepeat.getSelectedItemPosition() == 0) {
                        Log.d(TAG, "spinnerRepeat:  selected position is 0 - Daily");
                        event_repeat = 1;
                    }
                    else if (spinnerRepeat.getSelectedItemPosition() == 1) {
                        Log.d(TAG, "spinnerRepeat:  selected position is 1 - Weekly");
                        event_repeat = 2;
                    }
                    else if (spinnerRepeat.getSelectedItemPosition() == 2) {
                        Log.d(TAG, "spinnerRepeat:  selected position is 2 - Monthly");
                        event_repeat = 3;
                    }
                    else if (spinnerRepeat.getSelectedItemPosition() == 3) {
                        Log.d(TAG, "spinnerRepeat:  selected position is 3 - Yearly");
                        event_repeat = 4;
                    }
                    else {
                        Log.d(TAG, "spinnerRepeat:  selected position is " + spinnerRepeat.getSelectedItemPosition() + " setting to 0 - No Repeat");
                        event_repeat = 0;
                    }

                    // The interval is read only for repeating events; otherwise it stays 0 in the
                    // JSON.
                    event_interval = intervalNumberPicker.getValue();

                    // An end date is required only when the event repeats. If it cannot be parsed,
                    // the handler stops before anything is sent.
                    try {
                        DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        Date date = df.parse(tvEndDate.getText().toString());
                        event_repeat_end_date = date.getTime() / 1000L;
                    } catch (ParseException ex) {
                        Log.d(TAG, "onClick: Unable to parse End Date String to Unix Time");
                        Toast.makeText(getApplicationContext(), "Please select a valid end date.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                else {
                    Log.d(TAG, "repeats is unchecked, setting to 0 -No Repeat ");
                    event_repeat=0;
                    event_repeat_end_date=0L;
                }

                String originalString = eventNameEditText.getText().toString();
                // The name is cut to at most 30 characters before escaping, so the escaped JSON
                // value can be longer than 30.
                String eventName = originalString.substring(0, Math.min(originalString.length(), 30));

                // Escape backslashes and double quotes so the name stays a valid JSON string.
                String escapedString = eventName.replace("\\", "\\\\").replace("\"", "\\\"");

                // For daily repeats the duration may not exceed the interval in days. With
                // interval 1, a duration of 24 h 0 min (86400 s) passes and 24 h 1 min fails.
                if (event_repeat ==1 && event_duration > 86400 * event_interval) {
                    Log.d(TAG, "onClick: Duration of event must be shorter than repetition interval");
                    Toast.makeText(getApplicationContext(), "Duration of event must be shorter than the repetition interval.  Please check and try again.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Applies the same check to weekly repeats, with 7 days per interval step. Monthly
                // and yearly repeats have no such check.
                if (event_repeat ==2 && event_duration > 86400 * 7 * event_interval) {
                    Log.d(TAG, "onClick: Duration of event must be shorter than repetition interval");
                    Toast.makeText(getApplicationContext(), "Duration of event must be shorter than the repetition interval.  Please check and try again.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Builds the keys in this order: preset, then id only in edit mode, then start,
                // duration, repeat, interval, end and name. Numbers are written unquoted and the
                // escaped name is quoted, e.g. {"preset":61, "start":..., "name":"..."}.
                String jsonString = "{\"preset\":" + selected_preset;
                if (isEditEvent) {
                    jsonString += ", \"id\":";
                    jsonString += activeEvent.getEventId();
                }
                    jsonString += ", \"start\":";
                    jsonString += event_start;
                    jsonString += ", \"duration\":";
                    jsonString += event_duration;
                    jsonString += ", \"repeat\":";
                    jsonString += event_repeat;
                    jsonString += ", \"interval\":";
                    jsonString += event_interval;
                    jsonString += ", \"end\":";
                    jsonString += event_repeat_end_date;
                    jsonString += ", \"name\":\"";
                    jsonString += escapedString;
                    jsonString += "\"}";

                if (isEditEvent) {
                    UtilityFunctions.editEvent(EditEventActivity.this, mConnectionService, TAG, jsonString);
                } else {
                    UtilityFunctions.addEvent(EditEventActivity.this, mConnectionService, TAG, jsonString);
                }

                // Returns to ScheduleActivity right after the request is handed to
                // UtilityFunctions.
                Intent returnIntent = new Intent(getBaseContext(), ScheduleActivity.class);
                startActivity(returnIntent);
            }
        });

        // These listeners are fields, and the click handlers read them only when clicked.
        // Assigning them here in onCreate, before any dialog can open, is therefore enough.
        mStartDateSetListener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth){
                // month is zer0 indexed in java, so +1 to add one.
                month = month + 1;

                try {
                    // The date is written without zero padding. MM/dd/yyyy still parses it,
                    // because SimpleDateFormat accepts fewer digits for numeric fields when
                    // parsing.
                    String date = month + "/" + dayOfMonth + "/" + year;
                    tvStartDate.setText(date);

                    String dateStr = tvStartDate.getText().toString();
                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date startDate = df.parse(dateStr);
                    // Parsing uses the default time zone, so the result is local midnight in
                    // seconds. updateEndTimeTv relies on this value.
                    event_start_date = startDate.getTime() / 1000L;

                    updateEndTimeTv();
                } catch (Exception ex) {
                    Log.e(TAG, "onDateSet: Exception:", ex);
                }
            }
        };

        mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, 7:05 pm arrives as hourOfDay 19 and gives 19*3600 + 5*60 = 68700.
                event_start_time = hourOfDay * 3600 + minute * 60;
                String time = hourOfDay + ":" + String.format("%02d", minute);
                tvStartTime.setText(time);

                updateEndTimeTv();
            }
        };


        mEndDateSetListener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth){
                // month is zer0 indexed in java, so +1 to add one.
                month = month + 1;

                String date = month + "/" + dayOfMonth + "/" + year;
                // Only the text is set. event_repeat_end_date is computed from this text when OK
                // is pressed.
                tvEndDate.setText(date);
            }
        };


        if (isEditEvent) {

            tvTitle.setText("Edit Event");

            eventNameEditText.setText(activeEvent.getName());

            Calendar startDateCalendarFormatted = Calendar.getInstance();
            // The stored start is treated as milliseconds here.
            startDateCalendarFormatted.setTimeInMillis(activeEvent.getEvent_start());
            // Adds 1 because Calendar.MONTH is zero-based, reproducing the format the date
            // listener writes.
            String date = startDateCalendarFormatted.get(Calendar.MONTH)+1 + "/" + startDateCalendarFormatted.get(Calendar.DATE) + "/" + startDateCalendarFormatted.get(Calendar.YEAR);
            tvStartDate.setText(date);

            try {
                // Re-parses the displayed text so that event_start_date is derived exactly as in
                // mStartDateSetListener: local midnight in seconds.
                String dateStr = tvStartDate.getText().toString();
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Date convertedDate = df.parse(dateStr);
                event_start_date = convertedDate.getTime() / 1000L;
            } catch (ParseException ex) {
                Log.e(TAG, "onCreate: ", ex);
            }

            Calendar startTimeCalendarFormatted = Calendar.getInstance();
            startTimeCalendarFormatted.setTimeInMillis(activeEvent.getEvent_start());
            String time = startTimeCalendarFormatted.get(Calendar.HOUR_OF_DAY) + ":" +
                    String.format(Locale.US, "%02d", startTimeCalendarFormatted.get(Calendar.MINUTE));
            tvStartTime.setText(time);
            // Seconds since midnight of the stored start. Together with event_start_date it
            // restores the original start to the minute; any seconds are dropped.
            event_start_time = startTimeCalendarFormatted.get(Calendar.HOUR_OF_DAY) * 3600 + startTimeCalendarFormatted.get(Calendar.MINUTE) * 60;

            // The stored duration is treated as milliseconds, e.g. 8100000 ms is 135 min, giving 2
            // hours and 15 minutes.
            int hours = (int)(activeEvent.getEvent_duration() / 60 / 1000) / 60;
            int minutes = (int)(activeEvent.getEvent_duration() / 60 / 1000) % 60;
            hoursNumberPicker.setValue(hours);
            minutesNumberPicker.setValue(minutes);
            // Called explicitly once both pickers hold the stored duration, so the end-time label
            // matches the loaded event.
            updateEndTimeTv();

            try {
                // Maps the stored preset id to a spinner index. If the lookup throws, the spinner
                // keeps its default selection.
                int index = UtilityFunctions.findIndexOfPresetInArray(mPresetList, activeEvent.getPresetId());
                spinnerPreset.setSelection(index);
            } catch (Exception ex) {
                Log.d(TAG, "onCreate: Exception: " + ex);
            }


            if (activeEvent.getRepeat() > 0) {
                // setChecked does not fire the click listener, so updateViewableOptions is called
                // directly to reveal the repeat options.
                cbRepeats.setChecked(true);
                updateViewableOptions();

                intervalNumberPicker.setValue(activeEvent.getInterval());

                // Repeat codes 1 to 4 map back to spinner positions 0 to 3, the inverse of the
                // mapping in the OK handler.
                if (activeEvent.getRepeat() > 0 && activeEvent.getRepeat() < 5)
                    spinnerRepeat.setSelection(activeEvent.getRepeat() - 1);

                Calendar endDateCalendarFormatted = Calendar.getInstance();
                // The stored repeat end is treated as milliseconds. It only fills the end-date
                // text, which the OK handler parses again.
                endDateCalendarFormatted.setTimeInMillis(activeEvent.getRepeat_until());
                String endDate = endDateCalendarFormatted.get(Calendar.MONTH)+1 + "/" + endDateCalendarFormatted.get(Calendar.DATE) + "/" + endDateCalendarFormatted.get(Calendar.YEAR);
                tvEndDate.setText(endDate);
            }
        }
    }

    private void updateViewableOptions() {
        // GONE also removes the repeat options from the layout, not just from view.
        layoutRepeats.setVisibility(cbRepeats.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void updateEndTimeTv() {
        // The label is cleared while either start field is still empty.
        if (tvStartDate.getText() == "" || tvStartTime.getText() == "") {
            endTimeTv.setText("");
        } else {
            Log.d(TAG, "updateEndTimeTv: event_start_date= " + event_start_date);
            Log.d(TAG, "updateEndTimeTv: event_start_time= " + event_start_time);
            // The sum is in seconds; multiplying by 1000 gives the milliseconds that Calendar
            // expects.
            long startime = ((event_start_date + event_start_time) * 1000);
            Log.d(TAG, "updateEndTimeTv: startime= " + startime);
            Calendar start_date = Calendar.getInstance();
            start_date.setTimeInMillis(startime);

            Calendar end_time = Calendar.getInstance();
            end_time.setTimeInMillis(startime);

            int duration = hoursNumberPicker.getValue() * 3600 + minutesNumberPicker.getValue() * 60;

            Log.d(TAG, "updateEndTimeTv: duration = " + duration);

            // Calendar.add rolls over into later days, e.g. a 22:00 start plus 8100 s ends at
            // 00:15 the next day.
            end_time.add(Calendar.SECOND, duration);

            Log.d(TAG, "updateEndTimeTv: end_time= " + end_time.get(Calendar.MILLISECOND));

            String endsAt = "Ends at " + end_time.get(Calendar.HOUR_OF_DAY) + ":" +
                    String.format(Locale.US, "%02d", end_time.get(Calendar.MINUTE));

            // In that example the day difference is 1, so the label reads "Ends at 0:15 +1
            // day(s)".
            int calendarDateDifference = (int)calendarDaysBetween(start_date, end_time);
            if (calendarDateDifference > 0)
                endsAt += " +" + calendarDateDifference + " day(s)";


            endTimeTv.setText(endsAt);
        }
    }

    /**
     * Counts calendar days between two instants. Each instant is copied into a fresh Calendar in
     * its own zone, so the callers' calendars are left untouched; the time of day is zeroed and
     * the absolute difference is truncated to whole days. 23:00 and 01:00 the next day give 1;
     * 01:00 and 23:00 on the same day give 0.
     */
    public static long calendarDaysBetween(Calendar c1, Calendar c2) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(c1.getTimeZone());
        cal.setTimeInMillis(c1.getTimeInMillis());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeZone(c2.getTimeZone());
        cal2.setTimeInMillis(c2.getTimeInMillis());

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        return TimeUnit.MILLISECONDS.toDays(Math.abs(cal2.getTimeInMillis()-cal.getTimeInMillis()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    /**
     * Connecting stores the service reference. Disconnecting only logs, so mConnectionService
     * keeps its last value.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only if the service returns its own LocalBinder, as a bound service
            // in the same process does.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) iBinder;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };
}
