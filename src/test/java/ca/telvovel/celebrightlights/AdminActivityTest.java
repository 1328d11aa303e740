/*
 * Checks AdminActivity against the controller installed by AppTest, with the screen always started
 * after connecting so that it opens on the controller's synced string lengths and PIN. The helpers
 * press the screen's own pickers, buttons and PIN dialog, then idle the main looper so the
 * controller's replies are handled before the assertions. Those assertions cover the controller's
 * state, the num_leds preference, the toasts, the sent set_pin messages, the screen's text and the
 * count of open service bindings.
 */
package ca.telvovel.celebrightlights;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminActivityTest extends AppTest {

    private AdminActivity admin;

    @Before
    public void startAdmin() {
        // Connecting first means AdminActivity's first draw already has the synced lengths and
        // PIN.
        connect();
        admin = start(AdminActivity.class);
    }

    @Test
    public void showsTheControllersStringsAndPinAndSavesNewOnes() throws Exception {
        // The controller's first lengths are 50,0,0,0,0, joined here with spaces in picker order.
        assertEquals("50 0 0 0 0", text(R.id.string1currentTV) + " " + text(R.id.string2currentTV) + " "
                + text(R.id.string3currentTV) + " " + text(R.id.string4currentTV) + " " + text(R.id.string5currentTV));
        assertEquals("PIN: 1234", text(R.id.pinTv));

        saveStrings(100, 60, 30, 20, 10);
        setPin("42");

        assertEquals("[100,60,30,20,10]", controller.state().getJSONArray("ledStrings").toString());
        assertEquals("100 60 30 20 10", text(R.id.string1currentTV) + " " + text(R.id.string2currentTV) + " "
                + text(R.id.string3currentTV) + " " + text(R.id.string4currentTV) + " " + text(R.id.string5currentTV));
        // 220 is the sum of the saved lengths: 100+60+30+20+10.
        assertEquals(220, PreferenceManager.getDefaultSharedPreferences(app).getInt("num_leds", 0));
        assertEquals(42, controller.state().getInt("pin"));
        // The PIN 42 is shown zero-padded to four digits.
        assertEquals("PIN: 0042", text(R.id.pinTv));
    }

    @Test
    public void factoryResetBringsBackTheFirstValues() throws Exception {
        saveStrings(100, 60, 30, 20, 10);
        setPin("42");
        // The app's own PIN, as Home's PIN dialog sets it, so the controller hears it again
        service.setSecurityPin(42, app);
        admin.findViewById(R.id.btn_factory_reset).performClick();
        // Lets the reset and the replies that follow it finish before the controller's state is
        // read.
        idle();

        assertEquals("[50,0,0,0,0]", controller.state().getJSONArray("ledStrings").toString());
        assertEquals(1234, controller.state().getInt("pin"));
    }

    @Test
    public void pinOfZeroOrEmptyIsRefused() throws Exception {
        // Both values are refused, and each refusal shows one toast, which is why the count is 2.
        setPin("0");
        setPin("");

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Couldn't update PIN.  make sure it's a 4 digit number.", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends anything, and the label keeps the synced 1234.
        assertTrue(sent("set_pin").isEmpty());
        assertEquals("PIN: 1234", text(R.id.pinTv));
    }

    @Test
    public void leavingAndComingBackKeepsTheBindingUntilTheScreenCloses() {
        // A second screen is opened while the one from startAdmin is still bound, so two bindings
        // are expected.
        ActivityController<AdminActivity> again = Robolectric.buildActivity(AdminActivity.class).setup();
        idle();
        // Pausing, stopping and restarting never unbind, so the binding belongs to the whole life
        // of the screen rather than to its visible part.
        again.pause().stop().restart().resume().pause().stop();
        assertEquals(2, bindings());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        again.destroy();
        // Destroying releases only this screen's binding, leaving the one from startAdmin.
        assertEquals(1, bindings());
    }

    private String text(int id) {
        return ((TextView) admin.findViewById(id)).getText().toString();
    }

    /**
     * Needs at least five lengths, one per picker and in picker order: fewer throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    private void saveStrings(int... lengths) {
        int[] pickers = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4, R.id.numberPicker5};
        for (int i = 0; i < pickers.length; i++) {
            ((NumberPicker) admin.findViewById(pickers[i])).setValue(lengths[i]);
        }
        admin.findViewById(R.id.btn_set_led_strings).performClick();
        idle();
    }

    private void setPin(String pin) {
        admin.findViewById(R.id.pin_edit_btn).performClick();
        // The latest dialog is the PIN dialog opened by the click just above.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        input(dialog).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
