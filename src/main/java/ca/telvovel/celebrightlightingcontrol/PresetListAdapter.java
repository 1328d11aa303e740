/*
 * Shows each preset as a row with its name, description, an edit icon and a delete icon, backed by
 * the same list object the hosting activity passes in, so changes the activity makes to that list
 * appear after notifyDataSetChanged. The constructor binds its own connection to
 * BluetoothConnectionService; once connected it stores the service and asks the controller for the
 * preset list. Edit opens the screen matching the preset's mode, and delete asks for confirmation
 * before sending a delete request. Each adapter must be paired with one call to unbindService.
 */
package ca.telvovel.celebrightlightingcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PresetListAdapter extends ArrayAdapter<PresetMenuObj> {
    /**
     * Stays null until onServiceConnected runs, and is passed to UtilityFunctions as it is when
     * delete is confirmed.
     */
    private BluetoothConnectionService mConnectionService;
    private static final String TAG = "Preset List Adapter";

    private LayoutInflater mLayoutInflater;
    /**
     * The same list reference is given to the superclass, so mPresets.get and getItem read the
     * same data.
     */
    private ArrayList<PresetMenuObj> mPresets;
    private int mViewResourceId;
    private Context mContext;

    public PresetListAdapter(Context context, int textViewResourceId, ArrayList<PresetMenuObj> presets) {
        super(context, textViewResourceId, presets);
        mPresets = presets;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = textViewResourceId;
        // This context is used for bindService here, for unbindService later and for starting
        // activities from the row buttons, so it must outlive the binding.
        mContext = context;
        /*Bind to the background service */
        Intent serviceIntent = new Intent(mContext, BluetoothConnectionService.class);
        mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);



    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final PresetMenuObj presetToWorkWith = mPresets.get(position);
        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // its own listeners below, tied to this position.
        convertView = mLayoutInflater.inflate(mViewResourceId, parent, false);

        TextView presetName = (TextView) convertView.findViewById(R.id.pattern_name);
        TextView presetDesc = (TextView) convertView.findViewById(R.id.pattern_desc);
        ImageView editPresetButton = (ImageView) convertView.findViewById(R.id.edit);
        ImageView deletePresetButton = (ImageView) convertView.findViewById(R.id.delete);



        editPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Edit Button Clicked");

                // The mode is read when the icon is clicked, not when the row was built; 1 opens
                // ColorActivity, 2 PatternActivity and 3 IndividualBulbActivity, each with the
                // preset id as the presetId extra, and any other mode does nothing.
                int mode = mPresets.get(position).getMode();
                /*Send the user to the appropriate screen */
                if (mode == 1) {
                    Intent intent = new Intent(mContext, ColorActivity.class);
                    intent.putExtra("presetId", mPresets.get(position).getId());
                    mContext.startActivity(intent);

                } else if (mode == 2) {
                    Intent intent = new Intent(mContext, PatternActivity.class);
                    intent.putExtra("presetId", mPresets.get(position).getId());
                    mContext.startActivity(intent);

                } else if (mode == 3) {
                    Intent intent = new Intent(mContext, IndividualBulbActivity.class);
                    intent.putExtra("presetId", mPresets.get(position).getId());
                    mContext.startActivity(intent);

                }
            }
        });

        deletePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Delete Button Clicked");

                // The row is not removed here; the shown list changes only when the hosting
                // activity handles a later get_presets_response.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure you want to delete this preset?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is looked up at confirm time from whatever the list holds at this
                        // position then.
                        UtilityFunctions.deletePreset(mContext, mConnectionService, TAG, mPresets.get(position).getId());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();


            }
        });

        //populate the name and description
        presetName.setText(presetToWorkWith.getName());
        presetDesc.setText(presetToWorkWith.getDesc());

        return convertView;
    }

    /*Release the service binding; the hosting activity calls this in onDestroy */
    public void unbindService() {
        // Android throws IllegalArgumentException for a connection that is not bound, so this must
        // run once per adapter.
        mContext.unbindService(serviceConnection);
    }

    /*Connection to the background service */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder myBinder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService  = myBinder.getService();
            Log.d(TAG, "onServiceConnected: Called");
            // No reply is handled in this class; in PresetActivity a get_presets_response
            // refreshes the list this adapter shows.
            UtilityFunctions.getPresets(mContext, mConnectionService, TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");

        }
    };



}
