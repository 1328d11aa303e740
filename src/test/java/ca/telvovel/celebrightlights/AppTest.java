package ca.telvovel.celebrightlights;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with Bluetooth on and the location permission given, the controller stand-in in range
 * and the app's service made as Android makes it for the app's bindService calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ControllerStandIn controller;
    protected BluetoothConnectionService service;

    @Before
    public void setUpPhone() throws Exception {
        // EventBus' default instance would outlive the test in Robolectric's sandbox
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);

        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = ControllerStandIn.install(app);
        service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), service.onBind(null));
    }

    /** Connects the service to the controller, as the scan screen does, and lets it sync. */
    protected void connect() {
        service.connect(ControllerStandIn.ADDRESS);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** How many bindings to the app's service are open. */
    protected int bindings() {
        return shadowOf(app).getBoundServiceConnections().size();
    }

    /** The box that a dialog shows through AlertDialog.Builder.setView. */
    protected static EditText input(AlertDialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    /** Saves a preset through the app's own call and refreshes the list the screens read. */
    protected void seedPreset(int id, String name, int mode, String data) {
        UtilityFunctions.savePreset(app, service, "test", id, name, "", mode, data);
        UtilityFunctions.getPresets(app, service, "test");
        idle();
    }

    /** The drawable that the top bar's power item shows. */
    protected static int powerIcon(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.top_toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.topmenu_power).getIcon()).getCreatedFromResId();
    }

    /** The messages of this command that the controller accepted, in order. */
    protected List<JSONObject> sent(String command) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : controller.received()) {
            if (command.equals(message.optString("M"))) {
                messages.add(message);
            }
        }
        return messages;
    }

    protected JSONObject lastSent(String command) {
        List<JSONObject> messages = sent(command);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
