/*
 * Tests the pattern screen and its palette editor against the controller. The screen field holds
 * the PatternActivity under test. open() connects and starts it, and click, select and slide each
 * act and then idle, so sent() and state() see the result. data() collects every data value sent
 * for a command, in order, so a test can check the message stream beside the controller state and
 * the widgets. Editor tests go through openEditor, pick and a swatch tap, then OK or Cancel; after
 * OK they start a new PatternActivity from the editor's Intent.
 */
package ca.telvovel.celebrightlights;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.skydoves.colorpickerpreference.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatternActivityTest extends AppTest {

    /**
     * Four repeats of red, green, blue and black: the 16-entry palette that palette spinner
     * position 1 selects, written the way the controller and presets store it.
     */
    private static final String RGBK = "[\"ff0000\",\"00ff00\",\"0000ff\",\"000000\",\"ff0000\",\"00ff00\",\"0000ff\",\"000000\","
            + "\"ff0000\",\"00ff00\",\"0000ff\",\"000000\",\"ff0000\",\"00ff00\",\"0000ff\",\"000000\"]";

    /**
     * Replaced when a test starts a new PatternActivity after the editor's OK, so the helpers
     * always act on the current screen.
     */
    private PatternActivity screen;

    private void open(Intent intent) {
        connect();
        screen = start(PatternActivity.class, intent);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private void slide(int seekBarId, int progress) {
        ((SeekBar) screen.findViewById(seekBarId)).setProgress(progress);
        idle();
    }

    private int progress(int seekBarId) {
        return ((SeekBar) screen.findViewById(seekBarId)).getProgress();
    }

    private int block(int n) {
        int[] ids = {R.id.palette_color_block_1, R.id.palette_color_block_2, R.id.palette_color_block_3, R.id.palette_color_block_4};
        // n is 1-based; a background that is not a ColorDrawable would fail the cast.
        return ((ColorDrawable) screen.findViewById(ids[n - 1]).getBackground()).getColor();
    }

    private List<Object> data(String command) {
        List<Object> values = new ArrayList<>();
        for (JSONObject message : sent(command)) {
            // opt gives null for a message without data, so the list stays in step with the
            // messages.
            values.add(message.opt("data"));
        }
        return values;
    }

    private String palette() throws Exception {
        return controller.state().getJSONArray("palette").toString();
    }

    private boolean overwriteShown() {
        // The overwrite item is hidden on a fresh screen and shown when a preset is being edited.
        return ((Toolbar) screen.findViewById(R.id.top_toolbar)).getMenu().findItem(R.id.topmenu_save_overwrite).isVisible();
    }

    private EditColorPaletteActivity openEditor() {
        click(R.id.palette_color_preview_layout);
        return start(EditColorPaletteActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** Opens the picker from the active colour, touches swatch (column, row) and confirms. */
    private void pick(EditColorPaletteActivity editor, int column, int row) {
        editor.findViewById(R.id.active_color).performClick();
        idle();
        View dialog = ((DialogFragment) editor.getFragmentManager().findFragmentByTag("Colorpicker Dialog")).getView();
        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        // On a zero-sized view every touch would land at (0, 0), so the size is checked first.
        assertTrue(picker.getWidth() > 0 && picker.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // The picker is split into 36 columns by 10 rows and the touch lands in the middle of a
        // cell. For column 12 on a 360-pixel-wide view, x = 360 × 12.5 / 36 = 125.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                picker.getWidth() * (column + 0.5f) / 36, picker.getHeight() * (row + 0.5f) / 10, 0));
        dialog.findViewById(R.id.button_ok).performClick();
        idle();
    }

    private static int swatch(EditColorPaletteActivity editor, int id) {
        return ((CardView) editor.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void choosingAPatternSendsItsIdAndGreysOutWhatItDoesNotUse() {
        open(null);
        // Pattern names are kept in the default shared preferences under pattern_list.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("pattern_list", "").contains("Noise"));

        // Spinner position 2 sends pattern id 3 (position + 1). That pattern disables density and
        // reverse but keeps speed enabled.
        select(R.id.pattern_spinner, 2);
        assertEquals(3, lastSent("setPatternId").optInt("data"));
        assertFalse(screen.findViewById(R.id.densitySeekBar).isEnabled());
        assertFalse(screen.findViewById(R.id.reverse_direction_checkbox).isEnabled());
        assertTrue(screen.findViewById(R.id.speedSeekBar).isEnabled());

        // Next moves to id 4, which enables density and reverse again.
        click(R.id.pattern_next);
        assertEquals(4, controller.state().optInt("patternId"));
        assertTrue(screen.findViewById(R.id.densitySeekBar).isEnabled());
        assertTrue(screen.findViewById(R.id.reverse_direction_checkbox).isEnabled());
    }

    @Test
    public void choosingAPaletteShowsItsColoursAndSendsIt() throws Exception {
        open(null);
        // Palette position 1 sends RGBK, and the blocks show its first four entries: green second,
        // black fourth.
        select(R.id.palette_spinner, 1);
        assertEquals(RGBK, palette());
        assertEquals(Color.GREEN, block(2));
        assertEquals(Color.BLACK, block(4));

        // The next palette's fourth entry is ffffff, and block 4 follows it.
        click(R.id.color_palette_next);
        assertEquals("ffffff", controller.state().getJSONArray("palette").getString(3));
        assertEquals(Color.WHITE, block(4));
    }

    @Test
    public void boxesSlidersAndTheirButtonsReachTheController() throws Exception {
        open(null);
        // Each slide sends its value, then each button steps it by 25: brightness 100 to 75, speed
        // 195 to 220 and density 40 to 65. As delays the speeds become 255 - 195 = 60 and 255 -
        // 220 = 35.
        click(R.id.palette_gradient_checkbox);
        click(R.id.reverse_direction_checkbox);
        slide(R.id.brightnessSeekBar, 100);
        click(R.id.brightness_down);
        slide(R.id.speedSeekBar, 195);
        click(R.id.speed_up);
        slide(R.id.densitySeekBar, 40);
        click(R.id.density_up);

        // the boxes start checked (2); a tap unchecks them (1)
        assertEquals(List.of(1), data("setPaletteBlending"));
        assertEquals(List.of(1), data("setDirectionSwitch"));
        assertEquals(List.of(100, 75), data("setBrightness"));
        // speed is sent as a delay: 255 - progress
        assertEquals(List.of(60, 35), data("setThisDelay"));
        assertEquals(List.of(40, 65), data("setDensity"));
        // The final state holds both boxes unchecked (1) and the last value of each slider.
        JSONObject s = controller.state();
        assertEquals("1 1 75 35 65", s.getInt("paletteBlending") + " " + s.getInt("directionSwitch") + " "
                + s.getInt("brightness") + " " + s.getInt("thisDelay") + " " + s.getInt("density"));
    }

    @Test
    public void paletteEditorOkStoresThePaletteAndThePatternScreenShowsAndSendsIt() throws Exception {
        open(null);
        EditColorPaletteActivity editor = openEditor();
        // Green is put into block 3, and the controller already has it as palette index 2 before
        // OK.
        pick(editor, 12, 5);
        editor.findViewById(R.id.palette_color_block_3).performClick();
        idle();
        assertEquals(Color.GREEN, swatch(editor, R.id.palette_color_block_3));
        assertEquals("00FF00", controller.state().getJSONArray("palette").getString(2));

        editor.findViewById(R.id.button_ok).performClick();
        idle();
        // OK starts PatternActivity. screen is replaced with the activity started from that
        // Intent, so block() reads the new screen.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(PatternActivity.class.getName(), back.getComponent().getClassName());
        screen = start(PatternActivity.class, back);

        assertEquals(Color.GREEN, block(3));
        // setPattern carries the edited palette: index 2 is green and index 0 is still F906FF, as
        // before the edit.
        JSONArray sent = lastSent("setPattern").getJSONObject("data").getJSONArray("currentPalette");
        assertEquals("00FF00", sent.getString(2));
        assertEquals("F906FF", sent.getString(0));
    }

    @Test
    public void paletteEditorCancelKeepsTheOldPalette() throws Exception {
        open(null);
        // Read before editing so it can be compared after Cancel.
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("currentPalette", null);
        EditColorPaletteActivity editor = openEditor();
        pick(editor, 24, 5);
        editor.findViewById(R.id.palette_color_block_1).performClick();
        idle();
        assertEquals(Color.BLUE, swatch(editor, R.id.palette_color_block_1));

        // Cancel finishes the editor without starting a screen, and both the stored palette and
        // block 1 stay as they were.
        editor.findViewById(R.id.button_cancel).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(app).getString("currentPalette", null));
        assertEquals(Color.parseColor("#F906FF"), block(1));
    }

    @Test
    public void closedPatternScreenAndPaletteEditorLetTheServiceGo() {
        connect();
        // Each screen runs its whole lifecycle, and no binding may remain afterwards.
        Robolectric.buildActivity(PatternActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(EditColorPaletteActivity.class).setup().pause().stop().destroy();
        assertEquals(0, bindings());
    }

    @Test
    public void saveAsNewPresetStoresTheSettingsAsAMode2PresetInTheNextFreeSlot() throws Exception {
        open(null);
        // Slot 1 is taken, so the new preset must land in slot 2.
        seedPreset(1, "Red", 1, "{\"color\":\"ff0000\",\"brightness\":90}");
        assertFalse(overwriteShown());
        // Pattern position 3 gives id 4, palette position 1 gives RGBK, and speed 195 gives delay
        // 60.
        select(R.id.pattern_spinner, 3);
        select(R.id.palette_spinner, 1);
        slide(R.id.speedSeekBar, 195);

        shadowOf(screen).clickMenuItem(R.id.topmenu_save);
        idle();
        View dialog = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Save Preset As Dialog")).getView();
        ((EditText) dialog.findViewById(R.id.preset_name)).setText("Evening");
        ((EditText) dialog.findViewById(R.id.preset_description)).setText("warm");
        dialog.findViewById(R.id.btnOk).performClick();
        idle();

        // Expected: name, description, mode 2, pattern 4 and delay 60. Density 150, brightness 255
        // and both boxes at 2 are the values left untouched.
        JSONObject preset = controller.state().getJSONObject("presets").getJSONObject("2");
        assertEquals("Evening warm 2 4 60 150 255 2 2", preset.getString("preset_name") + " " + preset.getString("preset_description")
                + " " + preset.getInt("mode") + " " + preset.getInt("pattern_id") + " " + preset.getInt("thisDelay")
                + " " + preset.getInt("density") + " " + preset.getInt("brightness") + " " + preset.getInt("directionSwitch")
                + " " + preset.getInt("paletteBlending"));
        assertEquals(RGBK, preset.getJSONArray("color_palette").toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("preset_list", "").contains("Evening"));
    }

    @Test
    public void presetEditShowsItsSettingsAndOverwriteReplacesIt() throws Exception {
        connect();
        // directionSwitch and paletteBlending of 1 mean unchecked boxes. thisDelay 60 shows as
        // speed 255 - 60 = 195, and pattern id 5 sits at spinner position 4.
        seedPreset(7, "Evening", 2, "{\"id\":5,\"currentPalette\":" + RGBK + ",\"paletteBlending\":1,\"thisDelay\":60,"
                + "\"directionSwitch\":1,\"density\":40,\"brightness\":100}");
        screen = start(PatternActivity.class, new Intent(app, PatternActivity.class).putExtra("presetId", 7));

        assertEquals(4, ((Spinner) screen.findViewById(R.id.pattern_spinner)).getSelectedItemPosition());
        assertEquals("100 195 40", progress(R.id.brightnessSeekBar) + " " + progress(R.id.speedSeekBar) + " " + progress(R.id.densitySeekBar));
        assertFalse(((CheckBox) screen.findViewById(R.id.reverse_direction_checkbox)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.palette_gradient_checkbox)).isChecked());
        assertEquals(Color.GREEN, block(2));
        // Opening a preset also loads it on the controller by its id.
        assertEquals(7, lastSent("loadPreset").optInt("data"));
        assertEquals(RGBK, palette());
        assertTrue(overwriteShown());

        // Density steps from 40 to 65. Confirming the overwrite keeps id 7 and its name, writes
        // the new density and keeps the other loaded values.
        click(R.id.density_up);
        shadowOf(screen).clickMenuItem(R.id.topmenu_save_overwrite);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        JSONObject preset = controller.state().getJSONObject("presets").getJSONObject("7");
        assertEquals("Evening 2 5 65 60 1", preset.getString("preset_name") + " " + preset.getInt("mode") + " "
                + preset.getInt("pattern_id") + " " + preset.getInt("density") + " " + preset.getInt("thisDelay")
                + " " + preset.getInt("directionSwitch"));
        assertEquals(RGBK, preset.getJSONArray("color_palette").toString());
    }

    @Test
    public void arrowsWrapAroundAndSliderButtonsStopAtTheEnds() throws Exception {
        open(null);
        // the first start shows the second pattern
        click(R.id.pattern_prev);
        // Prev from id 2 gives 1 and a second prev wraps to 5; next from 5 wraps back to 1.
        assertEquals(1, lastSent("setPatternId").optInt("data"));
        click(R.id.pattern_prev);
        assertEquals(5, lastSent("setPatternId").optInt("data"));
        click(R.id.pattern_next);
        assertEquals(1, controller.state().optInt("patternId"));

        // The palette arrows also move both ways: prev reaches a palette whose index 4 is FFFFFF,
        // and next comes back to the starting one, whose index 0 is F906FF.
        click(R.id.color_palette_prev);
        assertEquals("FFFFFF", controller.state().getJSONArray("palette").getString(4));
        click(R.id.color_palette_next);
        assertEquals("F906FF", controller.state().getJSONArray("palette").getString(0));

        // Up from 240 stops at 255 rather than 265, and down from 10 stops at 0 rather than -15.
        slide(R.id.brightnessSeekBar, 240);
        click(R.id.brightness_up);
        slide(R.id.densitySeekBar, 10);
        click(R.id.density_down);
        assertEquals(List.of(240, 255), data("setBrightness"));
        assertEquals(List.of(10, 0), data("setDensity"));
    }

    @Test
    public void savingWhenAllPresetSlotsAreTakenOnlyTellsTheUser() {
        open(null);
        // All 60 slots are filled directly in the controller, then getPresets lets the app learn
        // that none is free.
        for (int id = 1; id <= 60; id++) {
            controller.process("{\"M\":\"save_preset\",\"P\":1234,\"data\":{\"id\":" + id
                    + ",\"preset_name\":\"p\",\"preset_description\":\"\",\"mode\":1,\"data\":{\"color\":\"ff0000\"}}}|");
        }
        UtilityFunctions.getPresets(app, service, "test");
        idle();
        // This save_preset count must be the same after the refused save, proving nothing was
        // sent.
        int saves = sent("save_preset").size();

        shadowOf(screen).clickMenuItem(R.id.topmenu_save);
        idle();
        assertEquals("Presets are all full.  Please delete a preset and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getFragmentManager().findFragmentByTag("Save Preset As Dialog"));
        assertEquals(saves, sent("save_preset").size());
    }

    @Test
    public void editorTapWithTheSameColourClearsTheSwatchAndLongPressCopiesOne() throws Exception {
        open(null);
        // With RGBK loaded, block 2 is already green, so tapping it while green is active clears
        // it to black.
        select(R.id.palette_spinner, 1);
        EditColorPaletteActivity editor = openEditor();
        pick(editor, 12, 5);
        editor.findViewById(R.id.palette_color_block_2).performClick();
        idle();
        assertEquals(Color.BLACK, swatch(editor, R.id.palette_color_block_2));
        assertEquals("000000", controller.state().getJSONArray("palette").getString(1));

        // A long press copies block 1's red into the active colour, and block 2 then takes it in
        // the palette's lowercase form ff0000.
        editor.findViewById(R.id.palette_color_block_1).performLongClick();
        editor.findViewById(R.id.palette_color_block_2).performClick();
        idle();
        assertEquals(Color.RED, swatch(editor, R.id.palette_color_block_2));
        assertEquals("ff0000", controller.state().getJSONArray("palette").getString(1));
    }
}
