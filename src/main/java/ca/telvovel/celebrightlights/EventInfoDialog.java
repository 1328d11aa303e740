/*
 * Shows a read-only summary of one event occurrence and its parent event. Both are read as
 * Serializable objects from the fragment arguments under "eventOccurrence" and "event". All work
 * happens in onCreateView: it loads the saved preset list from default SharedPreferences as JSON,
 * fills each text view from the two objects, and wires two buttons. The occurrence supplies the
 * start and end times at the top, and the parent event supplies the duration, preset, repeat rule
 * and repeat range. Close only dismisses the dialog, while Edit opens EditEventActivity with the
 * parent event and then dismisses.
 */
package ca.telvovel.celebrightlights;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventInfoDialog extends DialogFragment{

    private static final String TAG = "EventInfoDialog";

    private SharedPreferences mPreferences;

    private EventOccurrenceObj mEventOccurrenceObj;
    private EventObj mEventObj;

    /**
     * Replaced wholesale by the Gson result in onCreateView, so the empty initial list only
     * matters before that runs.
     */
    private ArrayList<PresetMenuObj> mPresetList = new ArrayList<>();

    TextView tvStartTime;
    TextView tvEndTime;
    TextView tvDuration;
    TextView tvPresetName;
    TextView tvRepeatInterval;
    TextView tvRepeatStarted;
    TextView tvRepeatsUntil;

    String durationText;
    String presetNameText;
    String repeatIntervalText;
    String repeatStartedText;
    String repeatsUntilText;

    Button btnClose;
    Button btnEditEvent;

    private View view;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_event_info, container, false);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "preset_list" key falls back to "[]", so the parsed list is empty rather than
        // absent.
        String savedPresetArray = mPreferences.getString("preset_list", "[]");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // PresetMenuObj elements instead of untyped maps.
        Type presetArrayListType = new TypeToken<ArrayList<PresetMenuObj>>(){}.getType();
        mPresetList = new Gson().fromJson(savedPresetArray, presetArrayListType);

        // Both formatters use Locale.US, so month abbreviations stay in English whatever the
        // device language; the double space separates the date from the 24-hour time.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy  HH:mm", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

        // Callers must put both keys into the arguments bundle before showing the dialog, because
        // every view filled below reads from these two objects.
        mEventOccurrenceObj = (EventOccurrenceObj) getArguments().getSerializable("eventOccurrence");

        mEventObj = (EventObj) getArguments().getSerializable("event");

        tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
        tvStartTime.setText(dateTimeFormat.format(new Date(mEventOccurrenceObj.getEvent_start())));

        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
        tvEndTime.setText(dateTimeFormat.format(new Date(mEventOccurrenceObj.getEvent_end())));

        tvDuration = (TextView) view.findViewById(R.id.tvDuration);
        // The int cast applies to the millisecond value before the divisions, giving whole
        // minutes: 5,400,000 ms becomes 90 minutes, shown below as "Duration: 1h 30min".
        int minuteDuration = (int) mEventObj.getEvent_duration()/60/1000;
        durationText = "Duration: " + minuteDuration / 60 + "h " + minuteDuration % 60 + "min";
        tvDuration.setText(durationText);

        tvPresetName = (TextView) view.findViewById(R.id.tvPresetName);
        // Preset ids 0, 61 and 62 get fixed labels without consulting the saved list; any other id
        // is looked up by value in mPresetList.
        if (mEventObj.getPresetId() == 0) {
            presetNameText = "Preset: Random";
            tvPresetName.setText(presetNameText);
        } else if (mEventObj.getPresetId() == 61) {
            presetNameText = "Preset: Preset Group 1";
            tvPresetName.setText(presetNameText);
        } else if (mEventObj.getPresetId() == 62) {
            presetNameText = "Preset: Preset Group 2";
            tvPresetName.setText(presetNameText);
        } else {
            try {
                // The helper turns the preset id into a list position; any exception from that
                // lookup or from get, such as an index outside the list, falls through to the
                // "Preset Deleted" label.
                PresetMenuObj preset = mPresetList.get(UtilityFunctions.findIndexOfPresetInArray(mPresetList, mEventObj.getPresetId()));
                presetNameText = "Preset: " + preset.getName();
                tvPresetName.setText(presetNameText);
            } catch (Exception e) {
                presetNameText = "Preset Deleted";
                tvPresetName.setText(presetNameText);
            }
        }

        tvRepeatInterval = (TextView) view.findViewById(R.id.tvRepeatInterval);
        // Repeat code 0 means no repetition, and codes 1 to 4 pick day, week, month or year. Any
        // other code leaves the text ending in "Repeats every N " with no unit. For example,
        // repeat 2 with interval 3 gives "Repeats every 3 week(s)".
        if (mEventObj.getRepeat() == 0){
            repeatIntervalText = "Does Not Repeat";
        }
        else {
            repeatIntervalText = "Repeats every " + mEventObj.getInterval() + " ";
            if (mEventObj.getRepeat() == 1){
                repeatIntervalText += "day(s)";
            } else if (mEventObj.getRepeat() == 2){
                repeatIntervalText += "week(s)";
            } else if (mEventObj.getRepeat() == 3){
                repeatIntervalText += "month(s)";
            } else if (mEventObj.getRepeat() == 4){
                repeatIntervalText += "year(s)";
            }
        }
        tvRepeatInterval.setText(repeatIntervalText);

        tvRepeatStarted = (TextView) view.findViewById(R.id.tvRepeatStarted);
        // Non-repeating events blank this line and the "Repeats Until" line rather than hiding the
        // views.
        if (mEventObj.getRepeat() == 0){
            repeatStartedText = "";
            tvRepeatStarted.setText(repeatStartedText);
        }
        else {
            // Uses the parent event's start, date only, so it shows when the series began rather
            // than when this occurrence starts.
            repeatStartedText = "Started: " + dateFormat.format(new Date(mEventObj.getEvent_start()));
            tvRepeatStarted.setText(repeatStartedText);
        }

        tvRepeatsUntil = (TextView) view.findViewById(R.id.tvRepeatsUntil);
        if (mEventObj.getRepeat() == 0){
            repeatsUntilText = "";
            tvRepeatsUntil.setText(repeatsUntilText);
        }
        else {
            // repeat_until is read as epoch milliseconds like the other timestamps.
            repeatsUntilText = "Repeats Until: " + dateFormat.format(new Date(mEventObj.getRepeat_until()));
            tvRepeatsUntil.setText(repeatsUntilText);
        }

        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: closing dialog");
                getDialog().dismiss();
            }
        });

        btnEditEvent = (Button) view.findViewById(R.id.btnEditEvent);
        btnEditEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Edit Event selected");
                Intent intent = new Intent(getActivity(), EditEventActivity.class);
                // Passes the parent event, not the occurrence, so the editor works on the whole
                // series; the dialog is dismissed only after the activity is started.
                intent.putExtra("event", mEventObj);
                startActivity(intent);
                getDialog().dismiss();
            }
        });

        return view;
    }

}
