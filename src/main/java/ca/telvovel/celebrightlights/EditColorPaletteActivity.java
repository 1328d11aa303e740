/*
 * Lets the user edit a palette of sixteen six-digit hex color strings and pushes each edit to the
 * lights over the bound BluetoothConnectionService. onCreate binds the service and loads the
 * palette from default shared preferences as a JSON array through Gson, falling back to sixteen
 * black entries. The sixteen palette blocks get their colors and listeners only in
 * onServiceConnected, so mConnectionService is already set when any block click reaches
 * UtilityFunctions. A tap toggles a block between the active color and black and then sends the
 * whole palette; a long press copies that block's color into the active color. The OK button is
 * the only path that writes the palette back to preferences.
 */
package ca.telvovel.celebrightlights;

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

/**
 * Implements the dialog's colorListener so ColorpickerDialog can hand each picked color back
 * through sendColor.
 */
public class EditColorPaletteActivity extends AppCompatActivity implements ColorpickerDialog.colorListener {
  // Variables
  private SharedPreferences mPreferences;
  /**
   * Created once in onCreate and reused by the OK button, so edits are staged and committed on
   * that single editor.
   */
  private SharedPreferences.Editor mPreferencesEditor;
  /**
   * Shows active_color; tapping it opens the color picker.
   */
  private CardView activeColorSwatch;
  private Button cancelButton;
  private Button okButton;

  /**
   * Hex digits with no leading '#', because every use prepends "#" before Color.parseColor; starts
   * as "ffffff" (white) in onCreate.
   */
  private String active_color;

  /**
   * One entry per palette block, index 0 for palette_color_block_1 through index 15 for
   * palette_color_block_16; shared by the tap, long-press and OK handlers.
   */
  private String[] colorPaletteArray;

  /**
   * Decodes the stored palette in onCreate and encodes it again when OK is pressed.
   */
  Gson gson;

  // Log Tag
  private static final String TAG = "EditColorPalette";

  // Bluetooth Service and connection
  BluetoothConnectionService mConnectionService;

  // Implement the interface from the Dialog to listen for a new selected color
  // called every time a new color is chosen
  @Override
  public void sendColor(String color) {
    // update the active color with the new one from the dialog
    Log.d(TAG, "sendColor: got the color from the dialog.  color: " + color);
    // The dialog must send bare hex digits, since a leading '#' here would give "##..." and
    // Color.parseColor throws IllegalArgumentException on text it cannot parse.
    active_color = color;
    // Only the swatch and active_color change here; no palette block is recolored until one is
    // tapped.
    activeColorSwatch.setCardBackgroundColor(Color.parseColor("#" + active_color));

    // update the system state
    UtilityFunctions.setSystemState(this,mConnectionService,TAG,2);
  }

