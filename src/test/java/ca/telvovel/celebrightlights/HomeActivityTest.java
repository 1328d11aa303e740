/*
 * Tests HomeActivity after AppTest's connect(): the PIN editor, the power toggle, the help dialog,
 * and what happens with no connection or a denied location permission. savePin walks the pencil
 * button's dialog end to end. The assertions check the app side (the service PIN, labels, icons,
 * toasts) against the controller side, read through sent(), lastSent(), state() and ignored().
 */
package ca.telvovel.celebrightlights;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Pencil, the PIN typed into "Set Pin Code", Save. */
    private static void savePin(HomeActivity home, String pin) {
        home.findViewById(R.id.pin_edit_btn).performClick();
        // The title check makes sure the newest dialog is the PIN dialog before text is typed into
        // it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set Pin Code", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        input(dialog).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void savedPinIsShownAndCarriedByTheNextMessages() throws Exception {
        connect();
        // The controller is switched to PIN 42 first, so messages that carry the new PIN are
        // accepted.
        controller.process("{\"M\":\"set_pin\",\"P\":1234,\"data\":42}");
        HomeActivity home = start(HomeActivity.class);
        savePin(home, "42");

        assertEquals(42, BluetoothConnectionService.getSecurityPin());
        // The label pads to four digits: 42 shows as 0042.
        assertEquals("PIN: 0042", text(home, R.id.pinTv));
        // One get_fw_ver goes out before the save, which is all the empty-PIN test sees. A second
        // follows a successful save and already carries P 42.
        assertEquals(2, sent("get_fw_ver").size());
        assertEquals(42, lastSent("get_fw_ver").getInt("P"));
    }

    @Test
    public void emptyPinIsRefusedAndAPinTheControllerLacksIsIgnored() throws Exception {
        connect();
        HomeActivity home = start(HomeActivity.class);
        // An empty entry is refused with a toast, the PIN stays 1234 and no further get_fw_ver is
        // sent.
        savePin(home, "");
        assertEquals("Couldn't update PIN.  make sure it's a 4 digit number.", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, BluetoothConnectionService.getSecurityPin());
        assertEquals(1, sent("get_fw_ver").size());

        // The app now uses 42 while the controller still expects its own PIN, so the turnOn frame
        // is ignored and systemState stays 0.
        savePin(home, "42");
        shadowOf(home).clickMenuItem(R.id.topmenu_power);
        idle();
        assertNull(lastSent("turnOn"));
        assertEquals(0, controller.state().getInt("systemState"));
        assertTrue(controller.ignored().stream().anyMatch(frame -> frame.contains("\"turnOn\"")));
    }

    @Test
    public void powerItemTogglesTheControllerAndItsIconFollows() throws Exception {
        connect();
        HomeActivity home = start(HomeActivity.class);
        // The icon is red while off (systemState 0), green once turned on (1) and grey after the
        // connection drops.
        assertEquals(R.drawable.ic_power_settings_new_red_24dp, powerIcon(home));

        shadowOf(home).clickMenuItem(R.id.topmenu_power);
        idle();
        assertEquals(1, controller.state().getInt("systemState"));
        assertEquals(R.drawable.ic_power_settings_new_green_24dp, powerIcon(home));

        shadowOf(home).clickMenuItem(R.id.topmenu_power);
        idle();
        assertEquals(0, controller.state().getInt("systemState"));
        assertEquals(R.drawable.ic_power_settings_new_red_24dp, powerIcon(home));

        controller.dropConnection();
        idle();
        assertEquals(R.drawable.ic_power_settings_new_grey_24dp, powerIcon(home));
    }

    @Test
    public void withoutConnectionShowsNotConnectedAndOpensTheScanScreen() {
        // connect() is not called here, so the screen has no link to show.
        HomeActivity home = start(HomeActivity.class);

        assertEquals("not connected", text(home, R.id.connectedToTextView));
        assertEquals(DeviceScanActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingBeforeThePermissionIsGivenEndsCleanly() {
        // With coarse location denied, the full lifecycle must still end with no service binding
        // left.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        assertEquals(0, bindings());
    }

    @Test
    public void helpItemOpensItsDialog() {
        connect();
        HomeActivity home = start(HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.topmenu_help);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("HELP", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    }
}
