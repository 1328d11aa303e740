/*
 * Drives the Bluetooth scan screen in Robolectric against the ControllerStandIn device. Each test
 * opens DeviceScanActivity and lets discovery answer, then taps, stops, rescans or disconnects.
 * The private helpers wrap view lookups so the tests can read the device list, which layout is
 * visible and HomeActivity's labels directly. The first test follows the whole path: scan, tap,
 * HomeActivity, the Bluetooth menu, then back to scanning. Each started Intent is handed to the
 * next start call, and the link is checked through the static
 * BluetoothConnectionService.getState().
 */
package ca.telvovel.celebrightlights;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceScanActivityTest extends AppTest {

    /** Opens the scan screen and waits until the controller has answered the discovery. */
    private DeviceScanActivity scan() {
        DeviceScanActivity scan = start(DeviceScanActivity.class);
        // Without this wait the list would still be empty; the scan-again test shows that count of
        // 0 before its own wait.
        idleFor(500);
        return scan;
    }

    private static ListView list(DeviceScanActivity scan) {
        return scan.findViewById(R.id.list);
    }

    private static boolean shown(DeviceScanActivity scan, int id) {
        return scan.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Taps the first device the scan lists. */
    private static void tapFirst(DeviceScanActivity scan) {
        ListView list = list(scan);
        // performItemClick needs the row view, its position and its id, so a child must already
        // sit at position 0; that is why callers run scan() first.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
    }

    @Test
    public void scanTapConnectsHomeShowsControllerAndDisconnectScansAgain() {
        DeviceScanActivity scan = scan();
        ListView list = list(scan);
        assertEquals(1, list.getCount());
        assertEquals(ControllerStandIn.NAME,
                ((TextView) list.getChildAt(0).findViewById(R.id.discovered_device_name)).getText().toString());

        tapFirst(scan);
        // 2 is the state the service reports once the tap has connected.
        assertEquals(2, BluetoothConnectionService.getState());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The screen is started from the Intent the scan screen launched, so it receives whatever
        // extras the tap put there.
        HomeActivity home = start(HomeActivity.class, next);
        assertEquals("Connected to " + ControllerStandIn.NAME, text(home, R.id.connectedToTextView));
        assertEquals("Firmware Version: 2.1", text(home, R.id.fwVerTextView));
        assertEquals("Hardware Version: 5", text(home, R.id.hwVerTextView));
        assertEquals("Device Id: CB-5F2A9C01", text(home, R.id.deviceIdTextView));

        // The Bluetooth menu item opens a confirmation dialog, and its negative button is the one
        // that disconnects.
        shadowOf(home).clickMenuItem(R.id.topmenu_bluetooth);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, BluetoothConnectionService.getState());
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        DeviceScanActivity again = start(DeviceScanActivity.class, next);
        // The new scan screen starts discovering at once, with no user action.
        assertTrue(shown(again, R.id.discovering_layout));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void stopEndsTheScanAndKeepsTheList() {
        DeviceScanActivity scan = scan();
        scan.findViewById(R.id.btn_stop).performClick();
        idle();

        // Stop ends discovery and swaps in the finished layout.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(shown(scan, R.id.scan_finished_layout));
        assertFalse(shown(scan, R.id.discovering_layout));
        // The one device found before stopping stays listed.
        assertEquals(1, list(scan).getCount());
    }

    @Test
    public void scanAgainStartsFromAnEmptyListAndTheClosedScreenLetsGo() {
        // Built by hand rather than through start() so the test keeps the ActivityController and
        // can drive pause, stop and destroy itself.
        ActivityController<DeviceScanActivity> screen = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        idleFor(500);
        DeviceScanActivity scan = screen.get();
        scan.findViewById(R.id.btn_stop).performClick();
        idleFor(500);
        scan.findViewById(R.id.btn_scan_again).performClick();
        idle();
        // Scan again empties the list at once; the device comes back only after the discovery
        // delay.
        assertEquals(0, list(scan).getCount());
        idleFor(500);
        assertEquals(1, list(scan).getCount());

        // A closed screen must unregister from EventBus and release its service binding, or it
        // would keep receiving events.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(scan));
        assertEquals(0, bindings());
    }

    @Test
    public void connectedScreenShowsTheControllerAndItsDisconnectEndsTheLink() {
        tapFirst(scan());
        // A scan screen opened while a link exists shows the connected layout instead of the list.
        DeviceScanActivity connected = start(DeviceScanActivity.class);
        assertTrue(shown(connected, R.id.connected_layout));
        assertEquals("Connected to " + ControllerStandIn.NAME,
                ((TextView) connected.findViewById(R.id.connectedTextView)).getText().toString());

        // Disconnect on that screen drops the link, restarts discovery and switches the same
        // screen back to the discovering layout.
        connected.findViewById(R.id.btn_disconnect).performClick();
        idle();
        assertEquals(0, BluetoothConnectionService.getState());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(shown(connected, R.id.discovering_layout));
    }
}
