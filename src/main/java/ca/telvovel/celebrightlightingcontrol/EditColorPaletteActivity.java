/*
 * Lets the user edit a 16-slot color palette for the lights and push each change to the device as
 * it is made. onCreate loads the palette from the default SharedPreferences key "currentPalette"
 * (a JSON string array) into colorPaletteArray and binds to BluetoothConnectionService. Only once
 * that binding completes does onServiceConnected paint the sixteen swatches and attach their tap
 * and long-press listeners, so the swatches do nothing until then. The active color comes either
 * from ColorpickerDialog via sendColor or from long-pressing a swatch; tapping a swatch writes it
 * into the array and sends the whole palette through UtilityFunctions with mConnectionService. The
 * array is written back to preferences only when OK is pressed, after which PatternActivity is
 * started; Cancel leaves the stored value as it was.
 */
package ca.telvovel.celebrightlightingcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

public class EditColorPaletteActivity extends AppCompatActivity implements ColorpickerDialog.colorListener {
    /**
     * Used as the log tag and also passed into every UtilityFunctions call made here.
     */
    private static final String TAG = "EditColorPalette";

    //Service to handle Bluetooth connection
    BluetoothConnectionService mConnectionService;

    /**
     * Large swatch showing the active color; tapping it opens the color picker.
     */
    private CardView activeColorSwatch;
    /**
     * Six hex digits with no leading '#'; every use prepends '#' before Color.parseColor, so a
     * value that already carries '#' or is not valid hex makes parseColor throw
     * IllegalArgumentException.
     */
    private String active_color;
    /**
     * Palette being edited, in the same hex format as active_color; index i belongs to swatch
     * palette_color_block_(i+1), and the code reads indices 0 to 15.
     */
    private String[] colorPaletteArray;
    private Button cancelButton;
    private Button okButton;
    /**
     * Reads the stored palette in onCreate and writes it back when OK is pressed.
     */
    Gson gson;
    private SharedPreferences mPreferences;
    /**
     * Kept from onCreate and reused by the OK handler to write the palette.
     */
    private SharedPreferences.Editor mPreferencesEditor;

    //Callback function for when a color is selected from the color dialog
    @Override
    public void sendColor (String color) {
        // Color arrives without '#', matching the format of active_color.
        Log.d(TAG, "sendColor: got the color from the dialog.  color: " + color);
        active_color = color;
        activeColorSwatch.setCardBackgroundColor(Color.parseColor("#" + active_color));
        // Passes the same state value 2 that colorPaletteBlockClicked passes after updating the
        // palette.
        UtilityFunctions.setSystemState(this, mConnectionService, TAG, 2);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_color_palette);

        //Get the Bluetooth Service
        Intent intent = new Intent(EditColorPaletteActivity.this, BluetoothConnectionService.class);
        // Binding is asynchronous, so mConnectionService is still null for the rest of onCreate;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);


        gson = new Gson();

        // Until a color is picked or long-pressed, tapping a swatch writes white ("ffffff") into
        // it.
        active_color = "ffffff";

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();
        // Sixteen black entries, used only when no palette has been saved yet.
        String default_palette = "[\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\"]";
        String paletteString = mPreferences.getString("currentPalette", default_palette);
        // The array length comes from the stored JSON; fewer than 16 entries would make the
        // indexing in onServiceConnected and getPaletteStringFromArray throw
        // ArrayIndexOutOfBoundsException.
        colorPaletteArray = gson.fromJson(paletteString, String[].class);


