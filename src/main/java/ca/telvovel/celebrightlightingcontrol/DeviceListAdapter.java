/*
 * Adapts a list of Bluetooth devices to list rows that show each device's name and address. The
 * constructor keeps the given list and layout id, and getView builds the row for a position from
 * them.
 */
package ca.telvovel.celebrightlightingcontrol;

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

    public DeviceListAdapter(Context context, int resource, ArrayList<BluetoothDevice> devices){
        super(context, resource, devices);
        // The same list object is kept, not copied, so items the caller adds appear in later
        // getView calls.
        mDevices = devices;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = resource;
    }

    @NonNull
    @Override
    public View getView( int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final BluetoothDevice device = mDevices.get(position);

        // A fresh row is inflated on every call; convertView is overwritten, not reused.
        convertView = mLayoutInflater.inflate(mViewResourceId, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.discovered_device_name);
        TextView id = (TextView) convertView.findViewById(R.id.discovered_device_id);

        name.setText(device.getName());
        id.setText(device.getAddress());

        return convertView;
    }
}
