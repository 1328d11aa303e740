/*
 * Runs an admin screen for the controller. Five pickers set per-string LED counts, buttons save
 * those counts or factory-reset or reboot the controller, and a dialog sets a four-digit PIN.
 * onCreate wires the views and binds BluetoothConnectionService, and once bound, serviceConnection
 * asks the controller for its current string counts and PIN. Replies come back as BluetoothEvent
 * objects on the EventBus, received only between onStart and onStop. onEvent parses their JSON and
 * updates text views on the UI thread. Until the bind completes, mConnectionService is null and
 * every command is handed to UtilityFunctions with that null.
 */
package ca.telvovel.celebrightlights;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminActivity extends AppCompatActivity {

    private static final String TAG = "AdminActivity";

    Button btn_set_led_strings;
    Button btn_cancel;
    Button btn_factory_reset;
    Button btn_reboot;
    /**
     * Set in onServiceConnected and kept afterwards; null before the first bind callback.
     */
    BluetoothConnectionService mConnectionService;
    NumberPicker np1,np2, np3, np4, np5;
    String message;

    /**
     * Shows the PIN zero-padded to four digits and is updated both from the dialog and from
     * controller replies.
     */
    private TextView pinTextView;
    private EditText pin_input;
    private ImageView pin_edit_btn;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        pinTextView = findViewById(R.id.pinTv);

        np1 = (NumberPicker)findViewById(R.id.numberPicker1);
        np2 = (NumberPicker)findViewById(R.id.numberPicker2);
        np3 = (NumberPicker)findViewById(R.id.numberPicker3);
        np4 = (NumberPicker)findViewById(R.id.numberPicker4);
        np5 = (NumberPicker)findViewById(R.id.numberPicker5);

        // Each of the five strings accepts 0 to 600, and the pickers map in order to the five
        // array positions sent to the controller.
        np1.setMinValue(0);
        np1.setMaxValue(600);
        np2.setMinValue(0);
        np2.setMaxValue(600);
        np3.setMinValue(0);
        np3.setMaxValue(600);
        np4.setMinValue(0);
        np4.setMaxValue(600);
        np5.setMinValue(0);
        np5.setMaxValue(600);

        // Every value step, including each step of a scroll or fling, sends a display preview of
        // all five values, not just the changed one.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                led_strings_changed();
            }
        });

        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                led_strings_changed();
            }
        });

        np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                led_strings_changed();
            }
        });

        np4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                led_strings_changed();
            }
        });

        np5.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                led_strings_changed();
            }
        });

        btn_set_led_strings = (Button) findViewById(R.id.btn_set_led_strings);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_factory_reset = (Button) findViewById(R.id.btn_factory_reset);
        btn_reboot = (Button) findViewById(R.id.btn_reboot);

        btn_set_led_strings.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save sends the pickers' values in the same order as the preview; the
                // current-value labels are only refreshed by onEvent, not here.
                UtilityFunctions.saveLedStrings(AdminActivity.this,mConnectionService, TAG, np1.getValue(), np2.getValue(), np3.getValue(), np4.getValue(), np5.getValue());
            }
        });

        btn_cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts HomeActivity without finishing this activity.
                Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                startActivity(intent);
            }
        });

        btn_factory_reset.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent on a single tap with no confirmation dialog.
                UtilityFunctions.factoryReset(AdminActivity.this,mConnectionService, TAG);

            }
        });

        btn_reboot.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityFunctions.reboot(AdminActivity.this,mConnectionService, TAG);
            }
        });

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // BIND_AUTO_CREATE starts the service if needed, and the matching unbindService is in
        // onDestroy, so the bind spans the whole activity life, not only while it is visible.
        bindService(new Intent(this, BluetoothConnectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);


        pin_edit_btn = findViewById(R.id.pin_edit_btn);

        pin_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
                builder.setTitle("Set Controller PIN");

// Set up the input: up to 4 digits, centered
                pin_input = new EditText(AdminActivity.this);

                // Number-only input without the signed flag rules out a minus sign, and the length
                // filter caps typed values at 9999.
                pin_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                pin_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
                pin_input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                builder.setView(pin_input);

// Set up the buttons
                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onClick:  PIN entered");
                        int parsed_pin;
                        try {
                            // Empty or unparseable text lands in the catch and becomes 0, which
                            // the range check below rejects.
                            parsed_pin = Integer.parseInt(pin_input.getText().toString());
                        } catch (NumberFormatException ex) {
                            parsed_pin = 0;
                        }
                        // Copied into a final local because parsed_pin is assigned in two places
                        // and so cannot be captured by the anonymous Runnable.
                        final int new_pin = parsed_pin;
                        // Accepts 1 to 9999, and 0 (from "0000" or an empty field) gets the toast
                        // instead; a typed "0042" parses to 42 and passes.
                        if (new_pin >0 && new_pin<=9999) {
                            UtilityFunctions.setPIN(AdminActivity.this, mConnectionService, TAG, new_pin);

                            // The label changes right after the send without waiting for a
                            // get_pin_response; dialog button callbacks already run on the main
                            // thread, so runOnUiThread runs this at once.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String num_zeros_needed = "";
                                    String temp = "" + new_pin;
                                    // Adds one zero per missing digit: 42 has length 2, so two
                                    // zeros give "PIN: 0042".
                                    for (int i = temp.length(); i < 4; i++) {
                                        num_zeros_needed += "0";
                                    }
                                    pinTextView.setText("PIN: " + num_zeros_needed + new_pin);
                                }
                            });
                        }else{
                            Toast.makeText(getApplicationContext(), "Couldn't update PIN.  make sure it's a 4 digit number.", Toast.LENGTH_SHORT).show();

                        }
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
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast assumes the binder is the service's LocalBinder; getService then gives
            // direct access to the running service instance.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) rawBinder;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            // Both requests go out only after the reference is set, and their answers are handled
            // in onEvent as get_led_strings_response and get_pin_response.
            UtilityFunctions.getLedStrings(AdminActivity.this, mConnectionService, TAG);
            UtilityFunctions.getPIN(AdminActivity.this, mConnectionService, TAG);

        }


        public void onServiceDisconnected(ComponentName classname) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

    @Override
    public void onStart(){
        super.onStart();
       // Events posted while the activity is stopped are not delivered here, so a reply arriving
       // then leaves the labels unchanged.
       EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onStop: Called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        Log.d(TAG, "onDestroy: unbindService Called");
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread, which is why each UI
     * change is wrapped in runOnUiThread.
     */
    @Subscribe
    public void onEvent(BluetoothEvent e) {
        // Only type 4, logged as a message from the controller, is handled; other event types are
        // ignored.
        if (e.getMessageType()==4){
            Log.d(TAG, "onEvent: Event Fired.  Message type = message from controller " + e.getMessageData());
            try {
                JSONObject jsonObject = new JSONObject(e.getMessageData());
                // getString throws JSONException when the M key is absent, and the catch below
                // then only prints the trace.
                String m = jsonObject.getString("M");

                if (m.equals("get_led_strings_response")){

                    // The data array must hold at least five entries, because a shorter one throws
                    // on get and nothing is shown; values appear as their JSON text, so 120 shows
                    // as "120".
                    JSONArray data = jsonObject.getJSONArray("data");
                    String data1 = data.get(0).toString();
                    String data2 = data.get(1).toString();
                    String data3 = data.get(2).toString();
                    String data4 = data.get(3).toString();
                    String data5 = data.get(4).toString();

                    runOnUiThread(new Runnable() {
                        public void run() {
                    TextView string1TextView = findViewById(R.id.string1currentTV);
                    TextView string2TextView = findViewById(R.id.string2currentTV);
                    TextView string3TextView = findViewById(R.id.string3currentTV);
                    TextView string4TextView = findViewById(R.id.string4currentTV);
                    TextView string5TextView = findViewById(R.id.string5currentTV);

                            string1TextView.setText(data1);
                            string1TextView.setVisibility(View.VISIBLE);
                            string2TextView.setText(data2);
                            string2TextView.setVisibility(View.VISIBLE);
                            string3TextView.setText(data3);
                            string3TextView.setVisibility(View.VISIBLE);
                            string4TextView.setText(data4);
                            string4TextView.setVisibility(View.VISIBLE);
                            string5TextView.setText(data5);
                            string5TextView.setVisibility(View.VISIBLE);
                        }
                    });

                }

                if(m.equals("get_pin_response")){
                    // getInt throws JSONException when data is missing or not numeric.
                    int updated_pin = jsonObject.getInt("data");

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pinTextView = findViewById(R.id.pinTv);
                            String temp = "" + updated_pin;
                            // Prefixes four zeros and drops as many leading characters as temp
                            // has: a PIN of 7 gives "00007".substring(1), shown as "PIN: 0007".
                            pinTextView.setText("PIN: " + ("0000" + temp).substring(temp.length()));
                        }
                    });
                }


            } catch (JSONException e1) {
                // Malformed replies are only printed to the log, and the screen keeps its previous
                // values.
                e1.printStackTrace();
            }
        }
    }


    /**
     * Sends the five current picker values as a preview via displayLedStrings; every picker's
     * change listener calls this.
     */
    private void led_strings_changed() {
        UtilityFunctions.displayLedStrings(AdminActivity.this,mConnectionService, TAG
                , np1.getValue()
                , np2.getValue()
                , np3.getValue()
                , np4.getValue()
                , np5.getValue()
        );
    }
}
