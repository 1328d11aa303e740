/*
 * Shows one Bluetooth device's address and connection state, and lets the user connect to it or
 * disconnect from it through a bound BluetoothConnectionService. The device name and address
 * arrive as intent extras. onCreate binds the service, and once binding completes the service is
 * initialized and asked to connect. Connection progress comes back as BluetoothEvent posts on the
 * default EventBus, which the activity receives only between onStart and onStop. State events
 * update mConnected and, through updateConnectionState, the status label and toggle button text,
 * while the OK button opens HomeActivity.
 */
package ca.telvovel.celebrightlights;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControlActivity extends Activity {
    private final static String TAG = "DeviceControlActivity";

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    Button btn_ok;
    Button btn_connect_toggle;
    private TextView mConnectionState;
    private String mDeviceName;
    private String mDeviceAddress;
    private BluetoothConnectionService mBluetoothConnectionService;

    /**
     * Set true only by a type 1 event and false by types 2 and 6; every other event type leaves it
     * unchanged.
     */
    private boolean mConnected = false;


    @Subscribe
    public void onEvent(BluetoothEvent event) {
        // EventBus's default thread mode runs this on the posting thread, which is why
        // updateConnectionState posts to the UI thread. Types 1, 2 and 6 map to the three state
        // labels, 3 only logs, 4 parses the data as JSON, and any other type is ignored.
        if (event.getMessageType() == 1) {
            mConnected = true;
            updateConnectionState("connected");
        } else if (event.getMessageType() == 2) {
            mConnected = false;
            updateConnectionState("disconnected");
        }  else if (event.getMessageType() == 6) {
            mConnected = false;
            updateConnectionState("connecting");
        } else if (event.getMessageType() == 3) {
            Log.d(TAG, "onEvent: gatt services discovered");
        } else if (event.getMessageType() == 4) {
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + event.getMessageData());

            try {
                // Malformed JSON or a missing "M" or "data" key throws JSONException, which is
                // caught and printed so parse failures do not propagate out of the event handler.
                JSONObject json = new JSONObject( event.getMessageData() );
                json.getString("M");
                json.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gatt_services_characteristics);
        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        btn_ok = findViewById(R.id.btn_ok);
        btn_connect_toggle = findViewById(R.id.btn_connect_toggle);
        ((TextView) findViewById(R.id.device_address)).setText(mDeviceAddress);
        mConnectionState = (TextView) findViewById(R.id.connection_state);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getBaseContext(), HomeActivity.class);
                startActivity(myIntent);
            }
        });

        btn_connect_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks read the static service state one after another: state 0 starts a
                // connection to this activity's address, state 2 disconnects and then closes, and
                // any other state makes the button do nothing. mBluetoothConnectionService stays
                // null until onServiceConnected runs.
                if(BluetoothConnectionService.getState() == 0){
                    mBluetoothConnectionService.connect(mDeviceAddress);
                }
                if(BluetoothConnectionService.getState() == 2){
                    mBluetoothConnectionService.disconnect();
                    mBluetoothConnectionService.close();
                }
            }
        });

        // The connection itself is requested in onServiceConnected, because binding is
        // asynchronous and mBluetoothConnectionService is still null at this point.
        Intent gattServiceIntent = new Intent(this, BluetoothConnectionService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the bind has normally not completed yet, so this is
        // skipped and onServiceConnected makes the first connect call; later resumes reconnect
        // directly.
        if (mBluetoothConnectionService != null) {
            final boolean result = mBluetoothConnectionService.connect(mDeviceAddress);
            Log.d(TAG, "Connect request result=" + result);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate; once nothing else is bound, the system may
        // destroy the service.
        unbindService(mServiceConnection);
    }


    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast only succeeds when the service runs in this process and returns its
            // LocalBinder.
            mBluetoothConnectionService = ((BluetoothConnectionService.LocalBinder) service).getService();
            if (!mBluetoothConnectionService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // Automatically connects to the device upon start-up.
            mBluetoothConnectionService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process ends unexpectedly, not on unbindService; clearing
            // the field makes onResume skip its connect call until the service is bound again.
            mBluetoothConnectionService = null;
        }
    };



    private void updateConnectionState(final String connection_state) {

        // Event handlers may run off the main thread, so view updates are posted to the UI thread.
        // Only the "connected" label sets the button to "Disconnect"; "disconnected" and
        // "connecting" both set "Connect".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionState.setText(connection_state);

                if (connection_state == "connected") {
                    btn_connect_toggle.setText("Disconnect");
                } else {
                    btn_connect_toggle.setText("Connect");
                }

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Because registration spans only start to stop, events posted while the activity is
        // stopped are not delivered, and the label keeps its old text until the next state event.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