  /**
   * bindService delivers onServiceConnected later on the main thread, after onCreate returns, so
   * colorPaletteArray and the other fields below are set before the block setup in
   * serviceConnection reads them.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Must run before setContentView and findViewById, as AppCompatActivity requires.
    super.onCreate(savedInstanceState);

    // Set the view
    setContentView(R.layout.activity_edit_color_palette);

    // Bind to the bluetooth connection service
    bindService(new Intent(this, BluetoothConnectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);

    // set up Gson to handle the JSON properly
    gson = new Gson();

    // set active color to white as a default
    active_color = "ffffff";

    // Preferences to load the color palette array
    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Taken here rather than in the OK handler, so repeated OK presses stage and commit on the
    // same editor.
    mPreferencesEditor = mPreferences.edit();

    // Obtain the color palette array from the preferences, defaulting to black if unset
    String currentPalette = mPreferences.getString("currentPalette",
      "[\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\",\"000000\"]");

    // Create a string array from the JSON array
    colorPaletteArray = gson.fromJson(currentPalette, String[].class);

    // define the cancel button which returns the app to pattern
    cancelButton = findViewById(R.id.button_cancel);
    // Returns without touching preferences, so edits made on this screen are not stored under
    // currentPalette, although each tap has already been sent through UtilityFunctions.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "onClick: closing dialog");
        // Follows the normal back behaviour, which by default finishes this activity; onDestroy
        // then unbinds the service.
        onBackPressed();
      }
    });

    // define the okay button which writes the palette to memory and returns to pattern
    okButton = findViewById(R.id.button_ok);
    // Saves the palette, then moves to the pattern screen.
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "onClick: OK selected");

        // store the array to memory and commit
        mPreferencesEditor.putString("currentPalette", gson.toJson(colorPaletteArray));
        // commit writes synchronously, so the stored palette is on disk before PatternActivity is
        // started on the next lines.
        mPreferencesEditor.commit();

        // launch the pattern screen
        Intent launchActivity = new Intent(getBaseContext(), PatternActivity.class);
        // getBaseContext is used as the Intent's context; this activity is not finished here, so
        // it stays on the back stack.
        startActivity(launchActivity);
        // Zero for both animation resources turns off the enter and exit transition for this
        // switch.
        overridePendingTransition(0, 0);
      }
    });

    // set up the active color swatch
    activeColorSwatch = findViewById(R.id.active_color);
    // The picked color does not come back through this listener but later through sendColor, via
    // the colorListener interface.
    activeColorSwatch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // start the dialog
        ColorpickerDialog colorpickerDialog = new ColorpickerDialog();
        // Shown through the framework fragment manager, not the support one, so ColorpickerDialog
        // must be a framework DialogFragment.
        colorpickerDialog.show(getFragmentManager(), "Colorpicker Dialog");
      }
    });
  }

  // Define the button clicked method
  public void colorPaletteBlockClicked(int position, CardView colorPaletteCard) {
    // The tap toggles by case-insensitive comparison. With active_color "ff0000", a block holding
    // "FF0000" matches and becomes "000000", while a block holding "00ff00" becomes "ff0000". If
    // the active color is "000000", a black block matches and stays black. A null entry skips the
    // comparison and takes the active color.
    Log.d(TAG, "onClick: Palette Color Block Clicked");

    // update colors in the array
    if (colorPaletteArray[position] != null && colorPaletteArray[position].equalsIgnoreCase(active_color)) {
      // if it equals the active set to black and change the color
      colorPaletteArray[position] = "000000";
      // Recoloring the card on the spot keeps the on-screen block in step with
      // colorPaletteArray[position].
      colorPaletteCard.setCardBackgroundColor(Color.parseColor("#000000"));
    } else {
      // if not defined as active set to the active color
      colorPaletteArray[position] = active_color;
      colorPaletteCard.setCardBackgroundColor(Color.parseColor("#" + active_color));
    }

    // send new palette to the system and update the system state
    UtilityFunctions.setColorPalette(this,mConnectionService,TAG,getPaletteStringFromArray(colorPaletteArray));
    // Sent after the palette, with the same state value 2 that sendColor uses.
    UtilityFunctions.setSystemState(this,mConnectionService,TAG,2);
  }

  /**
   * Copies the block's stored string as is, so a value such as "FF0000" keeps its case in
   * active_color and then matches that block again on the next tap.
   */
  public void colorPaletteBlockLongClicked(int position) {
    //set the active color to the color in the array
    active_color = colorPaletteArray[position];
    // Reads the array entry again rather than active_color; both hold the same string at this
    // point.
    activeColorSwatch.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[position]));
  }

  /**
   * Produces a JSON array of quoted strings by plain concatenation, with no escaping, which is
   * enough for bare hex digits. The loop bound is fixed at 16, so palette_array needs at least
   * sixteen entries or indexing throws ArrayIndexOutOfBoundsException, and any extra entries are
   * left out.
   */
  public String getPaletteStringFromArray(String[] palette_array) {
    // Build a JSON array string by hand
    // JSON notation variable
    String palette_string = "[";

    // for each color added it with quotes and comma separation
    for (int i = 0; i < 16; i++) {
      // Each pass appends one quoted value and a comma, so two entries "ff0000" and "000000" build
      // ["ff0000","000000", at this stage.
      palette_string += "\"" + palette_array[i] + "\",";
    }

    // put the string together by replacing the end comma with closing bracket
    palette_string = palette_string.substring(0, palette_string.length() - 1);
    // Continuing the example, ["ff0000","000000", becomes ["ff0000","000000"].
    palette_string = palette_string + "]";

    // we should now have a properly formatted json array of color strings
    // that we can decode on the other end
    return palette_string;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the bindService call in onCreate; the same serviceConnection object must be
    // passed to both.
    unbindService(serviceConnection);
  }

  /**
   * Held in a field so the same instance reaches both bindService and unbindService.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // The cast only works for the in-process LocalBinder this service returns, which is what
      // gives direct access to the service object.
      BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) iBinder;
      mConnectionService = binder.getService();
      // From here on the UtilityFunctions calls in the tap handler receive a non-null service.
      Log.d(TAG, "onServiceConnected: Called");

      // set up the onclick for the color set blocks
      final CardView palette_color_block_1 = findViewById(R.id.palette_color_block_1);
      // Block N shows colorPaletteArray[N-1] and forwards its index N-1 to the shared handlers;
      // the same pattern repeats for all sixteen blocks.
      palette_color_block_1.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[0]));
      palette_color_block_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(0,palette_color_block_1);
        }
      });
      palette_color_block_1.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning true consumes the long press, so the click listener does not also fire and
          // toggle the block.
          colorPaletteBlockLongClicked(0);
          return true;
        }
      });
      final CardView palette_color_block_2 = findViewById(R.id.palette_color_block_2);
      // Each block is final so its anonymous listener can pass that same card back for recoloring.
      palette_color_block_2.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[1]));
      palette_color_block_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(1,palette_color_block_2);
        }
      });
      palette_color_block_2.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(1);
          return true;
        }
      });
      final CardView palette_color_block_3 = findViewById(R.id.palette_color_block_3);
      palette_color_block_3.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[2]));
      palette_color_block_3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(2,palette_color_block_3);
        }
      });
      palette_color_block_3.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(2);
          return true;
        }
      });
      final CardView palette_color_block_4 = findViewById(R.id.palette_color_block_4);
      palette_color_block_4.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[3]));
      palette_color_block_4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(3,palette_color_block_4);
        }
      });
      palette_color_block_4.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(3);
          return true;
        }
      });
      final CardView palette_color_block_5 = findViewById(R.id.palette_color_block_5);
      palette_color_block_5.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[4]));
      palette_color_block_5.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(4,palette_color_block_5);
        }
      });
      palette_color_block_5.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(4);
          return true;
        }
      });
      final CardView palette_color_block_6 = findViewById(R.id.palette_color_block_6);
      palette_color_block_6.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[5]));
      palette_color_block_6.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(5,palette_color_block_6);
        }
      });
      palette_color_block_6.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(5);
          return true;
        }
      });
      final CardView palette_color_block_7 = findViewById(R.id.palette_color_block_7);
      palette_color_block_7.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[6]));
      palette_color_block_7.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(6,palette_color_block_7);
        }
      });
      palette_color_block_7.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(6);
          return true;
        }
      });
      final CardView palette_color_block_8 = findViewById(R.id.palette_color_block_8);
      palette_color_block_8.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[7]));
      palette_color_block_8.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(7,palette_color_block_8);
        }
      });
      palette_color_block_8.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(7);
          return true;
        }
      });
      final CardView palette_color_block_9 = findViewById(R.id.palette_color_block_9);
      palette_color_block_9.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[8]));
      palette_color_block_9.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(8,palette_color_block_9);
        }
      });
      palette_color_block_9.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(8);
          return true;
        }
      });
      final CardView palette_color_block_10 = findViewById(R.id.palette_color_block_10);
      palette_color_block_10.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[9]));
      palette_color_block_10.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(9,palette_color_block_10);
        }
      });
      palette_color_block_10.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(9);
          return true;
        }
      });
      final CardView palette_color_block_11 = findViewById(R.id.palette_color_block_11);
      palette_color_block_11.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[10]));
      palette_color_block_11.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(10,palette_color_block_11);
        }
      });
      palette_color_block_11.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(10);
          return true;
        }
      });
      final CardView palette_color_block_12 = findViewById(R.id.palette_color_block_12);
      palette_color_block_12.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[11]));
      palette_color_block_12.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(11,palette_color_block_12);
        }
      });
      palette_color_block_12.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(11);
          return true;
        }
      });
      final CardView palette_color_block_13 = findViewById(R.id.palette_color_block_13);
      palette_color_block_13.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[12]));
      palette_color_block_13.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(12,palette_color_block_13);
        }
      });
      palette_color_block_13.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(12);
          return true;
        }
      });
      final CardView palette_color_block_14 = findViewById(R.id.palette_color_block_14);
      palette_color_block_14.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[13]));
      palette_color_block_14.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(13,palette_color_block_14);
        }
      });
      palette_color_block_14.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(13);
          return true;
        }
      });
      final CardView palette_color_block_15 = findViewById(R.id.palette_color_block_15);
      palette_color_block_15.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[14]));
      palette_color_block_15.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(14,palette_color_block_15);
        }
      });
      palette_color_block_15.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(14);
          return true;
        }
      });
      final CardView palette_color_block_16 = findViewById(R.id.palette_color_block_16);
      // The last block reads index 15, the highest index that getPaletteStringFromArray's fixed
      // sixteen-pass loop serializes.
      palette_color_block_16.setCardBackgroundColor(Color.parseColor("#" + colorPaletteArray[15]));
      palette_color_block_16.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          colorPaletteBlockClicked(15,palette_color_block_16);
        }
      });
      palette_color_block_16.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          colorPaletteBlockLongClicked(15);
          // True again stops the long press from falling through to the click listener.
          return true;
        }
      });
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Only logs; mConnectionService keeps its previous reference, and the palette block
      // listeners stay in place.
      Log.d(TAG, "onServiceDisconnected: Called");
    }
  };
}
