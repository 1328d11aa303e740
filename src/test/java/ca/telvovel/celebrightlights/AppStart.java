package ca.telvovel.celebrightlights;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from its launcher intent under Robolectric, its Android host here, on a
 * phone with Bluetooth present but off, the location permission not yet given and the controller
 * stand-in in range. It does the host's part (grants what the user allows, turns Bluetooth on,
 * starts the activities the app asks for) and goes on as a person does, down to Home connected.
 * Each screen reached is printed and saved as a PNG under target/screens/.
 * Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int screenNumber = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ControllerStandIn.install(app);
        // Android makes the app's service for its startService and bindService calls
        BluetoothConnectionService service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), service.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = open(launch);

        // The app explains why it needs the location; the person says yes, then allows it
        Dialog permission = ShadowDialog.getLatestDialog();
        show("permission dialog", permission.getWindow().getDecorView());
        ((AlertDialog) permission).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        home = open(shadowOf(home).getNextStartedActivity());

        // The app asks to turn Bluetooth on; the person agrees
        Intent enable = shadowOf(home).getNextStartedActivityForResult().intent;
        System.out.println("The app asks: " + enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(home).receiveResult(enable, Activity.RESULT_OK, null);
        home = open(shadowOf(home).getNextStartedActivity());

        // Not connected yet: Home sends the person to the scan screen, which lists the controller
        Activity scan = open(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("scan screen", scan.getWindow().getDecorView());
        ListView list = scan.findViewById(R.id.list);
        assertTrue("the controller is listed", list.getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();

        home = open(shadowOf(scan).getNextStartedActivity());
        assertEquals("Connected to " + ControllerStandIn.NAME,
                ((TextView) home.findViewById(R.id.connectedToTextView)).getText().toString());
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        show(activityClass.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the screen's visible text and saves it as a PNG. */
    private void show(String name, View root) throws Exception {
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + name + " ==" + text);
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        int width = Math.max(1, root.getWidth() > 0 ? root.getWidth() : root.getMeasuredWidth());
        int height = Math.max(1, root.getHeight() > 0 ? root.getHeight() : root.getMeasuredHeight());
        if (root.getWidth() == 0) {
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++screenNumber, name.replace(' ', '_')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
