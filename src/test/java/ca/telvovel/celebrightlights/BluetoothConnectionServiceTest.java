/*
 * Checks BluetoothConnectionService against the controller that AppTest installs: connecting and
 * syncing, sending with the PIN, chunked writes, the send queue, deleting presets and
 * disconnecting. Where a test needs to see EventBus traffic it registers itself and records each
 * event as type and data. Each action is followed by idle() so that queued writes and the
 * controller's replies finish before the service's getters, the preferences and
 * controller.received() are checked.
 */
package ca.telvovel.celebrightlights;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BluetoothConnectionServiceTest extends AppTest {

    /**
     * Each entry is the message type and data joined by a colon, and null data becomes the text
     * null through string concatenation.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BluetoothEvent event) {
        events.add(event.getMessageType() + ":" + event.getMessageData());
    }

    @Test
    public void connectsAndSyncsWhatTheScreensRead() {
        // Registering before connect captures the events posted while connecting.
        EventBus.getDefault().register(this);
        connect();

        assertEquals(2, BluetoothConnectionService.getState());
        assertEquals(ControllerStandIn.NAME, BluetoothConnectionService.getDeviceName());
        // containsAll ignores both the order and any extra events.
        assertTrue(events.containsAll(List.of("6:null", "7:connecting", "1:null", "3:null", "7:connected")));
        assertEquals(5, BluetoothConnectionService.getHardwareVersion());
        assertEquals(2.1, service.getFirmwareVersion(), 0.0001);
        assertEquals("CB-5F2A9C01", service.getControllerDeviceId());
        // 50 matches the total of the first string lengths, 50,0,0,0,0, that AdminActivityTest
        // reads.
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(app).getInt("num_leds", 0));
        assertTrue(events.containsAll(List.of("8:firmware_version", "8:hardware_version", "8:device_id",
                "8:preset_list", "8:preset_groups", "8:event_list", "9:0", "10:6")));
    }

    @Test
    public void commandReachesTheControllerWithThePin() throws Exception {
        connect();
        UtilityFunctions.setBrightness(app, service, "test", 77);
        idle();

        // The P field carries 1234, the PIN the controller starts with in AdminActivityTest.
        assertEquals(1234, lastSent("setBrightness").getInt("P"));
        assertEquals(77, controller.state().getInt("brightness"));
    }

    @Test
    public void replyUpdatesGetterAndPostsItsEvent() {
        connect();
        // Registering only after connect keeps the sync's events out, so "9:1" can only come from
        // the reply to setPowerOn.
        EventBus.getDefault().register(this);
        UtilityFunctions.setPowerOn(app, service, "test");
        idle();

        assertEquals(1, BluetoothConnectionService.getControllerState());
        assertTrue(events.contains("9:1"));
    }

    @Test
    public void longMessageArrivesWholeInSeveralChunks() throws Exception {
        connect();
        String name = "A preset with a name much longer than one chunk";
        // The long name makes the message need several writes, and getPresets then reads the list
        // back.
        UtilityFunctions.savePreset(app, service, "test", 7, name, "several writes", 1, "{\"color\":\"00ff00\",\"brightness\":90}");
        UtilityFunctions.getPresets(app, service, "test");
        idle();

        // The controller got the whole name in one message, so the chunks were joined in order.
        assertEquals(name, lastSent("save_preset").getJSONObject("data").getString("preset_name"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("preset_list", "").contains(name));
    }

    @Test
    public void notConnectedShowsToastAndSendsNothing() {
        UtilityFunctions.setPowerOn(app, service, "test");
        idle();

        // Without connect the call only shows this toast.
        assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.received().isEmpty());
    }

    @Test
    public void queuedMessageIsReplacedOnlyBySameCommandAndPriority() throws Exception {
        connect();
        // Counted after connecting so the sync traffic is excluded from the total checked below.
        int before = controller.received().size();
        // The first message is being written; the others wait in the queue until its write completes
        UtilityFunctions.showBulbs(app, service, "test");
        UtilityFunctions.setBulb(app, service, "test", 3, "ff0000");
        UtilityFunctions.setBulb(app, service, "test", 4, "00ff00");
        UtilityFunctions.setBulb(app, service, "test", 3, "0000ff");
        idle();

        // Three setBulb calls leave only two at the controller, and the last carries 0000ff, so
        // one queued setBulb was replaced rather than appended.
        assertEquals(2, sent("setBulb").size());
        assertEquals("0000ff", lastSent("setBulb").getJSONObject("data").getString("color"));
        // showBulbs, the get_system_state queued after it, and the two setBulb
        assertEquals(before + 4, controller.received().size());
    }

    @Test
    public void deletingAPresetAsksForTheListAgain() throws Exception {
        connect();
        seedPreset(5, "Red", 1, "{\"color\":\"ff0000\",\"brightness\":90}");
        UtilityFunctions.deletePreset(app, service, "test", 5);
        idle();

        // "[]" shows that the list was fetched again after the delete and replaced the seeded one.
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(app).getString("preset_list", null));
    }

    @Test
    public void disconnectAndCloseEndTheLink() {
        connect();
        EventBus.getDefault().register(this);
        service.disconnect();
        // Both calls are made before idling, so the events checked below come from the two
        // together.
        service.close();
        idle();

        assertEquals(0, BluetoothConnectionService.getState());
        assertTrue(events.containsAll(List.of("2:null", "7:disconnected")));
        // A command made after closing leaves no turnOn at the controller.
        UtilityFunctions.setPowerOn(app, service, "test");
        assertNull(lastSent("turnOn"));
    }
}
