/*
 * Scans for nearby Bluetooth devices with classic discovery, lists them, and connects to the one
 * the user taps through a bound BluetoothConnectionService. onCreate binds the service, registers
 * an ACTION_FOUND receiver and subscribes to EventBus. When binding completes, the activity either
 * shows the already-connected panel or starts a scan. A scan ends when its 15-second timer fires,
 * the Stop button is pressed or a device is tapped. A type 7 state event then opens HomeActivity
 * on "connected", waits on "connecting", and restarts scanning on any other value.
 */
package ca.telvovel.celebrightlights;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceScanActivity extends AppCompatActivity {

    private static final String TAG = "DeviceScanActivity";

    // Stops scanning after 15 seconds.
    private static final long SCAN_PERIOD = 15000;

    private TextView mStatusTextView;
    private Button btn_scan_again;
    private Button btn_stop;
    private Button btn_disconnet;

    /**
     * Panel visibility encodes the screen state: connectedLayout is shown instead of scanLayout,
     * and alongside scanLayout exactly one of discoveringLayout, scanFinishedLayout or
     * connectingLayout is made visible by startScan, stopScan or the item click.
     */
    private ConstraintLayout discoveringLayout;
    private ConstraintLayout scanFinishedLayout;
    private ConstraintLayout connectingLayout;
    private ListView listView;
    private TextView connectedTextView;
    private ConstraintLayout connectedLayout;
    private ConstraintLayout scanLayout;

    /**
     * This is the same list object that each DeviceListAdapter reads, so row positions match
     * indices here. A device reported twice is listed once.
     */
    private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();

    private BluetoothConnectionService mConnectionService;

    private boolean isScanning = false;
    /**
     * Created on the main thread during construction, so the delayed stopScan also runs on the
     * main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_dialog);

        mStatusTextView = findViewById(R.id.statusTextView);
        btn_scan_again = findViewById(R.id.btn_scan_again);
        btn_stop = findViewById(R.id.btn_stop);
        btn_disconnet = findViewById(R.id.btn_disconnect);

        discoveringLayout = findViewById(R.id.discovering_layout);
        scanFinishedLayout = findViewById(R.id.scan_finished_layout);
        connectingLayout = findViewById(R.id.connecting_layout);
        scanLayout = findViewById(R.id.scan_layout);
        connectedLayout = findViewById(R.id.connected_layout);
        connectedTextView = findViewById(R.id.connectedTextView);

        // Bluetooth
        Intent gattServiceIntent = new Intent(this, BluetoothConnectionService.class);
        // No discovery starts until onServiceConnected runs, because that callback makes the first
        // startScan call.
        bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);


        // List of discovered devices
        listView = findViewById(R.id.list);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered for the activity's whole lifetime and removed in onDestroy. ACTION_FOUND is
        // system-wide, so discovery started by other apps also adds devices to this list.
        registerReceiver(mReceiver, filter);

        // click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Log.d("listView", "Clicked ID: " + mDeviceList.get(position).getAddress());
                // Discovery is cancelled before connecting, since an ongoing discovery slows a
                // connection attempt. The screen switches to the connecting panel until a state
                // event arrives.
                stopScan();
                connectedLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                discoveringLayout.setVisibility(View.GONE);
                scanFinishedLayout.setVisibility(View.GONE);
                connectingLayout.setVisibility(View.VISIBLE);
                // Requires the service to be bound, because mConnectionService is assigned only in
                // onServiceConnected; the outcome comes back as a type 7 event in onEvent.
                mConnectionService.connect(mDeviceList.get(position).getAddress());
            }
        });

        btn_scan_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before startScan makes the new scan begin from an empty list, and the
                // new adapter tells the list view so.
                mDeviceList.clear();
                listView.setAdapter(new DeviceListAdapter(DeviceScanActivity.this, R.layout.discovered_devices_adapter_view, mDeviceList));
                startScan();
            }
        });

        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
            }
        });

        btn_disconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects and then closes the service's connection, then starts a new scan
                // right away.
                mConnectionService.disconnect();
                mConnectionService.close();
                startScan();
            }
        });

        // Registered here and unregistered in onDestroy, so events still arrive while the activity
        // is stopped in the background, including the type 7 event that starts HomeActivity.
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onEvent(BluetoothEvent event){
        // Only type 7 events are handled, and their data is compared as text. For example,
        // "connected" opens HomeActivity, "connecting" does nothing, and any other value,
        // including null, restarts discovery.
        if(event.getMessageType() == 7) {
            Log.d(TAG, "onEvent: Event Fired.  Bluetooth Connection Service State changed to " + event.getMessageData());
            if("connected".equals(event.getMessageData())){
                // if connected, launch home activity
                Intent myIntent = new Intent(getBaseContext(), HomeActivity.class);
                startActivity(myIntent);
                // Passing 0 for both animations shows HomeActivity without a transition.
                overridePendingTransition(0, 0);

            } else if("connecting".equals(event.getMessageData())){
                // don't do anything yet
            } else{
                // if disconnected, start scan
                startScan();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate before super.onDestroy runs.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    // Code to manage Service lifecycle.
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast only succeeds when the service runs in this process and returns its
            // LocalBinder.
            mConnectionService = ((BluetoothConnectionService.LocalBinder) service).getService();

            Log.d(TAG, "onServiceConnected: Called");

            // check if already connected
            if(BluetoothConnectionService.getState() == 2){
                connectedTextView.setText("Connected to " + BluetoothConnectionService.getDeviceName());
                connectedLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
            } else {
                startScan();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };



    private void startScan() {

        // Each call posts its own SCAN_PERIOD timer, and stopScan removes every pending one, so
        // whichever stop comes first ends the scan.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_PERIOD);

        isScanning = true;
        // startDiscovery returns immediately; each device found arrives later as an ACTION_FOUND
        // broadcast to mReceiver.
        BluetoothAdapter.getDefaultAdapter().startDiscovery();

        connectedLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        discoveringLayout.setVisibility(View.VISIBLE);
        scanFinishedLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.GONE);
    }

    private void stopScan(){
        isScanning = false;
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        // A null token removes every pending callback and message on mHandler, so a manual stop
        // also cancels the 15-second timer.
        mHandler.removeCallbacksAndMessages(null);

        connectedLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        discoveringLayout.setVisibility(View.GONE);
        scanFinishedLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);

    }

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Log.d("Bluetooth", "Found Device: " + device.getName() + "\n              " + device.getAddress());
                // contains relies on BluetoothDevice.equals, which compares hardware addresses.
                if (!mDeviceList.contains(device)) {
                    mDeviceList.add(device);
                }
                // Each broadcast installs a new adapter over the same list, which makes the list
                // view rebuild all of its rows.
                listView.setAdapter(new DeviceListAdapter(context, R.layout.discovered_devices_adapter_view, mDeviceList));
            }
        }
    };

}
