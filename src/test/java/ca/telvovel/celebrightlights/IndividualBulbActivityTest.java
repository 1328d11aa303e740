/*
 * Tests the per-bulb screen: a grid with one card per LED, taps that paint bulbs in the active
 * colour, the colour picker dialog, brightness controls, and saving or loading bulb presets. Each
 * check compares a grid card's colour with the controller's own state. This shows both what the
 * screen shows and what reached the controller. The package-visible helpers bulb, bulbColor and
 * pickActiveColour reuse cardColor, touchSwatch and fillSaveDialog from ColorActivityTest. Setup
 * calls through UtilityFunctions are followed by idle(), so the controller has answered before the
 * screen starts.
 */
package ca.telvovel.celebrightlights;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static ca.telvovel.celebrightlights.ColorActivityTest.cardColor;
import static ca.telvovel.celebrightlights.ColorActivityTest.fillSaveDialog;
import static ca.telvovel.celebrightlights.ColorActivityTest.touchSwatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class IndividualBulbActivityTest extends AppTest {

    /** Bulb n (1-based) of the grid. */
    static View bulb(IndividualBulbActivity activity, int n) {
        RecyclerView grid = activity.findViewById(R.id.bulb_recycler_view);
        // n - 1 turns the 1-based bulb number into an adapter position.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so n must be
        // a bulb on screen.
        return grid.findViewHolderForAdapterPosition(n - 1).itemView;
    }

    static int bulbColor(IndividualBulbActivity activity, int n) {
        return cardColor(bulb(activity, n).findViewById(R.id.active_color));
    }

    String led(int n) throws Exception {
        // The leds array is 0-based and holds hex strings that are compared case-sensitively, so
        // the expected text must match the case the app sends.
        return controller.state().getJSONArray("leds").getString(n - 1);
    }

    /** Opens the colour picker dialog from the active-colour square, touches a swatch and presses OK. */
    static void pickActiveColour(IndividualBulbActivity activity, int column, int row) {
        activity.findViewById(R.id.active_color).performClick();
        idle();
        // The idle() before this lets the dialog's show transaction finish, so the fragment can be
        // found by its tag.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Colorpicker Dialog");
        touchSwatch(dialog.getView().findViewById(R.id.colorPickerView), column, row);
        dialog.getView().findViewById(R.id.button_ok).performClick();
        idle();
    }

    @Test
    public void gridShowsOneNumberedBulbPerLed() {
        connect();
        // 8 + 4 + 0 + 0 + 0 gives 12 LEDs; getNumLeds then runs so the screen starts with that
        // count.
        UtilityFunctions.saveLedStrings(app, service, "test", 8, 4, 0, 0, 0);
        UtilityFunctions.getNumLeds(app, service, "test");
        idle();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);

        RecyclerView grid = activity.findViewById(R.id.bulb_recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals("1", ((TextView) bulb(activity, 1).findViewById(R.id.bulb_id)).getText().toString());
        assertEquals("12", ((TextView) bulb(activity, 12).findViewById(R.id.bulb_id)).getText().toString());
    }

    @Test
    public void tappingABulbPaintsItAndTappingAgainTurnsItOff() throws Exception {
        connect();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);

        // The default active colour is white, so the first tap writes lowercase ffffff. A second
        // tap on a bulb already that colour turns it off to 000000. Card colours are ARGB, so
        // opaque white reads 0xFFFFFFFF.
        bulb(activity, 3).performClick();
        idle();
        assertEquals("ffffff", led(3));
        assertEquals(0xFFFFFFFF, bulbColor(activity, 3));
        bulb(activity, 3).performClick();
        idle();
        assertEquals("000000", led(3));
        assertEquals(0xFF000000, bulbColor(activity, 3));
    }

    @Test
    public void colourPickedInTheDialogOrTakenByLongPressBecomesActive() throws Exception {
        connect();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);

        // Swatch (0, 5) gives red, which is stored as uppercase hex, unlike the lowercase white
        // default.
        pickActiveColour(activity, 0, 5);
        assertEquals(0xFFFF0000, cardColor(activity.findViewById(R.id.active_color)));
        bulb(activity, 2).performClick();
        idle();
        assertEquals("FF0000", led(2));

        // Blue is picked from (24, 5), then a long press on bulb 2 copies its red back into the
        // active colour. Bulb 4 turning red shows the long-press value replaced the pick.
        pickActiveColour(activity, 24, 5);
        bulb(activity, 2).performLongClick();
        idle();
        assertEquals(0xFFFF0000, cardColor(activity.findViewById(R.id.active_color)));
        bulb(activity, 4).performClick();
        idle();
        assertEquals("FF0000", led(4));
        // systemState 3 is also the mode the bulb presets are saved with.
        assertEquals(3, controller.state().getInt("systemState"));
    }

    @Test
    public void dialogFavouriteTakenByLongPressIsWhatItsTapSendsAndClosingLetsGo() throws Exception {
        connect();
        ActivityController<IndividualBulbActivity> screen = Robolectric.buildActivity(IndividualBulbActivity.class).setup();
        idle();
        screen.get().findViewById(R.id.active_color).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("Colorpicker Dialog");
        // Green from (12, 5) is stored in favourite block 6 by a long press. Block 1 and then
        // block 6 are tapped, each sending its colour, and the controller ends on block 6's green.
        touchSwatch(dialog.getView().findViewById(R.id.colorPickerView), 12, 5);
        dialog.getView().findViewById(R.id.color_block_6).performLongClick();
        dialog.getView().findViewById(R.id.color_block_1).performClick();
        dialog.getView().findViewById(R.id.color_block_6).performClick();
        idle();
        assertEquals("00FF00", controller.state().getString("color"));

        // Cancel closes only the dialog; the screen keeps its one binding until it is destroyed.
        dialog.getView().findViewById(R.id.button_cancel).performClick();
        idle();
        assertEquals(1, bindings());
        screen.pause().stop().destroy();
        assertEquals(0, bindings());
    }

    @Test
    public void dialogBrightnessStepsDownFromFullAndScalesThePick() throws Exception {
        connect();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);
        activity.findViewById(R.id.active_color).performClick();
        idle();
        View dialog = activity.getFragmentManager().findFragmentByTag("Colorpicker Dialog").getView();
        touchSwatch(dialog.findViewById(R.id.colorPickerView), 0, 5);
        // Brightness down from full scales the red channel from 255 to 205, that is FF to CD, and
        // sends the scaled colour at once.
        dialog.findViewById(R.id.brightness_down).performClick();
        idle();
        assertEquals("CD0000", controller.state().getString("color"));
        dialog.findViewById(R.id.button_ok).performClick();
        // OK makes the scaled colour the active one, not the raw pick.
        assertEquals(0xFFCD0000, cardColor(activity.findViewById(R.id.active_color)));
    }

    @Test
    public void brightnessSliderAndButtonsReachTheController() throws Exception {
        connect();
        UtilityFunctions.setBrightness(app, service, "test", 100);
        idle();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);
        // The seek bar starts from the controller's 100; up adds 50 to give 150, and two downs
        // then take off 100 to give 50.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).getProgress());

        activity.findViewById(R.id.brightness_up).performClick();
        idle();
        assertEquals(150, controller.state().getInt("brightness"));
        activity.findViewById(R.id.brightness_down).performClick();
        activity.findViewById(R.id.brightness_down).performClick();
        idle();
        assertEquals(50, controller.state().getInt("brightness"));
    }

    @Test
    public void saveAsNewPresetStoresTheBulbsInSlots51To60() throws Exception {
        connect();
        // Slot 51 is taken, so the new bulb preset must land in 52, the next free slot in the 51
        // to 60 range.
        seedPreset(51, "Taken", 3, "{\"brightness\":10}");
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);
        // Bulb 1 becomes white and bulb 2 stays black; the seek bar's 80 becomes the preset's
        // brightness.
        bulb(activity, 1).performClick();
        ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).setProgress(80);
        shadowOf(activity).clickMenuItem(R.id.topmenu_save);
        idle();
        fillSaveDialog(activity, "Porch", "first bulb");

        JSONObject preset = controller.state().getJSONObject("presets").getJSONObject("52");
        assertEquals(3, preset.getInt("mode"));
        assertEquals("Porch", preset.getString("preset_name"));
        assertEquals("ffffff", preset.getJSONArray("color_array").getString(0));
        assertEquals("000000", preset.getJSONArray("color_array").getString(1));
        assertEquals(80, preset.getInt("brightness"));
    }

    @Test
    public void editButtonLoadsTheBulbPreset() throws Exception {
        connect();
        // Preset 55 is built from two colours. The bulbs are then reset, so the loaded screen must
        // restore them from the preset. The preset list is fetched so PresetActivity has a row to
        // edit.
        UtilityFunctions.setColorArray(app, service, "test", "[\"ff0000\",\"00ff00\"]");
        idle();
        UtilityFunctions.savePreset(app, service, "test", 55, "Two", "", 3, "{\"brightness\":70}");
        UtilityFunctions.resetBulbs(app, service, "test");
        UtilityFunctions.getPresets(app, service, "test");
        idle();
        PresetActivity presets = start(PresetActivity.class);
        ListView list = presets.findViewById(R.id.presetListView);
        // getView(0, null, list) builds row 0 directly; its edit button starts
        // IndividualBulbActivity, and that Intent is reused here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class, shadowOf(presets).getNextStartedActivity());

        assertEquals(0xFFFF0000, bulbColor(activity, 1));
        assertEquals(0xFF00FF00, bulbColor(activity, 2));
        // Bulb 3 has no entry in the two-colour preset and stays black.
        assertEquals(0xFF000000, bulbColor(activity, 3));
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).getProgress());
        assertEquals("ff0000", led(1));
        assertEquals("00ff00", led(2));
        assertEquals(3, controller.state().getInt("systemState"));
    }

    @Test
    public void aBulbPresetSavedWithFewerLedsStillLoads() throws Exception {
        connect();
        UtilityFunctions.setColorArray(app, service, "test", "[\"ff0000\"]");
        idle();
        UtilityFunctions.savePreset(app, service, "test", 55, "One", "", 3, "{\"brightness\":70}");
        idle();
        // The LED count rises to 60 after a one-colour preset was saved. Opening with the presetId
        // extra must still paint bulb 1 and send loadPreset 55.
        UtilityFunctions.saveLedStrings(app, service, "test", 60, 0, 0, 0, 0);
        idle();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class, new Intent().putExtra("presetId", 55));

        assertEquals(0xFFFF0000, bulbColor(activity, 1));
        assertEquals(55, lastSent("loadPreset").getInt("data"));
    }

    @Test
    public void bulbPresetsNeverTakeTheColourAndPatternSlots() {
        connect();
        // Fills every bulb slot from 51 to 60.
        for (int id = 51; id <= 60; id++) {
            UtilityFunctions.savePreset(app, service, "test", id, "B" + id, "", 3, "{\"brightness\":10}");
            // A queued save would be replaced by the next one (same command and priority)
            idle();
        }
        UtilityFunctions.getPresets(app, service, "test");
        idle();
        IndividualBulbActivity activity = start(IndividualBulbActivity.class);
        shadowOf(activity).clickMenuItem(R.id.topmenu_save);
        idle();

        // With no free bulb slot, save shows only the full toast and opens no save dialog.
        assertEquals("Presets are all full.  Please delete a preset and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("Save Preset As Dialog"));
    }
}
