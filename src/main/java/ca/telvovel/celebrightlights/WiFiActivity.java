/*
 * Shows the WiFi networks from the controller's scan reply as a list, and on a tap asks for a
 * password and passes the network name and password to UtilityFunctions.wifiConnect. onCreate
 * wires up the list and binds BluetoothConnectionService. When the binding arrives, the status
 * line is drawn and a scan is requested through UtilityFunctions.wifiScan. Replies come back as
 * EventBus events, which are received only between onStart and onStop: a type 4 event whose M is
 * wifi_scan_response replaces the list, and a type 10 event redraws the status.
 */
package ca.telvovel.celebrightlights;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the WiFi networks that the controller sees and joins the one tapped, with its password.
 * Shows the controller's WiFi state, network and IP address from the connection service.
 */
public class WiFiActivity extends AppCompatActivity {

    /**
     * Also passed as the tag argument to the UtilityFunctions calls, not only to Log.
     */
    private static final String TAG = "WiFiActivity";

    /**
     * Taken from the service's LocalBinder in onServiceConnected and null before then, so a
     * Connect tap before binding passes null to wifiConnect.
     */
    BluetoothConnectionService mConnectionService;
    private TextView wifiStatusTextView;
    /**
     * The adapter reads this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged, as onEvent does; a new list assigned here would not be shown.
     */
    private ArrayList<String> mNetworks = new ArrayList<>();
    private ArrayAdapter<String> mNetworksAdapter;
    /**
     * A new box is made on each tap, and the Connect handler reads whatever box this field holds
     * at the moment it is pressed.
     */
    private EditText pw_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        wifiStatusTextView = findViewById(R.id.wifiStatusTextView);
        ListView wifiListView = findViewById(R.id.wifiListView);
        mNetworksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNetworks);
        wifiListView.setAdapter(mNetworksAdapter);

        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mNetworks directly because the adapter shows that list in
                // the same order.
                final String ssid = mNetworks.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(WiFiActivity.this);
                builder.setTitle(ssid);
                pw_input = new EditText(WiFiActivity.this);
                // The password variation masks the typed characters.
                pw_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pw_input.setHint("Password");
                builder.setView(pw_input);
                builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read only when Connect is pressed; an untouched box sends an
                        // empty password.
                        UtilityFunctions.wifiConnect(WiFiActivity.this, mConnectionService, TAG, ssid, pw_input.getText().toString());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
        // through serviceConnection, and the binding is released in onDestroy.
        bindService(new Intent(this, BluetoothConnectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This is a field initializer, so it already exists when onCreate passes it to bindService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service's onBind returns its LocalBinder in the same
            // process, which AppTest also relies on.
            mConnectionService = ((BluetoothConnectionService.LocalBinder) service).getService();
            Log.d(TAG, "onServiceConnected: Called");
            // The status is drawn from values already held, and the scan result arrives later as a
            // type 4 event.
            showWifiStatus();
            UtilityFunctions.wifiScan(WiFiActivity.this, mConnectionService, TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    /**
     * Reads the service's static getters, not mConnectionService, so it does not need the binding
     * to have arrived.
     */
    private void showWifiStatus() {
        // State 3 is connected, as in the top bar of the other screens
        if (BluetoothConnectionService.getWifiState() == 3) {
            // Puts the network name and the IP address on two lines, split by the newline.
            wifiStatusTextView.setText("Connected to: " + BluetoothConnectionService.getWifiNetwork() + "\nIP Address: " + BluetoothConnectionService.getWifiIpAddress());
        } else {
            wifiStatusTextView.setText("Not connected");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so events posted while the screen is
        // stopped are missed until the next one arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, matching the single bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Under EventBus's default thread mode this runs on whichever thread posts the event, and it
     * updates views directly.
     */
    @Subscribe
    public void onEvent(BluetoothEvent event) {
        // The two types are tested separately, so one event takes at most one of the branches.
        if (event.getMessageType() == 10) {
            showWifiStatus();
        }
        if (event.getMessageType() == 4) {
            try {
                // getString throws JSONException when M is missing, and that exception is caught
                // below.
                JSONObject message = new JSONObject(event.getMessageData());
                if (message.getString("M").equals("wifi_scan_response")) {
                    JSONArray networks = message.getJSONArray("data");
                    // Clearing before refilling makes the list mirror only the latest scan: an
                    // empty data array empties it, and duplicate names are kept as sent.
                    mNetworks.clear();
                    for (int i = 0; i < networks.length(); i++) {
                        mNetworks.add(networks.getString(i));
                    }
                    mNetworksAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // Parse failures are only logged at debug level.
                Log.d(TAG, "onEvent: " + e);
            }
        }
    }
}
