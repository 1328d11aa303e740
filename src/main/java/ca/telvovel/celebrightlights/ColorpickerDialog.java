/*
 * Shows a color-picking dialog that works through a bound BluetoothConnectionService. Creating the
 * view binds the service, and the picker wheel, the five fixed swatches, the five favorite
 * swatches and the brightness controls are wired up only once the connection arrives. Every pick
 * goes to setColor. It stores the raw hex color, scales its channels by the current brightness and
 * passes the scaled hex to UtilityFunctions.setColor right away. OK hands the scaled color to the
 * host activity, which must implement colorListener. Long-pressing a favorite saves the last raw
 * pick to shared preferences and passes it to UtilityFunctions.setFavoriteColor.
 */
package ca.telvovel.celebrightlights;

import android.app.DialogFragment;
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
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

public class ColorpickerDialog extends DialogFragment {
    private static final String TAG = "ColorpickerDialog";

    /**
     * The host activity implements this to receive the chosen color as six hex digits with no
     * leading '#'.
     */
    public interface colorListener{
        void sendColor(String color);
    }
    public colorListener mColorListener;

    private View view;
    private Button cancelButton;
    private Button okButton;
    private ColorPickerView colorPickerView;
    private SeekBar brightnessSeekBar;
    private ImageView brightnessUp;
    private ImageView brightnessDown;
    /**
     * The brightness multiplier used by setColor, taken from the seek bar progress. The arrow
     * buttons keep it between 0 and 255. It starts at 255, so colors pass through unscaled until
     * the bar moves.
     */
    private int colorBrightness;


    /**
     * Holds the last picked color before brightness scaling. Favorites save this value, and
     * brightness changes re-scale it.
     */
    private String newColor;
    /**
     * Holds the brightness-scaled form of newColor. It is sent on every change and handed to the
     * activity when OK is pressed.
     */
    private String newBrightnessCompensatedColor;
    /**
     * The favorite swatches are kept as fields because their long-press handlers repaint them
     * after saving.
     */
    CardView color_block_6;
    CardView color_block_7;
    CardView color_block_8;
    CardView color_block_9;
    CardView color_block_10;

    /**
     * In-memory copies of the five saved favorites. They are read once when the view is created
     * and replaced on each long press, so later clicks use the new value.
     */
    private String favorite_color_1;
    private String favorite_color_2;
    private String favorite_color_3;
    private String favorite_color_4;
    private String favorite_color_5;
    private SharedPreferences mPreferences;
    /**
     * A single editor is reused for every favorite save, and apply() writes the change to disk
     * asynchronously.
     */
    private SharedPreferences.Editor mPreferencesEditor;

