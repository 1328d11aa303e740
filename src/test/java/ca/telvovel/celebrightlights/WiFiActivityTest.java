/*
 * Robolectric tests for choosing a controller network on the WiFi screen and for the WiFi item in
 * the home screen's toolbar, both checked against the controller from AppTest. join drives the
 * password dialog of a tapped row, and wifiIcon reads which drawable the toolbar item was built
 * from.
 */
package ca.telvovel.celebrightlights;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WiFiActivityTest extends AppTest {

    /**
     * Status text expected once the controller is on HomeNetwork. Both the WiFi screen's status
     * view and the home dialog's message are compared with it.
     */
    private static final String CONNECTED = "Connected to: HomeNetwork\nIP Address: 192.168.1.57";

    @Test
    public void listsTheControllersNetworksAndJoinsTheOneTapped() throws Exception {
        connect();
        WiFiActivity activity = start(WiFiActivity.class);
        ListView list = activity.findViewById(R.id.wifiListView);
        TextView status = activity.findViewById(R.id.wifiStatusTextView);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // The rows must list the controller's three networks in its order, and no network is
        // joined yet.
        assertEquals(List.of("HomeNetwork", "Garage", "Neighbours-5G"), shown);
        assertEquals("Not connected", status.getText().toString());

        // A wrong password: the controller refuses it
        join(list, 1, "lights2024");
        // The same password fails on Garage, with wifiState 4 and the status unchanged. It
        // succeeds on HomeNetwork, with wifiState 3 and the ssid and status updated.
        assertEquals(4, controller.state().getInt("wifiState"));
        assertEquals("Not connected", status.getText().toString());

        join(list, 0, "lights2024");
        JSONObject state = controller.state();
        assertEquals(3, state.getInt("wifiState"));
        assertEquals("HomeNetwork", state.getString("ssid"));
        assertEquals(CONNECTED, status.getText().toString());
    }

    @Test
    public void homesWiFiItemShowsTheNetworkAndItsDisconnectLeavesIt() throws Exception {
        connect();
        HomeActivity home = start(HomeActivity.class);
        assertEquals(R.drawable.ic_wifi_red_24dp, wifiIcon(home));

        // Joining through UtilityFunctions rather than the screen must still turn the home icon
        // green.
        UtilityFunctions.wifiConnect(app, service, "test", "HomeNetwork", "lights2024");
        idle();
        assertEquals(R.drawable.ic_wifi_green_24dp, wifiIcon(home));

        shadowOf(home).clickMenuItem(R.id.topmenu_wifi);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(CONNECTED, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button disconnects. wifiState must become 6, the icon red, and the WiFi
        // screen must be started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(6, controller.state().getInt("wifiState"));
        assertEquals(R.drawable.ic_wifi_red_24dp, wifiIcon(home));
        assertEquals(WiFiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void join(ListView list, int position, String password) {
        // The position doubles as the item id. The password goes into the dialog's input field
        // before the positive button sends it.
        list.performItemClick(list.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        input(dialog).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }


    private static int wifiIcon(HomeActivity home) {
        // Looks up the WiFi item in the home toolbar's menu and returns the drawable resource its
        // icon was created from.
        MenuItem item = ((Toolbar) home.findViewById(R.id.top_toolbar)).getMenu().findItem(R.id.topmenu_wifi);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }
}
