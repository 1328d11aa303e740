/*
 * Dialog that collects a name and description for a preset and passes them to
 * UtilityFunctions.savePreset, together with the id, mode and data taken from its arguments.
 * onCreateView builds the view and binds the hosting activity to BluetoothConnectionService. The
 * connection callback stores the bound service, and the OK handler passes it along when saving.
 * onDestroyView releases the binding, so each created view holds exactly one bind.
 */
package ca.telvovel.celebrightlightingcontrol;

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

public class SavePresetAsDialog extends DialogFragment {

    private static final String TAG = "SavePresetAsDialog";

    private Button cancelButton;
    private Button okButton;

    EditText nameET;
    EditText descET;
    private String name;
    private String desc;
    private int id;
    private int mode;
    private String data;

    private View view;

    // set up a service connection to the Bluetooth Connection Service
    BluetoothConnectionService mConnectionService;

    /**
     * Stores the service obtained from the local binder; mConnectionService holds null until this
     * callback has run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //This is called when the connection with the service has
            // been established.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_save_preset, container, false);

        // Binding goes through the activity and is undone in onDestroyView, so bind and unbind are
        // paired per view lifetime rather than per fragment instance.
        Intent intent = new Intent(getActivity(), BluetoothConnectionService.class);
        getActivity().bindService(intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);

        // An arguments bundle must be set before the dialog is shown; a missing int key reads as 0
        // and a missing data string as null.
        Bundle arguments = getArguments();
        id = arguments.getInt("preset_id");
        mode = arguments.getInt("mode");
        data = arguments.getString("data");

        cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: closing dialog");
                getDialog().dismiss();
            }
        });
        okButton = view.findViewById(R.id.btnOk);
        // The preset is saved synchronously first, and only then is the dialog closed.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: OK selected");
                // save the preset and close
                savePreset();
                getDialog().dismiss();
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unbindService(serviceConnection);
    }



    /**
     * Reads both text fields at the moment OK is pressed, so empty fields arrive as empty strings,
     * and hands them with the id, mode and data from the arguments to the shared save helper.
     */
    private void savePreset() {
        nameET = view.findViewById( R.id.preset_name );
        descET = view.findViewById( R.id.preset_description );

        name = nameET.getText().toString();
        desc = descET.getText().toString();
        UtilityFunctions.savePreset( getActivity().getBaseContext(), mConnectionService, TAG,
                                    id, name, desc, mode, data );
    }


}