    /**
     * This stays null until onServiceConnected runs. Every path that reaches setColor or
     * setFavoriteColor is registered inside that callback, so the service is set by the time
     * either is called.
     */
    BluetoothConnectionService mConnectionService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_color_picker, container, false);

        // Both colors start out equal at full brightness, so pressing OK before any pick sends
        // this starting value unchanged.
        newColor = "ffffff";
        newBrightnessCompensatedColor = "ffffff";
        colorBrightness = 255;

        //start service and bind
        Intent intent = new Intent(getActivity(), BluetoothConnectionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. serviceConnection finishes
        // setting up the controls once the bind completes.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Get Background Colors
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each favorite falls back to a built-in default when nothing has been saved under its key
        // yet.
        favorite_color_1 = mPreferences.getString("favorite_color_1","ff3f00");
        favorite_color_2 = mPreferences.getString("favorite_color_2","00ffff");
        favorite_color_3 = mPreferences.getString("favorite_color_3","ffff00");
        favorite_color_4 = mPreferences.getString("favorite_color_4","ff00ff");
        favorite_color_5 = mPreferences.getString("favorite_color_5","a100ff");
        mPreferencesEditor = mPreferences.edit();

        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: closing dialog");
                getDialog().dismiss();
            }
        });

        okButton = (Button) view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: OK selected");
                // The host activity must implement colorListener. The cast is repeated here at
                // click time instead of relying on the one made in onAttach.
                mColorListener = (colorListener) getActivity();
                mColorListener.sendColor(newBrightnessCompensatedColor);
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

    /**
     * Receives the bound service and only then attaches the control listeners. Until that happens
     * the controls have no listeners, so taps on them do nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            Log.d(TAG, "onServiceConnected: Called");

            // Controls are wired up only once the service is available
            colorPickerView = (ColorPickerView) view.findViewById(R.id.colorPickerView);
            colorPickerView.setColorListener(new ColorListener() {
                @Override
                public void onColorSelected(ColorEnvelope colorEnvelope) {
                    Log.i("COLOR_SELECTED", "Color Selected: " +colorEnvelope.getColorHtml());
                    setColor(colorEnvelope.getColorHtml());
                }
            });

            // The first five swatches send fixed colors and have no long-press action.
            CardView color_block_1 = view.findViewById(R.id.color_block_1);
            color_block_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 1 Clicked");
                    setColor("ffffff");
                }
            });

            CardView color_block_2 = view.findViewById(R.id.color_block_2);
            color_block_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 2 Clicked");
                    setColor("FE9826");
                }
            });

            CardView color_block_3 = view.findViewById(R.id.color_block_3);
            color_block_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 3 Clicked");
                    setColor("ff0000");
                }
            });

            CardView color_block_4 = view.findViewById(R.id.color_block_4);
            color_block_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 4 Clicked");
                    setColor("00ff00");
                }
            });

            CardView color_block_5 = view.findViewById(R.id.color_block_5);
            color_block_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 5 Clicked");
                    setColor("0000ff");
                }
            });

            color_block_6 = view.findViewById(R.id.color_block_6);
            // Paints each favorite swatch with its saved color. The stored string must be bare hex
            // digits for Color.parseColor to accept it.
            color_block_6.setCardBackgroundColor(Color.parseColor("#" + favorite_color_1));
            color_block_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 6 Clicked");
                    setColor(favorite_color_1);
                }
            });
            // A long press saves the last unscaled pick as favorite 1. It pushes the color to the
            // device, persists it, repaints the block and keeps it for later clicks. Returning true
            // consumes the press so the plain click does not also fire.
            color_block_6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 1 updated to: " + newColor);
                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 1, newColor);
                    mPreferencesEditor.putString("favorite_color_1",newColor);
                    mPreferencesEditor.apply();
                    color_block_6.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    favorite_color_1 = newColor;
                    return true;
                }
            });

            color_block_7 = view.findViewById(R.id.color_block_7);
            color_block_7.setCardBackgroundColor(Color.parseColor("#" + favorite_color_2));
            color_block_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 7 Clicked");
                    setColor(favorite_color_2);
                }
            });
            // Uses the same save sequence as favorite 1, for slot 2 and its own preference key.
            color_block_7.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 2 updated to: " + newColor);
                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 2, newColor);
                    mPreferencesEditor.putString("favorite_color_2",newColor);
                    mPreferencesEditor.apply();
                    color_block_7.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    favorite_color_2 = newColor;
                    return true;
                }
            });

            color_block_8 = view.findViewById(R.id.color_block_8);
            color_block_8.setCardBackgroundColor(Color.parseColor("#" + favorite_color_3));
            color_block_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 8 Clicked");
                    setColor(favorite_color_3);
                }
            });
            // Uses the same save sequence for slot 3.
            color_block_8.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 3 updated to: " + newColor);
                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 3, newColor);
                    mPreferencesEditor.putString("favorite_color_3",newColor);
                    mPreferencesEditor.apply();
                    color_block_8.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    favorite_color_3 = newColor;
                    return true;
                }
            });

            color_block_9 = view.findViewById(R.id.color_block_9);
            color_block_9.setCardBackgroundColor(Color.parseColor("#" + favorite_color_4));
            color_block_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 9 Clicked");
                    setColor(favorite_color_4);
                }
            });
            // Uses the same save sequence for slot 4.
            color_block_9.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 4 updated to: " + newColor);
                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 4, newColor);
                    mPreferencesEditor.putString("favorite_color_4",newColor);
                    mPreferencesEditor.apply();
                    color_block_9.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    favorite_color_4 = newColor;
                    return true;
                }
            });

            color_block_10 = view.findViewById(R.id.color_block_10);
            color_block_10.setCardBackgroundColor(Color.parseColor("#" + favorite_color_5));
            color_block_10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 10 Clicked");
                    setColor(favorite_color_5);
                }
            });
            // Uses the same save sequence for slot 5.
            color_block_10.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 5 updated to: " + newColor);
                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 5, newColor);
                    mPreferencesEditor.putString("favorite_color_5",newColor);
                    mPreferencesEditor.apply();
                    color_block_10.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    favorite_color_5 = newColor;
                    return true;
                }
            });

            // Every brightness change goes through the seek bar, so its progress is the one source
            // of colorBrightness.
            brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightnessSeekBar);
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d(TAG, "Brightness SeekBar onProgressChanged: progress = " + progress);
                    colorBrightness = progress;
                    setColor(newColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            brightnessUp = (ImageView) view.findViewById(R.id.brightness_up);
            brightnessUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // Steps up by 50 and clamps at 255; for example, progress 230 gives 280, which
                    // is set to 255. setProgress triggers onProgressChanged only when the value
                    // actually changes.
                    int newBrightness = brightnessSeekBar.getProgress() + 50;
                    if(newBrightness > 255) {
                        brightnessSeekBar.setProgress(255);
                    } else {
                        brightnessSeekBar.setProgress(newBrightness);
                    }
                }
            });

            brightnessDown = (ImageView) view.findViewById(R.id.brightness_down);
            brightnessDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // Steps down by 50 and clamps at 0; for example, progress 30 gives -20, which
                    // is set to 0.
                    int newBrightness = brightnessSeekBar.getProgress() - 50;
                    if(newBrightness < 0) {
                        brightnessSeekBar.setProgress(0);
                    } else {
                        brightnessSeekBar.setProgress(newBrightness);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs the event. mConnectionService keeps its last value and the controls stay
            // wired.
            Log.d(TAG, "onServiceDisconnected: Called");
        }
    };


    /**
     * Stores the raw color, scales each channel by colorBrightness/255 and sends the result. The
     * parameter shadows the field, which is why this.newColor is needed. The argument must be bare
     * hex digits because '#' is prepended here; an invalid string makes Color.parseColor throw
     * IllegalArgumentException.
     */
    private void setColor(String newColor) {
        this.newColor = newColor;
        int setColor = Color.parseColor("#" +newColor);
        int red = Color.red(setColor);
        int blue = Color.blue(setColor);
        int green = Color.green(setColor);
        Log.d(TAG, "setColor: Color String = " + newColor);
        Log.d(TAG, "setColor: Red " + red + ", Green " + green + ", Blue " + blue + ".");

        // Multiplying before dividing keeps integer precision. A channel of 200 at brightness 128
        // gives 25600 / 255 = 100, and at brightness 255 each channel comes back unchanged.
        red = (red * colorBrightness) / 255;
        green = (green * colorBrightness) / 255;
        blue = (blue * colorBrightness) / 255;
        Log.d(TAG, "setColor: Brightness Compensated Red " + red + ", Green " + green + ", Blue " + blue + ".");

        // Color.rgb sets full alpha, and the mask with 0xFFFFFF removes it. %06X pads the result
        // to six uppercase digits; for example, red 0, green 0 and blue 16 give 000010.
        newBrightnessCompensatedColor = String.format("%06X", 0xFFFFFF & Color.rgb(red, green, blue));

        Log.d(TAG, "setColor: Brightness Compensated hex = " + newBrightnessCompensatedColor);

        UtilityFunctions.setColor(getActivity(), mConnectionService, TAG,newBrightnessCompensatedColor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mColorListener = (colorListener) getActivity();
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: ClassCastException: " + e.getMessage());
        }
    }
}