        //Buttons at the bottom
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: closing dialog");
                // Leaves without writing preferences, so the saved palette stays as it was,
                // although swatch taps have already sent their changes to the lights.
                onBackPressed();
            }
        });
        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: OK selected");
                //Save the current palette to the permanent variable
                mPreferencesEditor.putString("currentPalette", gson.toJson(colorPaletteArray));
                // commit writes synchronously, so the new palette is in preferences before
                // PatternActivity is started below.
                mPreferencesEditor.commit();

                //Return to pattern activity
                Intent intent = new Intent(getBaseContext(), PatternActivity.class);
                startActivity(intent);
                // Passing 0 for both animations suppresses the transition; this activity is not
                // finished here and stays on the back stack.
                overridePendingTransition(0, 0);
            }
        });

        //Show a color picker when the active color swatch is clicked
        activeColorSwatch = (CardView) findViewById(R.id.active_color);
        // The picked color comes back through sendColor, not through this listener.
        activeColorSwatch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showColorpickerDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    private void showColorpickerDialog () {
        //Show the colorpicker dialog
        ColorpickerDialog dialog = new ColorpickerDialog();
        // The activity implements ColorpickerDialog.colorListener, and sendColor is the callback
        // for the chosen color.
        dialog.show(getFragmentManager(), "Colorpicker Dialog");
    }

    /**
     * Tapping a swatch toggles it: if it already holds the active color it is reset to black,
     * otherwise it takes the active color. For example, with active "ff0000", a tap on a slot
     * holding "00ff00" sets it to "ff0000", and a second tap sets it to "000000".
     */
    public void colorPaletteBlockClicked (int index, CardView swatch) {
        Log.d(TAG, "onClick: Palette Color Block Clicked");
        //Update the color shown on the swatch and the colorPaletteArray variable
        //Clicking a swatch that already holds the active color clears it to black
        if ( active_color != null && active_color.equals(colorPaletteArray[index]) ) {
            colorPaletteArray[index] = "000000";
            swatch.setCardBackgroundColor(Color.parseColor("#000000"));
        } else {
            colorPaletteArray[index] = active_color;
            swatch.setCardBackgroundColor(Color.parseColor("#" + active_color));
        }

        //Update the light
        UtilityFunctions.setColorPalette(this, mConnectionService, TAG, getPaletteStringFromArray(colorPaletteArray));
        // Sends the same state value 2 as sendColor does.
        UtilityFunctions.setSystemState(this, mConnectionService, TAG, 2);
    }

    //When a palette swatch is long pressed, make its color the active color
    public void colorPaletteBlockLongClicked (int index) {
        // Copies the slot's color into active_color and the large swatch only; unlike a tap,
        // nothing is sent to the lights and the palette is unchanged.
        active_color = colorPaletteArray[index];
        activeColorSwatch.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[index]));
    }

    /**
     * Builds a JSON-style array from exactly the first 16 entries, each wrapped in double quotes
     * and followed by a comma. For example, "ff0000" followed by fifteen "000000" entries gives
     * ["ff0000","000000",…,"000000"]. No escaping is done, so this matches Gson's output only for
     * plain hex strings.
     */
    public String getPaletteStringFromArray (String[] array) {
        String outputString = "[";
        for(int i = 0; i<16; i++) {
            outputString += "\"" + array[i] + "\",";
        }
        // Removes the comma left after the sixteenth entry before the closing bracket is added.
        outputString = outputString.substring(0, outputString.length() - 1);
        outputString += "]";
        return(outputString);
    }

    // Bluetooth
    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) iBinder;
            // From here on, every UtilityFunctions call in this activity uses this service
            // instance.
            mConnectionService = binder.getService();

            // Debugging
            Log.d(TAG, "onServiceConnected: Called");

            //Initialize values & callback for the color palette swatches
            final CardView pallet_color_block_1 = (CardView) findViewById(R.id.palette_color_block_1);
            pallet_color_block_1.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[0]));
            pallet_color_block_1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(0, pallet_color_block_1);
                }
            });
            pallet_color_block_1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(0);
                    // Returning true consumes the long press, so the tap listener is not also
                    // fired when it ends.
                    return(true);
                }
            });

            // Block 2 maps to index 1.
            final CardView pallet_color_block_2 = (CardView) findViewById(R.id.palette_color_block_2);
            pallet_color_block_2.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[1]));
            pallet_color_block_2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(1, pallet_color_block_2);
                }
            });
            pallet_color_block_2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(1);
                    return(true);
                }
            });

            // Block 3 maps to index 2.
            final CardView pallet_color_block_3 = (CardView) findViewById(R.id.palette_color_block_3);
            pallet_color_block_3.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[2]));
            pallet_color_block_3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(2, pallet_color_block_3);
                }
            });
            pallet_color_block_3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(2);
                    return(true);
                }
            });

            // Block 4 maps to index 3.
            final CardView pallet_color_block_4 = (CardView) findViewById(R.id.palette_color_block_4);
            pallet_color_block_4.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[3]));
            pallet_color_block_4.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(3, pallet_color_block_4);
                }
            });
            pallet_color_block_4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(3);
                    return(true);
                }
            });

            // Block 5 maps to index 4.
            final CardView pallet_color_block_5 = (CardView) findViewById(R.id.palette_color_block_5);
            pallet_color_block_5.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[4]));
            pallet_color_block_5.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(4, pallet_color_block_5);
                }
            });
            pallet_color_block_5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(4);
                    return(true);
                }
            });

            // Block 6 maps to index 5.
            final CardView pallet_color_block_6 = (CardView) findViewById(R.id.palette_color_block_6);
            pallet_color_block_6.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[5]));
            pallet_color_block_6.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(5, pallet_color_block_6);
                }
            });
            pallet_color_block_6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(5);
                    return(true);
                }
            });

            // Block 7 maps to index 6.
            final CardView pallet_color_block_7 = (CardView) findViewById(R.id.palette_color_block_7);
            pallet_color_block_7.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[6]));
            pallet_color_block_7.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(6, pallet_color_block_7);
                }
            });
            pallet_color_block_7.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(6);
                    return(true);
                }
            });

            // Block 8 maps to index 7.
            final CardView pallet_color_block_8 = (CardView) findViewById(R.id.palette_color_block_8);
            pallet_color_block_8.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[7]));
            pallet_color_block_8.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(7, pallet_color_block_8);
                }
            });
            pallet_color_block_8.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(7);
                    return(true);
                }
            });

            // Block 9 maps to index 8.
            final CardView pallet_color_block_9 = (CardView) findViewById(R.id.palette_color_block_9);
            pallet_color_block_9.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[8]));
            pallet_color_block_9.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(8, pallet_color_block_9);
                }
            });
            pallet_color_block_9.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(8);
                    return(true);
                }
            });

            // Block 10 maps to index 9.
            final CardView pallet_color_block_10 = (CardView) findViewById(R.id.palette_color_block_10);
            pallet_color_block_10.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[9]));
            pallet_color_block_10.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(9, pallet_color_block_10);
                }
            });
            pallet_color_block_10.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(9);
                    return(true);
                }
            });

            // Block 11 maps to index 10.
            final CardView pallet_color_block_11 = (CardView) findViewById(R.id.palette_color_block_11);
            pallet_color_block_11.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[10]));
            pallet_color_block_11.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(10, pallet_color_block_11);
                }
            });
            pallet_color_block_11.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(10);
                    return(true);
                }
            });

            // Block 12 maps to index 11.
            final CardView pallet_color_block_12 = (CardView) findViewById(R.id.palette_color_block_12);
            pallet_color_block_12.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[11]));
            pallet_color_block_12.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(11, pallet_color_block_12);
                }
            });
            pallet_color_block_12.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(11);
                    return(true);
                }
            });

            // Block 13 maps to index 12.
            final CardView pallet_color_block_13 = (CardView) findViewById(R.id.palette_color_block_13);
            pallet_color_block_13.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[12]));
            pallet_color_block_13.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(12, pallet_color_block_13);
                }
            });
            pallet_color_block_13.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(12);
                    return(true);
                }
            });

            // Block 14 maps to index 13.
            final CardView pallet_color_block_14 = (CardView) findViewById(R.id.palette_color_block_14);
            pallet_color_block_14.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[13]));
            pallet_color_block_14.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(13, pallet_color_block_14);
                }
            });
            pallet_color_block_14.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(13);
                    return(true);
                }
            });

            // Block 15 maps to index 14.
            final CardView pallet_color_block_15 = (CardView) findViewById(R.id.palette_color_block_15);
            pallet_color_block_15.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[14]));
            pallet_color_block_15.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(14, pallet_color_block_15);
                }
            });
            pallet_color_block_15.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(14);
                    return(true);
                }
            });

            // Block 16 uses index 15, the last entry that getPaletteStringFromArray sends.
            final CardView pallet_color_block_16 = (CardView) findViewById(R.id.palette_color_block_16);
            pallet_color_block_16.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[15]));
            pallet_color_block_16.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    colorPaletteBlockClicked(15, pallet_color_block_16);
                }
            });
            pallet_color_block_16.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    colorPaletteBlockLongClicked(15);
                    return(true);
                }
            });
        }

        // Only logs; mConnectionService is left holding the reference set in onServiceConnected.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Debugging
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };

}
