/*
 * Robolectric tests for the schedule calendar, its day list, the event info dialog and the event
 * editor, driven against the controller from AppTest. Before each test the default time zone is
 * shifted and reference dates are built from today's real date. seed stores two presets and one
 * repeating event by feeding raw commands to the controller, then connects. Tests click calendar
 * cells, list rows and dialog buttons, and follow the activities each screen starts. They check
 * the calendar's dots, the rows' text and the add, edit and delete commands that reach the
 * controller. restoreZone puts the default zone back after every test.
 */
package ca.telvovel.celebrightlights;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app reads the real clock, so every date here is taken from today and the tests pass on any
 * day. Each test runs in a time zone picked from the UTC hour (UTC-12 before 10:00 UTC, UTC+14 from
 * then): the local date is never the UTC date and local midnight is at least two hours away.
 */
public class ScheduleActivityTest extends AppTest {

    /**
     * The JVM default zone before the test, kept so restoreZone can reset it; otherwise the
     * shifted zone would stay set for later tests.
     */
    private TimeZone realZone;
    // today 10:00, next month's repeat of it, and the midnight a year on that repeats end
    private Calendar today;
    private Calendar next;
    private Calendar until;
    /**
     * Formats dates the way the info dialog shows them. pickZone sets its zone to the shifted
     * default so the expected strings match the screen's.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    @Before
    public void pickZone() {
        realZone = TimeZone.getDefault();
        // The framework's clock (its date pickers' "now") is Robolectric's: set it to the real one the app reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Worked case: at 09:00 UTC the zone becomes Etc/GMT+12, which is UTC-12, so local time is
        // 21:00 the day before. At 15:00 UTC it becomes Etc/GMT-14, UTC+14, so local time is 05:00
        // the next day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour < 10 ? "Etc/GMT+12" : "Etc/GMT-14"));
        // as Android's TimeZone.setDefault does, so the framework's date pickers take the zone too
        android.icu.util.TimeZone.setICUDefault(null);
        day.setTimeZone(TimeZone.getDefault());
        // Local 10:00 on the local date, the seeded event's start. Seconds and milliseconds are
        // cleared so secs(today) is exact.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        next = (Calendar) today.clone();
        // Calendar.add clamps the day when next month is shorter, so for example Jan 31 becomes
        // the last day of February. The test therefore always finds the cell.
        next.add(Calendar.MONTH, 1);
        until = (Calendar) today.clone();
        until.add(Calendar.YEAR, 1);
        // Minutes, seconds and milliseconds are already zero from today, so clearing the hour
        // alone gives midnight a year on.
        until.set(Calendar.HOUR_OF_DAY, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(realZone);
        // Clears the ICU default again so the framework's pickers drop the shifted zone along with
        // the JVM default.
        android.icu.util.TimeZone.setICUDefault(null);
    }

    private void send(String command, Object data) throws JSONException {
        // Feeds a command straight into the controller, without going through the app's service. M
        // holds the command name, P a fixed 1234 and data the payload.
        controller.process(new JSONObject().put("M", command).put("P", 1234).put("data", data).toString());
    }

    /** The controller holds presets 2 and 3 "Sunset" and event 1 "Porch": today 10:00 for 1h30, preset 3, monthly for a year. */
    private void seed() throws JSONException {
        // All three commands reach the controller before connect() is called. The event lasts 5400
        // s, which is 1h30, and it ends at secs(until).
        send("save_preset", new JSONObject("{\"id\":2,\"preset_name\":\"Dawn\",\"preset_description\":\"\",\"mode\":1}"));
        send("save_preset", new JSONObject("{\"id\":3,\"preset_name\":\"Sunset\",\"preset_description\":\"\",\"mode\":1}"));
        send("add_event", new JSONObject().put("preset", 3).put("start", secs(today)).put("duration", 5400)
                .put("repeat", 3).put("interval", 1).put("end", secs(until)).put("name", "Porch"));
        connect();
    }

    private static long secs(Calendar c) {
        // Epoch seconds, the unit of the event's start and end fields. Integer division drops
        // milliseconds, which are zero for today, next and until.
        return c.getTimeInMillis() / 1000;
    }

