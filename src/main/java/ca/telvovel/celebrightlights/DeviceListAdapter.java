/*
 * Binds a list of BluetoothDevice objects to rows inflated from a given layout, showing each
 * device's name and hardware address. The list passed in is kept by reference, so row positions
 * index the caller's list directly.
 */
package ca.telvovel.celebrightlights;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice>{

    private LayoutInflater mLayoutInflater;
    private ArrayList<BluetoothDevice> mDevices;
    private int mViewResourceId;

    public DeviceListAdapter(Context context, int resource, ArrayList<BluetoothDevice> devices ) {
        super(context, resource, devices);
        mDevices = devices;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        BluetoothDevice device = mDevices.get(position);

        // A fresh row is inflated on every call and convertView is not reused. The layout must
        // contain views with the ids discovered_device_name and discovered_device_id, or the
        // setText calls below throw NullPointerException.
        convertView =   mLayoutInflater.inflate(mViewResourceId, parent, false);

        TextView discoveredDeviceName = convertView.findViewById(R.id.discovered_device_name);
        TextView discoveredDeviceID = convertView.findViewById(R.id.discovered_device_id);

        discoveredDeviceName.setText(device.getName());
        discoveredDeviceID.setText(device.getAddress());

        return convertView;
    }

}
