/*
 * Exercises ColorActivity against the connected controller: colour blocks, the colour picker, the
 * brightness slider and buttons, long-press favourites, and saving or overwriting presets.
 * PresetActivity is used both to check the saved list and to open a preset for editing. Three
 * static helpers tap one picker cell, read a card's colour and fill the save dialog. After each
 * action, idle() lets the controller's reply land before the test checks controller.state(), the
 * top bar's power icon or the views.
 */
package ca.telvovel.celebrightlights;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ColorActivityTest extends AppTest {

    /** Touches swatch (column, row) of the colour picker stand-in. */
    static void touchSwatch(View picker, int column, int row) {
        // The same time is used as both the down time and the event time of a single tap.
        long t = SystemClock.uptimeMillis();
        // Aims at the centre of a cell on a 36 by 10 grid: x = width*(column+0.5)/36 and y =
        // height*(row+0.5)/10, so column 12 on a 360-pixel-wide view gives 360*12.5/36 = 125. Only
        // a down event is sent.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                picker.getWidth() * (column + 0.5f) / 36, picker.getHeight() * (row + 0.5f) / 10, 0);
        picker.dispatchTouchEvent(down);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        down.recycle();
    }

    static int cardColor(View card) {
        // The default colour of the card's background ColorStateList is an ARGB int, so opaque
        // blue reads as 0xFF0000FF.
        return ((CardView) card).getCardBackgroundColor().getDefaultColor();
    }

    /** Types a name and description into the open SavePresetAsDialog and presses Save. */
    static void fillSaveDialog(android.app.Activity activity, String name, String description) {
        // The tag must match the one the screen shows the dialog under; if the dialog is absent
        // the lookup returns null and the calls below throw.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Save Preset As Dialog");
        ((EditText) dialog.getView().findViewById(R.id.preset_name)).setText(name);
        ((EditText) dialog.getView().findViewById(R.id.preset_description)).setText(description);
        dialog.getView().findViewById(R.id.btnOk).performClick();
        idle();
    }

    @Test
    public void colourBlockAndPickerSetTheSolidColour() throws Exception {
        connect();
        ColorActivity activity = start(ColorActivity.class);
        // The red icon is shown before any colour is chosen, and it turns green once the tap
        // leaves systemState at 1.
        assertEquals(R.drawable.ic_power_settings_new_red_24dp, powerIcon(activity));

        activity.findViewById(R.id.color_block_3).performClick();
        idle();
        assertEquals("ff0000", controller.state().getString("color"));
        assertEquals(1, controller.state().getInt("systemState"));
        assertEquals(R.drawable.ic_power_settings_new_green_24dp, powerIcon(activity));

        touchSwatch(activity.findViewById(R.id.colorPickerView), 12, 5);
        idle();
        // The picker's colour arrives in upper-case hex, while the blocks send lower-case.
        assertEquals("00FF00", controller.state().getString("color"));
    }

    @Test
    public void sliderShowsControllerBrightnessAndButtonsStepWithinRange() throws Exception {
        connect();
        // Brightness is set on the controller before the screen starts, so the slider can be
        // checked for the synced value.
        UtilityFunctions.setBrightness(app, service, "test", 230);
        idle();
        ColorActivity activity = start(ColorActivity.class);
        SeekBar slider = activity.findViewById(R.id.brightnessSeekBar);
        assertEquals(230, slider.getProgress());

        // As asserted, a step up from 230 stops at 255, a step down from 255 gives 205, and a step
        // down from 30 stops at 0 instead of going negative.
        activity.findViewById(R.id.brightness_up).performClick();
        idle();
        assertEquals(255, controller.state().getInt("brightness"));
        activity.findViewById(R.id.brightness_down).performClick();
        idle();
        assertEquals(205, controller.state().getInt("brightness"));
        slider.setProgress(30);
        activity.findViewById(R.id.brightness_down).performClick();
        idle();
        assertEquals(0, controller.state().getInt("brightness"));
    }

    @Test
    public void longPressStoresTheActiveColourAsThatFavourite() throws Exception {
        connect();
        ColorActivity activity = start(ColorActivity.class);
        // Block 5 makes 0000ff the active colour, and the long press on block 8 stores that
        // colour.
        activity.findViewById(R.id.color_block_5).performClick();
        activity.findViewById(R.id.color_block_8).performLongClick();
        idle();

        // Block 8's favourite sits at index 2 of the controller's favorites array.
        assertEquals("0000ff", controller.state().getJSONArray("favorites").getString(2));
        assertEquals(0xFF0000FF, cardColor(activity.findViewById(R.id.color_block_8)));
        // A newly started screen shows the stored colour too, and a tap on it applies that colour.
        ColorActivity reopened = start(ColorActivity.class);
        assertEquals(0xFF0000FF, cardColor(reopened.findViewById(R.id.color_block_8)));
        reopened.findViewById(R.id.color_block_8).performClick();
        idle();
        assertEquals("0000ff", controller.state().getString("color"));
    }

    @Test
    public void saveAsNewPresetTakesTheFirstFreeSlotAndIsListed() throws Exception {
        connect();
        // Slot 1 is taken, so the first free slot, and the one expected below, is 2.
        seedPreset(1, "Taken", 1, "{\"color\":\"00ff00\",\"brightness\":60}");
        ColorActivity activity = start(ColorActivity.class);
        activity.findViewById(R.id.color_block_3).performClick();
        ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).setProgress(90);
        shadowOf(activity).clickMenuItem(R.id.topmenu_save);
        idle();
        fillSaveDialog(activity, "Red", "evening");
        // the closed dialog's binding is let go; the screen's stays
        assertEquals(1, bindings());

        JSONObject preset = controller.state().getJSONObject("presets").getJSONObject("2");
        assertEquals(1, preset.getInt("mode"));
        assertEquals("Red", preset.getString("preset_name"));
        assertEquals("evening", preset.getString("preset_description"));
        assertEquals("ff0000", preset.getString("color"));
        assertEquals(90, preset.getInt("brightness"));
        PresetActivity presets = start(PresetActivity.class);
        ListView list = presets.findViewById(R.id.presetListView);
        // Two entries are listed, and Red is at position 1, after Taken.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Red", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.pattern_name)).getText().toString());
    }

    @Test
    public void editButtonLoadsThePresetAndOverwriteReplacesIt() throws Exception {
        connect();
        seedPreset(3, "Green", 1, "{\"color\":\"00ff00\",\"brightness\":60}");
        PresetActivity presets = start(PresetActivity.class);
        ListView list = presets.findViewById(R.id.presetListView);
        // The edit button on row 0, the only preset, starts ColorActivity, and the intent it
        // started is passed to start below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        ColorActivity activity = start(ColorActivity.class, shadowOf(presets).getNextStartedActivity());

        // Opening the preset applies its brightness to the slider and its colour and brightness to
        // the controller.
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).getProgress());
        assertEquals("00ff00", controller.state().getString("color"));
        assertEquals(60, controller.state().getInt("brightness"));
        Toolbar toolbar = activity.findViewById(R.id.top_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.topmenu_save_overwrite).isVisible());

        activity.findViewById(R.id.color_block_5).performClick();
        shadowOf(activity).clickMenuItem(R.id.topmenu_save_overwrite);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject preset = controller.state().getJSONObject("presets").getJSONObject("3");
        assertEquals("0000ff", preset.getString("color"));
        // Only the colour changes: the brightness and name are kept and no second preset is made.
        assertEquals(60, preset.getInt("brightness"));
        assertEquals("Green", preset.getString("preset_name"));
        assertEquals(1, controller.state().getJSONObject("presets").length());
    }

    @Test
    public void overwriteIsOfferedOnlyForAPresetAndSaveNeedsAFreeSlot() throws Exception {
        connect();
        // Saves presets with ids 1 to 60, after which, as asserted below, Save finds no free slot.
        for (int id = 1; id <= 60; id++) {
            UtilityFunctions.savePreset(app, service, "test", id, "P" + id, "", 1, "{\"color\":\"ffffff\",\"brightness\":9}");
            // A queued save would be replaced by the next one (same command and priority)
            idle();
        }
        UtilityFunctions.getPresets(app, service, "test");
        idle();
        ColorActivity activity = start(ColorActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.top_toolbar);
        // Overwrite is hidden when the screen was not opened from a preset.
        assertFalse(toolbar.getMenu().findItem(R.id.topmenu_save_overwrite).isVisible());

        shadowOf(activity).clickMenuItem(R.id.topmenu_save);
        idle();
        assertEquals("Presets are all full.  Please delete a preset and try again.", ShadowToast.getTextOfLatestToast());
        // When every slot is taken, the toast is shown instead of the save dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("Save Preset As Dialog"));
    }
}