    private static CalendarDay day(Calendar c) {
        // CalendarDay.from takes a 1-based month, so Calendar's 0-based MONTH gets 1 added. Day
        // cells are tagged with such a value, which cell() looks up.
        return CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static TextView cell(MaterialCalendarView calendar, Calendar c) {
        return calendar.findViewWithTag(day(c));
    }

    /** The days of the shown month whose cell has a dot. */
    private static Set<CalendarDay> dots(MaterialCalendarView calendar) {
        // Children 0 and 1 of the calendar view are skipped; each later child is read as a row of
        // day cells tagged with their CalendarDay. A cell counts when its text is Spanned and
        // carries at least one DotSpan.
        Set<CalendarDay> days = new HashSet<>();
        for (int r = 2; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (cell.getText() instanceof Spanned
                        && ((Spanned) cell.getText()).getSpans(0, cell.length(), DotSpan.class).length > 0) {
                    days.add((CalendarDay) cell.getTag());
                }
            }
        }
        return days;
    }

    /**
     * Clicks the third view inside the calendar's first child, which in these tests moves the
     * shown month one forward.
     */
    private static void nextMonth(MaterialCalendarView calendar) {
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Row i of the day's list, made by the screen's own adapter. */
    private static View row(ScheduleActivity activity, int i) {
        // Asks the adapter for a new view with no recycled one, so a row can be read without
        // layout. The index is the adapter position.
        ListView list = activity.findViewById(R.id.eventsListView);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Opens the picker by clicking the label, then sets the date on the latest dialog; its month
     * is 0-based like Calendar's. It confirms the date and idles so the screen's callback has run.
     */
    private static void pickDate(View label, Calendar c) {
        label.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sets the duration pickers directly; 1 and 30 give 5400 seconds in the sent event.
     */
    private static void setDuration(EditEventActivity editor, int hours, int minutes) {
        ((NumberPicker) editor.findViewById(R.id.hoursNumberPicker)).setValue(hours);
        ((NumberPicker) editor.findViewById(R.id.minutesNumberPicker)).setValue(minutes);
    }

    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
        // Takes the intent that from started last and checks its class. It then starts that class
        // with the same intent so its extras arrive. Each started intent can be followed once.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    @Test
    public void calendarOpensOnTodaysMonthWithDotsThatMoveWithTheMonth() throws Exception {
        seed();
        ScheduleActivity schedule = start(ScheduleActivity.class);
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendarView);

        // The screen opens with today's cell selected. The monthly event dots only today this
        // month and only its repeat next month.
        assertTrue(cell(calendar, today).isSelected());
        assertEquals(Set.of(day(today)), dots(calendar));

        nextMonth(calendar);
        assertNotNull(cell(calendar, next));
        assertEquals(Set.of(day(next)), dots(calendar));
    }

    @Test
    public void tappingADayListsItsEventsAndOneOpensItsInfo() throws Exception {
        seed();
        ScheduleActivity schedule = start(ScheduleActivity.class);
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendarView);
        nextMonth(calendar);
        // Next month's repeat lists the one event, from 10:00 to 11:30, which is 5400 seconds
        // later.
        cell(calendar, next).performClick();

        ListView list = schedule.findViewById(R.id.eventsListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(schedule, 0);
        assertEquals("Porch", text(row, R.id.name));
        assertEquals("10:00", text(row, R.id.time_on));
        assertEquals("11:30", text(row, R.id.time_off));

        list.performItemClick(row, 0, 0);
        idle();
        // The info dialog is found by its fragment tag. Its start and end are for the occurrence
        // tapped (next). Started shows the first occurrence (today), and Repeats Until shows
        // until's date.
        View info = ((DialogFragment) schedule.getFragmentManager().findFragmentByTag("Event Info Dialog")).getView();
        assertEquals(day.format(next.getTime()) + "  10:00", text(info, R.id.tvStartTime));
        assertEquals(day.format(next.getTime()) + "  11:30", text(info, R.id.tvEndTime));
        assertEquals("Duration: 1h 30min", text(info, R.id.tvDuration));
        assertEquals("Preset: Sunset", text(info, R.id.tvPresetName));
        assertEquals("Repeats every 1 month(s)", text(info, R.id.tvRepeatInterval));
        assertEquals("Started: " + day.format(today.getTime()), text(info, R.id.tvRepeatStarted));
        assertEquals("Repeats Until: " + day.format(until.getTime()), text(info, R.id.tvRepeatsUntil));
    }

    @Test
    public void addButtonOpensTheEditorAndOkSendsAddEventThatShowsOnTheCalendar() throws Exception {
        connect();
        ScheduleActivity schedule = start(ScheduleActivity.class);
        schedule.findViewById(R.id.btnAdd).performClick();
        EditEventActivity editor = follow(schedule, EditEventActivity.class);

        ((EditText) editor.findViewById(R.id.eventNameEditText)).setText("Porch");
        // Date, 10:00, 1h30, preset item 1, repeat item 1 with interval 2 and end date until are
        // all chosen through the real pickers and widgets.
        pickDate(editor.findViewById(R.id.tvStartDate), today);
        editor.findViewById(R.id.tvStartTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        setDuration(editor, 1, 30);
        ((Spinner) editor.findViewById(R.id.spinnerPreset)).setSelection(1);
        editor.findViewById(R.id.cbRepeats).performClick();
        ((Spinner) editor.findViewById(R.id.spinnerRepeat)).setSelection(1);
        ((NumberPicker) editor.findViewById(R.id.intervalNumberPicker)).setValue(2);
        pickDate(editor.findViewById(R.id.tvEndDate), until);
        editor.findViewById(R.id.btnOk).performClick();
        idle();

        JSONObject data = lastSent("add_event").getJSONObject("data");
        // Preset item 1 is sent as 61 and repeat item 1 as 2. Start and end must equal secs(today)
        // and secs(until), so the editor reads the picked values in the shifted default zone.
        assertEquals(61, data.getInt("preset"));
        assertEquals(secs(today), data.getLong("start"));
        assertEquals(5400, data.getInt("duration"));
        assertEquals(2, data.getInt("repeat"));
        assertEquals(2, data.getInt("interval"));
        assertEquals(secs(until), data.getLong("end"));
        assertEquals("Porch", data.getString("name"));

        // OK starts the schedule screen again. It must dot today and list the new event first.
        schedule = follow(editor, ScheduleActivity.class);
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendarView);
        assertTrue(dots(calendar).contains(day(today)));
        assertEquals("Porch", text(row(schedule, 0), R.id.name));
    }

    @Test
    public void editorRefusesNoStartDateAndZeroDurationAndCancelSendsNothing() throws Exception {
        connect();
        EditEventActivity editor = start(EditEventActivity.class);
        View ok = editor.findViewById(R.id.btnOk);

        // Checks run in order. With no start date the first toast appears. With a date but zero
        // duration the second toast appears.
        ok.performClick();
        assertEquals("Please select a valid start date.", ShadowToast.getTextOfLatestToast());

        pickDate(editor.findViewById(R.id.tvStartDate), today);
        ok.performClick();
        assertEquals("Duration of event must be greater than zero.  Please check and try again.", ShadowToast.getTextOfLatestToast());

        // Once the input is valid, Cancel still returns to the schedule screen, and neither
        // add_event nor edit_event has been sent.
        setDuration(editor, 1, 0);
        editor.findViewById(R.id.btnCancel).performClick();
        idle();
        follow(editor, ScheduleActivity.class);
        assertTrue(sent("add_event").isEmpty());
        assertTrue(sent("edit_event").isEmpty());
    }

    @Test
    public void editingFromTheListOrTheInfoDialogSendsEditEventWithItsId() throws Exception {
        seed();
        ScheduleActivity schedule = start(ScheduleActivity.class);
        // The row's edit button opens the editor in edit mode, shown by its heading. Only the name
        // changes, so every other field must come back exactly as seeded, with id 1.
        row(schedule, 0).findViewById(R.id.edit).performClick();
        EditEventActivity editor = follow(schedule, EditEventActivity.class);
        assertEquals("Edit Event", text(editor.findViewById(android.R.id.content), R.id.textView6));
        ((EditText) editor.findViewById(R.id.eventNameEditText)).setText("Garden");
        editor.findViewById(R.id.btnOk).performClick();
        idle();

        JSONObject data = lastSent("edit_event").getJSONObject("data");
        assertEquals(1, data.getInt("id"));
        assertEquals("Garden", data.getString("name"));
        assertEquals(3, data.getInt("preset"));
        assertEquals(secs(today), data.getLong("start"));
        assertEquals(5400, data.getInt("duration"));
        assertEquals(3, data.getInt("repeat"));
        assertEquals(1, data.getInt("interval"));
        assertEquals(secs(until), data.getLong("end"));
        schedule = follow(editor, ScheduleActivity.class);
        assertEquals("Garden", text(row(schedule, 0), R.id.name));

        ListView list = schedule.findViewById(R.id.eventsListView);
        list.performItemClick(row(schedule, 0), 0, 0);
        idle();
        View info = ((DialogFragment) schedule.getFragmentManager().findFragmentByTag("Event Info Dialog")).getView();
        // The info dialog's edit button is a second path to the same editor. Two hours sends 7200,
        // and the row's end moves from 11:30 to 12:00.
        info.findViewById(R.id.btnEditEvent).performClick();
        editor = follow(schedule, EditEventActivity.class);
        setDuration(editor, 2, 0);
        editor.findViewById(R.id.btnOk).performClick();
        idle();

        data = lastSent("edit_event").getJSONObject("data");
        assertEquals(1, data.getInt("id"));
        assertEquals(7200, data.getInt("duration"));
        schedule = follow(editor, ScheduleActivity.class);
        assertEquals("12:00", text(row(schedule, 0), R.id.time_off));
    }

    @Test
    public void deleteAsksFirstThenSendsDeleteEventAndTheEventGoes() throws Exception {
        seed();
        ScheduleActivity schedule = start(ScheduleActivity.class);
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendarView);
        // The delete button only asks; even after idling nothing has been sent.
        row(schedule, 0).findViewById(R.id.delete).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        assertNull(lastSent("delete_event"));

        // Yes sends id 1. The controller's events are then empty, the dots and the day list clear,
        // and the dialog closes.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, lastSent("delete_event").getInt("data"));
        assertEquals(0, controller.state().getJSONArray("events").length());
        assertEquals(Set.of(), dots(calendar));
        assertEquals(0, ((ListView) schedule.findViewById(R.id.eventsListView)).getAdapter().getCount());
        assertFalse(ask.isShowing());
    }

    @Test
    public void closedScheduleScreenAndEditorLetTheServiceGo() throws Exception {
        seed();
        ActivityController<ScheduleActivity> screen = Robolectric.buildActivity(ScheduleActivity.class).setup();
        idle();
        // each gives the day list a new adapter
        cell(screen.get().findViewById(R.id.calendarView), today).performClick();
        UtilityFunctions.getEvents(app, service, "test");
        idle();
        screen.pause().stop().destroy();
        Robolectric.buildActivity(EditEventActivity.class).setup().pause().stop().destroy();
        assertEquals(0, bindings());
    }

    @Test
    public void repeatsStopAtTheirEndAndAnEventOverTheMonthsEndDotsBothMonths() throws Exception {
        Calendar late = (Calendar) today.clone();
        // late is 22:00 on the last day of today's month, and first is the following day, the 1st
        // of next month.
        late.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        late.set(Calendar.HOUR_OF_DAY, 22);
        Calendar first = (Calendar) late.clone();
        first.add(Calendar.DAY_OF_MONTH, 1);
        // This event ends 7200 s after it starts, before the next day, so no later day gets its
        // dot.
        send("add_event", new JSONObject().put("preset", 0).put("start", secs(today)).put("duration", 3600)
                .put("repeat", 1).put("interval", 1).put("end", secs(today) + 7200).put("name", "Once daily"));
        // Four hours from 22:00 runs to 02:00 on first, so the event must dot both late and first
        // across the month boundary.
        send("add_event", new JSONObject().put("preset", 0).put("start", secs(late)).put("duration", 4 * 3600)
                .put("repeat", 0).put("interval", 0).put("end", 0).put("name", "Late"));
        connect();
        ScheduleActivity schedule = start(ScheduleActivity.class);
        MaterialCalendarView calendar = schedule.findViewById(R.id.calendarView);
        // Dots of both months are merged because late and first lie in different months. If today
        // is itself the last day, late and today share a day and the set holds two days.
        Set<CalendarDay> dotted = dots(calendar);
        nextMonth(calendar);
        dotted.addAll(dots(calendar));
        assertEquals(new HashSet<>(Arrays.asList(day(today), day(late), day(first))), dotted);

        cell(calendar, first).performClick();
        View row = row(schedule, 0);
        assertEquals("Late", text(row, R.id.name));
        // The start lies on another day, so it shows with its own date in d/m/yyyy form. The end
        // shows as 2:00 with no leading zero.
        assertEquals("22:00 (" + late.get(Calendar.DAY_OF_MONTH) + "/" + (late.get(Calendar.MONTH) + 1) + "/"
                + late.get(Calendar.YEAR) + ")", text(row, R.id.time_on));
        assertEquals("2:00", text(row, R.id.time_off));
    }
}
