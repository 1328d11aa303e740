package ca.telvovel.celebrightlights;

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

/**
 * Adapter for the preset list. Each row shows a mode icon, a name and a description, with edit and
 * delete buttons. The adapter binds to BluetoothConnectionService itself so that deletes can be
 * sent through it.
 */
public class PresetListAdapter extends ArrayAdapter<PresetMenuObj> {
    private static final String TAG = "Preset List Adapter";

    /**
     * This is null until onServiceConnected runs. bindService returns before the connection
     * exists, so a delete confirmed before then passes null.
     */
    private BluetoothConnectionService mConnectionService;
    private ArrayList<PresetMenuObj> mPresets;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int mViewResourceId;

    public PresetListAdapter(@NonNull Context context, int textViewResourceID, ArrayList<PresetMenuObj> presets) {
        super(context, textViewResourceID, presets);
        mPresets = presets;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = textViewResourceID;
        mContext = context;

        /**Initiate the bindings to the bluetooth connection service that will be shared between all connected activities*/
        Intent gattServiceIntent = new Intent(mContext, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. serviceConnection is
        // already set here because field initializers run before the rest of the constructor body.
        mContext.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**Releases the binding made in the constructor, once the list no longer shows this adapter*/
    public void unbindService() {
        mContext.unbindService(serviceConnection);
    }

    /**creates and returns the view for each row of the list*/
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        //PresetMenuObj, aka. preset
        PresetMenuObj mPreset = mPresets.get(position);

        //we create a workable view from the custom layout
        View row = mLayoutInflater.inflate(mViewResourceId, parent, false);
        // These ids must exist in the layout given as textViewResourceID, or findViewById returns
        // null and the calls below throw.
        TextView tv_name = row.findViewById(R.id.pattern_name);
        TextView tv_desc = row.findViewById(R.id.pattern_desc);
        ImageView edit = row.findViewById(R.id.edit);
        ImageView iconImageView = row.findViewById(R.id.iconImageView);
        ImageView delete = row.findViewById(R.id.delete);

        //set the icon based on the mode of the preset
        if(mPreset.getMode()==1) {
            // A mode other than 1, 2 or 3 sets no icon, so the row keeps whatever the layout
            // defines.
            iconImageView.setImageResource(R.drawable.ic_brush_dark_grey_24dp);
        }
        if(mPreset.getMode()==2) {
            iconImageView.setImageResource(R.drawable.ic_dashboard_dark_grey_24dp);
        }
        if(mPreset.getMode()==3) {
            iconImageView.setImageResource(R.drawable.ic_lightbulb_outline_dark_grey_24dp);
        }

        //respond to user clicking the edit button for a specific preset
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Edit Button Clicked");
                // The mode and id are read from the list at click time through the captured
                // position, not from mPreset. Mode 1 opens ColorActivity, 2 opens PatternActivity
                // and 3 opens IndividualBulbActivity; any other mode does nothing.
                int mode = mPresets.get(position).getMode();
                if (mode==1){
                    Intent colorIntent = new Intent(mContext, ColorActivity.class);
                    colorIntent.putExtra("presetId",mPresets.get(position).getId());
                    mContext.startActivity(colorIntent);
                }
                else if (mode==2) {
                    Intent patternIntent = new Intent(mContext, PatternActivity.class);
                    patternIntent.putExtra("presetId",mPresets.get(position).getId());
                    mContext.startActivity(patternIntent);
                }
                else if (mode==3) {
                    Intent bulbIntent = new Intent(mContext, IndividualBulbActivity.class);
                    bulbIntent.putExtra("presetId",mPresets.get(position).getId());
                    mContext.startActivity(bulbIntent);
                }
            }
        });

        //respond to user clicking the delete button for a specific preset
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Delete Button Clicked");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Are you sure you want to delete this preset?");

                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preset is deleted only after the user confirms. Its id is looked up
                        // by position at that moment.
                        UtilityFunctions.deletePreset(mContext, mConnectionService,TAG, mPresets.get(position).getId());
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


        //set the title and description of the view
        tv_name.setText(mPreset.getName());
        tv_desc.setText(mPreset.getDesc());


        return row;
    }

    /**
     * The service reference is stored once binding completes. Until then every call that uses
     * mConnectionService gets null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        /*Defines callbacks for  service binding, passed to bindService()
        This represents a connection to the service through an IBinder, which can be used to call service methods
        */
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This only logs. mConnectionService keeps its old reference after a disconnect.
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };
}
