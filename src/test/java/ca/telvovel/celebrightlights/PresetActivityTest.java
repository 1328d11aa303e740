/*
 * Robolectric tests for the preset list screen, run against the controller and service that
 * AppTest supplies. seedPresets stores three presets of different kinds through UtilityFunctions
 * and then starts the screen. Each test drives rows, their edit and delete buttons and the two
 * group dialogs. It then checks both the views and what the controller received or now holds. The
 * list is laid out before each look because a ListView only has child rows after measure and
 * layout. Dialogs are reached through Robolectric's record of the latest one shown.
 */
package ca.telvovel.celebrightlights;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PresetActivityTest extends AppTest {

    /**
     * Started fresh by seedPresets before each test, after the three presets are stored, so its
     * first list already holds them.
     */
    private PresetActivity activity;

    /**
     * The controller holds a colour (id 2), a pattern (id 5) and a bulbs preset (id 51). Each save
     * is sent before the next, as the service keeps only the last queued message of a command.
     */
    @Before
    public void seedPresets() {
        connect();
        UtilityFunctions.savePreset(app, service, "test", 2, "Red", "Warm red", 1, "{\"color\":\"ff0000\", \"brightness\":90 }");
        idle();
        // No idle is needed between this save and the setBulb below, as they are different
        // commands.
        UtilityFunctions.savePreset(app, service, "test", 5, "Rainbow", "Slow scroll", 2,
                "{\"id\":2,\"currentPalette\":[\"ff0000\",\"00ff00\"], \"paletteBlending\":2, \"thisDelay\":200, \"directionSwitch\":2, \"density\":40, \"brightness\":70}");
        // Bulb 1 is set to 0000ff before preset 51 is saved and back to 000000 after it. The save
        // therefore happens while the bulb is blue, and the bulbs end as they began.
        UtilityFunctions.setBulb(app, service, "test", 1, "0000ff");
        idle();
        UtilityFunctions.savePreset(app, service, "test", 51, "Stars", "Blue first bulb", 3, "{\"brightness\":60}");
        idle();
        UtilityFunctions.setBulb(app, service, "test", 1, "000000");
        idle();
        activity = start(PresetActivity.class);
    }

    private ListView list() {
        return laidOut((ListView) activity.findViewById(R.id.presetListView));
    }

    /** Lays the list out, so its rows exist and show what their adapter gives */
    private static ListView laidOut(ListView listView) {
        // A ListView only creates child views for rows that fit, so the exact 320 by 400 size must
        // hold every row a test counts, up to four here.
        listView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 320, 400);
        return listView;
    }

    private View row(int position) {
        // The index is among laid-out children, which matches the adapter position only while the
        // list is unscrolled. Each call lays the list out again, so a row reflects the latest
        // adapter data.
        return list().getChildAt(position);
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        // Idling after the click lets anything it sends reach the controller before the caller
        // asserts.
        latestDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void listShowsTheControllersPresetsAndRefreshes() {
        // Rows come in id order 2, 5, 51. Each icon is checked by the drawable resource it was
        // built from, one per mode value 1, 2, 3 given in seedPresets.
        assertEquals(3, list().getChildCount());
        String[] names = {"Red", "Rainbow", "Stars"};
        int[] icons = {R.drawable.ic_brush_dark_grey_24dp, R.drawable.ic_dashboard_dark_grey_24dp,
                R.drawable.ic_lightbulb_outline_dark_grey_24dp};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(i).findViewById(R.id.pattern_name)).getText().toString());
            ImageView icon = row(i).findViewById(R.id.iconImageView);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Slow scroll", ((TextView) row(1).findViewById(R.id.pattern_desc)).getText().toString());

        // Another screen saves a preset and asks for the list again
        seedPreset(3, "Green", 1, "{\"color\":\"00ff00\", \"brightness\":90 }");

        // Green has id 3, between 2 and 5, so it lands at row 1. The count reaching 4 shows the
        // screen refreshed without being restarted.
        assertEquals(4, list().getChildCount());
        assertEquals("Green", ((TextView) row(1).findViewById(R.id.pattern_name)).getText().toString());
    }

    @Test
    public void tappingAPresetLoadsItOnTheController() throws Exception {
        ListView listView = list();
        // Position 1 is Rainbow, so loadPreset must carry id 5. The controller's state and the
        // service's static copy of it must both change afterwards.
        listView.performItemClick(row(1), 1, listView.getItemIdAtPosition(1));
        idle();

        JSONObject state = controller.state();
        assertEquals(5, lastSent("loadPreset").getInt("data"));
        assertEquals(2, state.getInt("systemState"));
        assertEquals(200, state.getInt("thisDelay"));
        assertEquals(2, BluetoothConnectionService.getControllerState());
    }

    @Test
    public void editOpensTheScreenOfThePresetsModeForThatPreset() throws Exception {
        // Each preset's mode picks its editor screen, and the preset id travels as the presetId
        // extra.
        Class<?>[] screens = {ColorActivity.class, PatternActivity.class, IndividualBulbActivity.class};
        int[] ids = {2, 5, 51};
        for (int i = 0; i < 3; i++) {
            row(i).findViewById(R.id.edit).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getIntExtra("presetId", 0));

            // The editor is built from the captured intent, and idling shows it asks for that
            // preset's data when it starts. It is torn down on each pass so no screen outlives its
            // iteration.
            ActivityController<?> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
            idle();
            assertEquals(ids[i], lastSent("get_preset_data").getInt("data"));
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void deleteAsksFirstAndOnlyYesRemovesThePreset() throws Exception {
        // The first tap is answered No: nothing may be sent, and preset 2 stays both on the
        // controller and in the list.
        row(0).findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);

        assertNull(lastSent("delete_preset"));
        assertTrue(controller.state().getJSONObject("presets").has("2"));
        assertEquals(3, list().getChildCount());

        row(0).findViewById(R.id.delete).performClick();
        // Yes deletes. The list then refreshes to two rows with Rainbow first.
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(controller.state().getJSONObject("presets").has("2"));
        assertEquals(2, list().getChildCount());
        assertEquals("Rainbow", ((TextView) row(0).findViewById(R.id.pattern_name)).getText().toString());
    }

    /** Ticks the given rows of the open group dialog and saves it. */
    private void tickAndSave(int... positions) {
        // Clicks on the dialog's own list toggle its checkboxes, and the view argument may be
        // null. Positions are rows in the order the dialog shows them.
        ListView choices = laidOut(latestDialog().getListView());
        for (int position : positions) {
            choices.performItemClick(null, position, position);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private boolean[] ticks() {
        // Reads the tick state of every choice row as the open dialog now shows it.
        ListView choices = laidOut(latestDialog().getListView());
        boolean[] checked = new boolean[choices.getCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = choices.isItemChecked(i);
        }
        return checked;
    }

    @Test
    public void eachGroupStoresItsTicksAndShowsThemAgain() throws Exception {
        // Group 1 ticks rows 0 and 2, ids 2 and 51, and group 2 ticks row 1, id 5. The controller
        // must store ids, not positions.
        activity.findViewById(R.id.btnGroup1).performClick();
        tickAndSave(0, 2);
        activity.findViewById(R.id.btnGroup2).performClick();
        tickAndSave(1);

        assertEquals("[2,51]", controller.state().getJSONArray("group_1").toString());
        assertEquals("[5]", controller.state().getJSONArray("group_2").toString());

        activity.findViewById(R.id.btnGroup1).performClick();
        assertArrayEquals(new boolean[]{true, false, true}, ticks());
        // Neutral closes without saving. Reopening each group must restore exactly its stored
        // ticks.
        press(DialogInterface.BUTTON_NEUTRAL);
        activity.findViewById(R.id.btnGroup2).performClick();
        assertArrayEquals(new boolean[]{false, true, false}, ticks());
        // Cancel keeps the stored group
        laidOut(latestDialog().getListView()).performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_NEUTRAL);

        assertEquals("[5]", controller.state().getJSONArray("group_2").toString());
        activity.findViewById(R.id.btnGroup2).performClick();
        assertArrayEquals(new boolean[]{false, true, false}, ticks());
    }

    @Test
    public void groupSavedAfterTheListChangedKeepsThePresetsTheDialogShowed() throws Exception {
        activity.findViewById(R.id.btnGroup1).performClick();
        // Another screen saves a preset while the dialog is open; the list grows under it
        seedPreset(3, "Green", 1, "{\"color\":\"00ff00\", \"brightness\":90 }");
        // Green is inserted at row 1 of the screen's list, but ticking row 1 of the already open
        // dialog still means Rainbow. The saved group must therefore be id 5, not 3.
        tickAndSave(1);

        assertEquals("[5]", controller.state().getJSONArray("group_1").toString());
        // the screen and the list's adapter, the replaced adapters let go
        assertEquals(2, bindings());
        // Starting and destroying a second screen must leave the count at 2, so a closed screen
        // releases everything it bound.
        Robolectric.buildActivity(PresetActivity.class).setup().pause().stop().destroy();
        assertEquals(2, bindings());
    }

    @Test
    public void afterTheListChangesTapsAndTicksStillFollowThePresetIds() throws Exception {
        // Group 1 is stored as [5] and preset 2 is removed, so Rainbow moves from row 1 to row 0.
        UtilityFunctions.savePresetGroup(app, service, "test", 1, "[5]");
        idle();
        // The controller's list loses its first preset; the rows below it move up
        UtilityFunctions.deletePreset(app, service, "test", 2);
        idle();

        ListView listView = list();
        // Tapping row 0 must load id 5, and group 1's dialog must tick row 0 of two. This shows
        // taps and ticks follow preset ids rather than old positions.
        listView.performItemClick(row(0), 0, listView.getItemIdAtPosition(0));
        idle();
        assertEquals(5, lastSent("loadPreset").getInt("data"));

        activity.findViewById(R.id.btnGroup1).performClick();
        assertArrayEquals(new boolean[]{true, false}, ticks());
    }
}
