/*
 * Shows a color-choosing dialog for the lights: a color wheel, five fixed preset swatches, five
 * favorite swatches the user can overwrite, and a brightness slider with step buttons.
 * onCreateView inflates the layout, resets the working color to white at full brightness, loads
 * the favorites from default shared preferences and binds to BluetoothConnectionService. The
 * picker, swatches and slider are wired only once the service connects. Every choice goes through
 * setColor, which keeps the raw hex, scales each channel by brightness and passes the scaled hex
 * to UtilityFunctions.setColor with the bound service. OK hands the scaled hex to the host
 * activity through colorListener, and onDestroyView unbinds the service.
 */
package ca.telvovel.celebrightlightingcontrol;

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

    private Button cancelButton;
    private Button okButton;
    /**
     * Favorite swatches are fields rather than locals so their long-press handlers can repaint
     * them after a new favorite is stored.
     */
    CardView color_block_6;
    CardView color_block_7;
    CardView color_block_8;
    CardView color_block_9;
    CardView color_block_10;
    /**
     * Raw six-digit hex, without '#', of the last chosen color before brightness scaling;
     * favorites store this value, and slider moves re-scale it.
     */
    private String newColor;
    /**
     * Brightness-scaled hex sent on every change and returned to the activity on OK; upper-case
     * because it is built with %06X.
     */
    private String newBrightnessCompensatedColor;
    /**
     * Scale factor out of 255 applied to each channel in setColor; 255 leaves the color unchanged
     * and 0 gives black.
     */
    private int colorBrightness;
    private SeekBar brightnessSeekBar;
    private View view;
    /**
     * Favorite colors as hex without '#', kept in step with preference keys favorite_color_1 to
     * favorite_color_5 and shown on swatches 6 to 10.
     */
    private String favorite_color_1;
    private String favorite_color_2;
    private String favorite_color_3;
    private String favorite_color_4;
    private String favorite_color_5;
    private ImageView brightnessUp;
    private ImageView brightnessDown;

    private ColorPickerView colorPickerView;

    /**
     * Stays null until onServiceConnected runs, and every handler that uses it is created inside
     * that callback.
     */
    BluetoothConnectionService mConnectionService;

    private SharedPreferences mPreferences;
    /**
     * One editor shared by all five long-press handlers; it is created in onCreateView, before the
     * service can connect.
     */
    private SharedPreferences.Editor mPreferencesEditor;

    /**
     * At construction the fragment has no host activity, so this starts as null; the usable value
     * is assigned in onAttach and again in the OK handler.
     */
    public colorListener mColorListener = (colorListener) getActivity();


    /**
     * The host activity implements this to receive the final brightness-scaled hex when OK is
     * pressed.
     */
    public interface colorListener{
        public void sendColor(String colorHex);
    }


    /**
     * All control wiring lives in this callback, so no picker, swatch or slider handler exists
     * until the binder delivers the service. The view it searches was inflated in onCreateView
     * before bindService was called.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();

            Log.d(TAG, "onServiceConnected: Called");

            colorPickerView = (ColorPickerView) view.findViewById(R.id.colorPickerView);

            // Every wheel selection is routed through setColor, so the current brightness is
            // applied to it too.
            colorPickerView.setColorListener(new ColorListener() {
                @Override
                public void onColorSelected(ColorEnvelope colorEnvelope) {
                    Log.i("COLOR_SELECTED", "Color Selected: " + colorEnvelope.getColorHtml());
                    setColor(colorEnvelope.getColorHtml());
                }
            });

            // Preset Color Buttons
            CardView color_block_1 = (CardView) view.findViewById(R.id.color_block_1);
            color_block_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 1 Clicked");
                    setColor("ffffff");
                }
            });
            CardView color_block_2 = (CardView) view.findViewById(R.id.color_block_2);
            color_block_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 2 Clicked");
                    setColor("ffe671");
                }
            });
            CardView color_block_3 = (CardView) view.findViewById(R.id.color_block_3);
            color_block_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 3 Clicked");
                    setColor("ff0000");
                }
            });
            CardView color_block_4 = (CardView) view.findViewById(R.id.color_block_4);
            color_block_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 4 Clicked");
                    setColor("00ff00");
                }
            });
            CardView color_block_5 = (CardView) view.findViewById(R.id.color_block_5);
            color_block_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 5 Clicked");
                    setColor("0000ff");
                }
            });

            // Favorite Color Buttons
            color_block_6 = (CardView) view.findViewById(R.id.color_block_6);
            // The swatch is painted from the stored favorite when the service connects; an entry
            // that is not a six-digit hex would make Color.parseColor throw here.
            color_block_6.setCardBackgroundColor(Color.parseColor("#" + favorite_color_1));
            color_block_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 6 Clicked");
                    setColor(favorite_color_1);
                }
            });
            // Saves the current raw color, not the scaled one, so recalling the favorite later
            // applies the brightness of that moment instead of compounding it. Returning true
            // consumes the long press, so the click handler does not also fire.
            color_block_6.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 1 updated to: " + newColor);

                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 1, newColor);

                    // The key must match the one read in onCreateView; apply writes in the
                    // background, and the field and swatch are updated right away.
                    mPreferencesEditor.putString("favorite_color_1", newColor);
                    mPreferencesEditor.apply();
                    favorite_color_1 = newColor;
                    color_block_6.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    return true;
                }
            });
            color_block_7 = (CardView) view.findViewById(R.id.color_block_7);
            color_block_7.setCardBackgroundColor(Color.parseColor("#" + favorite_color_2));
            color_block_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 7 Clicked");
                    setColor(favorite_color_2);
                }
            });
            color_block_7.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 2 updated to: " + newColor);

                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 2, newColor);

                    mPreferencesEditor.putString("favorite_color_2", newColor);
                    mPreferencesEditor.apply();
                    favorite_color_2 = newColor;
                    color_block_7.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    return true;
                }
            });
            color_block_8 = (CardView) view.findViewById(R.id.color_block_8);
            color_block_8.setCardBackgroundColor(Color.parseColor("#" + favorite_color_3));
            color_block_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 8 Clicked");
                    setColor(favorite_color_3);
                }
            });
            color_block_8.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 3 updated to: " + newColor);

                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 3, newColor);

                    mPreferencesEditor.putString("favorite_color_3", newColor);
                    mPreferencesEditor.apply();
                    favorite_color_3 = newColor;
                    color_block_8.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    return true;
                }
            });
            color_block_9 = (CardView) view.findViewById(R.id.color_block_9);
            color_block_9.setCardBackgroundColor(Color.parseColor("#" + favorite_color_4));
            color_block_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 9 Clicked");
                    setColor(favorite_color_4);
                }
            });
            color_block_9.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 4 updated to: " + newColor);

                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 4, newColor);

                    mPreferencesEditor.putString("favorite_color_4", newColor);
                    mPreferencesEditor.apply();
                    favorite_color_4 = newColor;
                    color_block_9.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    return true;
                }
            });
            color_block_10 = (CardView) view.findViewById(R.id.color_block_10);
            color_block_10.setCardBackgroundColor(Color.parseColor("#" + favorite_color_5));
            color_block_10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: Color Block 10 Clicked");
                    setColor(favorite_color_5);
                }
            });
            color_block_10.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Color Favorite 5 updated to: " + newColor);

                    UtilityFunctions.setFavoriteColor(getActivity(), mConnectionService, TAG, 5, newColor);

                    mPreferencesEditor.putString("favorite_color_5", newColor);
                    mPreferencesEditor.apply();
                    favorite_color_5 = newColor;
                    color_block_10.setCardBackgroundColor(Color.parseColor("#" + newColor));
                    return true;
                }
            });
            brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightnessSeekBar);
            // Programmatic setProgress calls from the step buttons also reach onProgressChanged
            // when the value changes, so every brightness change re-scales and resends the current
            // raw color here.
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d(TAG, "Brightness SeekBar onProgressChanged: progress = " + progress);
                    // The progress value is used directly as the 0 to 255 factor in setColor.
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
                    // Steps up by 50 and clamps at 255, so 230 plus 50 gives 280, which is set as
                    // 255.
                    int newBright = brightnessSeekBar.getProgress() + 50;
                    if (newBright > 255) {
                        brightnessSeekBar.setProgress(255);
                    }
                    else {
                        brightnessSeekBar.setProgress(newBright);
                    }
                }
            });
            brightnessDown = (ImageView) view.findViewById(R.id.brightness_down);
            brightnessDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: brightness up Clicked");
                    // Steps down by 50 and clamps at 0, so 30 minus 50 gives minus 20, which is
                    // set as 0.
                    int newBright = brightnessSeekBar.getProgress() - 50;
                    if (newBright < 0) {
                        brightnessSeekBar.setProgress(0);
                    }
                    else {
                        brightnessSeekBar.setProgress(newBright);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: Called");
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because onServiceConnected looks up the controls later, after this
        // method has returned.
        view = inflater.inflate(R.layout.dialog_color_picker, container, false);

        // Every new view starts from white at full brightness, so a chosen color is not carried
        // over when the dialog is recreated.
        newColor = "ffffff";
        newBrightnessCompensatedColor = "ffffff";
        colorBrightness = 255;

        Intent intent = new Intent(getActivity(), BluetoothConnectionService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, on the
        // main thread.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The defaults apply only when no favorite has been stored under the key.
        favorite_color_1 = mPreferences.getString("favorite_color_1", "ff3f00");
        favorite_color_2 = mPreferences.getString("favorite_color_2", "00ffff");
        favorite_color_3 = mPreferences.getString("favorite_color_3", "ffff00");
        favorite_color_4 = mPreferences.getString("favorite_color_4", "ff00ff");
        favorite_color_5 = mPreferences.getString("favorite_color_5", "a100ff");
        mPreferencesEditor = mPreferences.edit();

        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: closing dialog");
                // Dismisses without calling sendColor; colors already passed to
                // UtilityFunctions.setColor while choosing are not reverted here.
                getDialog().dismiss();
            }
        });

        okButton = (Button) view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: OK selected");
                // The host is re-read as the listener at click time, so the activity attached at
                // that moment gets the color.
                mColorListener = (colorListener) getActivity();
                mColorListener.sendColor(newBrightnessCompensatedColor);
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Stores the raw hex, scales each channel by colorBrightness/255 with integer division, and
     * sends the result. For example, "ff8000" at brightness 128 gives red 255*128/255 = 128, green
     * 128*128/255 = 64 (64.25 truncated) and blue 0, so the result is "804000".
     */
    private void setColor(String ColorStr) {
        newColor = ColorStr;
        // Assume ColorStr only has six chars, no # symbol.
        int initalColor = Color.parseColor("#" + ColorStr);
        int r = Color.red(initalColor);
        int g = Color.green(initalColor);
        int b = Color.blue(initalColor);
        Log.d(TAG, "setColor: Color String = " + ColorStr);
        Log.d(TAG, "setColor: Red " + r + ", Green " + g + ", Blue " + b + ".");
        // Calculate the brightness compensated color:
        int r_bright = r * colorBrightness / 255;
        int g_bright = g * colorBrightness / 255;
        int b_bright = b * colorBrightness / 255;
        Log.d(TAG, "setColor: Brightness Compensated Red " + r_bright + ", Green " + g_bright + ", Blue " + b_bright + ".");
        // now put the rgb back together to calculate the corresponding hex value:
        int color = Color.rgb(r_bright, g_bright, b_bright);
        // Color.rgb sets alpha to 0xff, and without this mask %06X would print eight digits, such
        // as "FF804000".
        color = color & 0x00ffffff; // remove the 'alpha' part if it exists
        newBrightnessCompensatedColor = String.format("%06X", color);
        Log.d(TAG, "setColor: Brightness Compensated hex = " + newBrightnessCompensatedColor);

        // Sends on every change rather than waiting for OK, so the lights follow the selection as
        // it is made.
        UtilityFunctions.setColor(getActivity(), mConnectionService, TAG, newBrightnessCompensatedColor);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView; a recreated view binds again and onServiceConnected
        // rewires its new controls.
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement colorListener, the cast fails and the error is only
            // logged, leaving mColorListener as it was.
            mColorListener = (colorListener) getActivity();

        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: ClassCastException: " + e.getMessage());
        }
    }
}
