package ca.telvovel.celebrightlights;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog that asks for a name and description, then saves a preset using the id, mode and data
 * from its arguments.
 */
public class SavePresetAsDialog extends DialogFragment {

    private static final String TAG = "SavePresetAsDialog";

    private View view;

    private Button okButton;
    private Button cancelButton;

    EditText nameET;
    EditText descET;
    private String name;
    private String desc;
    private int id;
    private int mode;
    private String data;


    /**
     * This is null until the binding below connects. A save made before then passes null.
     */
    BluetoothConnectionService mConnectionService;

    /**Initiate the bindings to the bluetooth connection service that will be shared between all connected activities*/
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
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    public SavePresetAsDialog() {
        super();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_save_preset, container, false);

        /**Rebind the service that may or may not be connected*/
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothConnectionService.class);
        // This binds each time the view is created, through the hosting activity, and
        // onDestroyView unbinds.
        getActivity().bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);


        // Arguments must be set before the dialog is shown, or args is null and this throws.
        // Missing "preset_id" or "mode" read as 0, and a missing "data" reads as null.
        Bundle args = getArguments();
        id = args.getInt("preset_id");
        mode = args.getInt("mode");
        data = args.getString("data");


        /**cancel button*/
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: closing dialog");
                getDialog().dismiss();
            }
        });

        /**ok button, saves the preset and closes the dialog*/
        okButton = (Button) view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: OK selected");
                //save the preset
                savePreset();
                //close the dialog
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the bindService call in onCreateView.
        getActivity().unbindService(serviceConnection);
    }

    private void savePreset() {
        nameET = (EditText) view.findViewById(R.id.preset_name);
        descET = (EditText) view.findViewById(R.id.preset_description);
        // Empty fields give empty strings, not null.
        name = nameET.getText().toString();
        desc = descET.getText().toString();

        UtilityFunctions.savePreset(getActivity().getBaseContext(), mConnectionService, TAG, id, name, desc, mode, data);
        // The preset list is requested again right after the save request.
        UtilityFunctions.getPresets(getActivity().getBaseContext(), mConnectionService, TAG);

    }
}
