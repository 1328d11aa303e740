/*
 * Lets the user find and pick a Bluetooth device, and shows how the connection is going. The
 * activity binds to BluetoothConnectionService in onCreate. Once onServiceConnected hands over the
 * service, it either shows the current connection or starts a timed discovery, and it fills the
 * paired list. Found devices arrive through a broadcast receiver into mDeviceList, and a click on
 * either list stops discovery and asks the service to connect. Results come back as EventBus
 * events that open HomeActivity or report a failure. startScan, stopScan and the click handlers
 * all use mConnectionService, so they need the binding to have completed first.
 */
package ca.telvovel.celebrightlightingcontrol;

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
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectDialogActivity extends AppCompatActivity {
    private static final String TAG = "ConnectDialogActivity";
    private Button btn_disconnet, btn_scan_again, btn_stop;

    /**
     * Filled by the ACTION_FOUND receiver and read by the listView click handler, so a row's
     * position is its index here.
     */
    private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<>();
    /**
     * Set from the service once it is bound; it backs pairedListView, so row positions index it.
     */
    private ArrayList<BluetoothDevice> mPairedList;
    private BluetoothConnectionService mConnectionService;
    private Handler mHandler = new Handler();
    private boolean isScanning = false;
    private TextView mStatusTextView, connectedTextView;

    private ListView listView;
    private ListView pairedListView;
    /**
     * Discovery runs for at most 15000 ms, or 15 seconds, before the delayed runnable from
     * startScan calls stopScan.
     */
    private static final long SCAN_PERIOD = 15000;
    /**
     * The state changes in startScan, stopScan, both click handlers and the failure event each set
     * the visibility of all five panels.
     */
    private ConstraintLayout scanLayout, discoveringLayout, scanFinishedLayout, connectingLayout, connectedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_dialog);

        mStatusTextView = (TextView) findViewById(R.id.statusTextView);
        btn_scan_again = (Button)findViewById(R.id.btn_scan_again);
        btn_stop = (Button)findViewById(R.id.btn_stop);
        btn_disconnet = (Button) findViewById(R.id.btn_disconnect);
        discoveringLayout = (ConstraintLayout) findViewById(R.id.discovering_layout);
        scanFinishedLayout = (ConstraintLayout) findViewById(R.id.scan_finished_layout);
        connectingLayout = (ConstraintLayout) findViewById(R.id.connecting_layout);
        connectedLayout = (ConstraintLayout) findViewById(R.id.connected_layout);
        scanLayout = (ConstraintLayout) findViewById(R.id.scan_layout);
        connectedTextView = (TextView) findViewById(R.id.connectedTextView);

        Intent bindServiceIntent = new Intent(this, BluetoothConnectionService.class);
        // Binding is asynchronous, so mConnectionService stays null until onServiceConnected runs.
        bindService(bindServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        listView = (ListView) findViewById(R.id.listView);
        pairedListView = (ListView) findViewById(R.id.pairedListView);
        // Register the BroadcastReceiver for ACTION_FOUND.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Each ACTION_FOUND adds the device to mDeviceList unless it is already listed.
        registerReceiver(mReceiver, filter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("listView", "Clicked ID: " + mDeviceList.get(position).getAddress());

                // Discovery is cancelled before connecting because a running discovery slows a
                // Bluetooth connection. stopScan shows the finished panel, which the lines below
                // replace with the connecting panel.
                stopScan();
                mConnectionService.connect(mDeviceList.get(position), true);
                connectedLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                discoveringLayout.setVisibility(View.GONE);
                scanFinishedLayout.setVisibility(View.GONE);
                connectingLayout.setVisibility(View.VISIBLE);
            }
        });

        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("listView", "Clicked ID: " + mPairedList.get(position).getAddress());

                stopScan();
                // Same flow as the discovered list, but the device comes from the paired list that
                // the service supplied.
                mConnectionService.connect(mPairedList.get(position), true);
                connectedLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                discoveringLayout.setVisibility(View.GONE);
                scanFinishedLayout.setVisibility(View.GONE);
                connectingLayout.setVisibility(View.VISIBLE);
            }
        });

        btn_scan_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old results are dropped before rescanning. listView keeps its current
                // adapter until the receiver builds a new one on the next found device.
                mDeviceList.clear();
                startScan();
            }
        });

        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopScan();
            }
        });

        btn_disconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the service's connection and goes straight back to discovery.
                mConnectionService.stop();
                startScan();
            }
        });
        // Until this registration the activity receives no BluetoothEvent; onDestroy pairs it with
        // unregister.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(BluetoothEvent event) {
        // Message type 4 opens HomeActivity with no transition animation, and type 6 reports a
        // connection failure; other types are ignored.
        if (event.getMessageType() == 4) {
            Log.d(TAG, "onEvent: Event Fired.  Message data = " + event.getMessageData());
            Intent startHome = new Intent(getBaseContext(), HomeActivity.class);
            startActivity(startHome);
            overridePendingTransition(0, 0);
        }

        if (event.getMessageType() == 6) {
            Log.d(TAG, "onEvent: Event Fired.  Message data = " + event.getMessageData());
            // EventBus's default mode delivers on the posting thread, so the view changes are
            // moved to the UI thread here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ConnectDialogActivity.this, "Connection Failed", Toast.LENGTH_LONG).show();
                    connectedLayout.setVisibility(View.GONE);
                    scanLayout.setVisibility(View.VISIBLE);
                    discoveringLayout.setVisibility(View.GONE);
                    scanFinishedLayout.setVisibility(View.VISIBLE);
                    connectingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    // Create a BroadcastReceiver for ACTION_FOUND.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("Bluetooth", "Found Device: " + device.getName() + "\n              " + device.getAddress());
                // contains uses BluetoothDevice equality, which compares addresses, so a device
                // reported more than once is listed once.
                if (!mDeviceList.contains(device)) mDeviceList.add(device);
                // A new adapter over the same list is set for every found device, which redraws
                // the list with the latest entry.
                DeviceListAdapter adapter = new DeviceListAdapter(context, R.layout.discovered_devices_adapter_view, mDeviceList);
                listView.setAdapter(adapter);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the registrations and the binding made in onCreate and stops any discovery still
        // running.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        // The null check covers an activity destroyed before the service connection arrived.
        if (mConnectionService != null) {
            mConnectionService.cancelDiscovery();
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }



    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();

            Log.d(TAG, "onServiceConnected: Called");

            // State 3: already connected to a device
            if(mConnectionService.getState() == 3) {
                connectedTextView.setText("Connected to " + mConnectionService.getDeviceName());
                connectedLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
            } else {
                startScan();
            }

            // The paired list is loaded after the state check, whichever panel is shown.
            mPairedList = BluetoothConnectionService.getmPairedList();

            pairedListView.setAdapter(new DeviceListAdapter(ConnectDialogActivity.this, R.layout.discovered_devices_adapter_view, mPairedList));

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    private void startScan() {
        // Example: a scan started at 0 s is stopped by this runnable at 15 s. If startScan runs
        // again at 10 s with no stopScan in between, a second runnable is queued for 25 s. The
        // first still fires at 15 s, and its removeCallbacksAndMessages drops the second.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, (SCAN_PERIOD));
        isScanning = true;
        mConnectionService.startDiscovery();
        connectedLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        discoveringLayout.setVisibility(View.VISIBLE);
        scanFinishedLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.GONE);
    }

    private void stopScan() {
        isScanning = false;
        mConnectionService.cancelDiscovery();
        // A null token removes every pending callback on mHandler, so a manual stop also cancels
        // the 15 s timeout.
        mHandler.removeCallbacksAndMessages(null);
        connectedLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        discoveringLayout.setVisibility(View.GONE);
        scanFinishedLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
    }
}
