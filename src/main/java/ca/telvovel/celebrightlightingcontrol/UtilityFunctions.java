/*
 * Turns lighting-controller commands into JSON text and writes them over a
 * BluetoothConnectionService. It also provides two helpers: one picks a free preset slot and one
 * formats colour values as hex strings. Each public command method builds one fixed-shape message
 * and hands it to sendMessage. sendMessage checks that the service is bound and reports state 3,
 * appends a '|' delimiter and writes the bytes. No reply is read here, so the get methods only
 * send requests. findAvailablePresetSlot reads a Gson-serialized preset list from default
 * SharedPreferences and uses isInArray to find the lowest unused id.
 */
package ca.telvovel.celebrightlightingcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and no per-call state; every command method takes the caller's Context
 * (used for the not-connected toast), the service and the caller's log tag.
 */
public class UtilityFunctions {

    /**
     * Used only by findAvailablePresetSlot; inside the send methods the TAG parameter shadows this
     * field, so those log under the caller's tag.
     */
    private static final String TAG = "Utility Functions";

    public static void setPowerOn(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"turnOn\"}";
        sendMessage(context, mConnectionService, TAG, message);
    }

    public static void setPowerOff(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"turnOff\"}";
        sendMessage(context, mConnectionService, TAG, message);
    }

    /**
     * theColor is wrapped in quotes but not escaped, so it must hold no quote or backslash;
     * "ff0000" yields {"messageType":"solidColor", "data":"ff0000"}.
     */
    public static void setColor(Context context, BluetoothConnectionService mConnectionService, String TAG, String theColor){
        String message = "{\"messageType\":\"solidColor\", \"data\":\"" + theColor + "\"}";
        sendMessage(context, mConnectionService, TAG, message);
    }

    public static void setBrightness(Context context, BluetoothConnectionService mConnectionService, String TAG, int theBrightness){
        String message = "{\"messageType\":\"setBrightness\", \"data\":" + theBrightness + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    /**
     * theCurrentPalette is spliced in unquoted, so the caller must pass ready JSON text such as a
     * number; theSpeed goes out under the key thisDelay.
     */
    public static void setPattern(Context context, BluetoothConnectionService mConnectionService, String TAG, int thePatternId, String theCurrentPalette, int paletteBlending, int directionSwitch, int theBrightness, int theSpeed, int theDensity){
        String message = "{\"messageType\":\"loadPattern\", \"data\":" + "{\"id\":" + thePatternId + ", ";
        message = message + "\"currentPalette\":" + theCurrentPalette + ",";
        message = message + "\"paletteBlending\":" + paletteBlending + ",";
        message = message + "\"directionSwitch\":" + directionSwitch + ",";
        message = message + "\"brightness\":" + theBrightness + ",";
        message = message + "\"thisDelay\":" + theSpeed + ",";
        message = message + "\"density\":" + theDensity;
        // The two braces close the inner data object and then the outer message, so with density
        // 10 the text ends ..."density":10}}.
        message = message + "}}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    /**
     * colorArray is inserted as raw JSON and must already be a valid JSON value such as array
     * text; nothing is validated before sending.
     */
    public static void setColorArray(Context context, BluetoothConnectionService mConnectionService, String TAG, String colorArray){
        String message =  "{\"messageType\":\"colorArray\", \"data\":"  + colorArray + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void setBulbColor(Context context, BluetoothConnectionService mConnectionService, String TAG, int bulb_id, String color){
        String message = "{\"messageType\":\"setBulbColor\", \"data\":{\"bulb_id\":" + bulb_id + ",\"color\":\"" + color + "\"}}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void setColorPalette(Context context, BluetoothConnectionService mConnectionService, String TAG, String colorPalette){
        String message = "{\"messageType\":\"setColorPalette\", \"data\":" + colorPalette + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void setSystemState(Context context, BluetoothConnectionService mConnectionService, String TAG, int state){
        String message = "{\"messageType\":\"set_system_state\", \"data\":" + state + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void loadPreset(Context context, BluetoothConnectionService mConnectionService, String TAG, int presetId){
        String message = "{\"messageType\":\"loadPreset\", \"data\":" + presetId + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void setFavoriteColor(Context context, BluetoothConnectionService mConnectionService, String TAG, int favoriteId, String rgb){
        String message = "{\"messageType\":\"setFavoriteColor\", \"data\":{\"favorite_color_id\":" + favoriteId + ",\"color\":\"" + rgb + "\"}}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void savePreset(Context context, BluetoothConnectionService mConnectionService, String TAG, int presetId, String presetName, String presetDescription, int mode, String theData){
        // Name and description go out as quoted, escaped strings, while theData is inserted as raw JSON.
        String message = "{\"messageType\":\"save_preset\",\"data\":{ \"id\":" + presetId + ",\"preset_name\":" + JSONObject.quote(presetName) + ",\"preset_description\":" + JSONObject.quote(presetDescription) + ",\"mode\":" + mode + ",\"data\":" + theData + "}}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void deletePreset(Context context, BluetoothConnectionService mConnectionService, String TAG, int presetId){
        String message = "{\"messageType\":\"delete_preset\",\"data\":" +presetId + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    /**
     * This and saveLedStrings send the same five-element array in argument order and differ only
     * in messageType; 50,0,0,0,0 becomes [50,0,0,0,0].
     */
    public static void displayLedStrings(Context context, BluetoothConnectionService mConnectionService, String TAG, int string1, int string2, int string3, int string4, int string5){
        String message = "{\"messageType\":\"display_led_strings\",\"data\":" + "[" + string1 + "," + string2 + "," + string3 + "," + string4 + "," + string5 + "]}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void saveLedStrings(Context context, BluetoothConnectionService mConnectionService, String TAG, int string1, int string2, int string3, int string4, int string5){
        String message = "{\"messageType\":\"save_led_strings\",\"data\":" + "[" + string1 + "," + string2 + "," + string3 + "," + string4 + "," + string5 + "]}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    /**
     * Sent as soon as called; there is no confirmation step at this level.
     */
    public static void factoryReset(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"factory_reset\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void reboot(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"reboot_controller\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }


    /**
     * The get methods return nothing; whatever the controller answers has to be picked up by code
     * that reads from the service.
     */
    public static void getBrightness(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"get_brightness\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void getNumLeds(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"get_num_leds\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void getTime(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"get_time\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void getSystemState(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"get_system_state\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void getPresets(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"get_presets\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }

    public static void getPresetData(Context context, BluetoothConnectionService mConnectionService, String TAG, int presetId){
        String message = "{\"messageType\":\"get_preset_data\",\"data\":" + presetId + "}";
        sendMessage(context,mConnectionService, TAG, message);
    }


    public static void getFavoriteColors(Context context, BluetoothConnectionService mConnectionService, String TAG){
        String message = "{\"messageType\":\"get_favorite_colors\"}";
        sendMessage(context,mConnectionService, TAG, message);
    }



    /**
     * Checks run in a fixed order. A null service only logs, and a bound service not in state 3
     * logs and shows a short toast, so context must be usable for Toast. Only then is the message
     * written. The null check must come first because calling getState on null would throw
     * NullPointerException.
     */
    private static void sendMessage(Context context, BluetoothConnectionService mConnectionService, String TAG, String message){

        if(mConnectionService == null){
            Log.d(TAG, "sendMessage: Not bound to connection service, cannot sent message: " + message);
            return;
        }

        int deviceState = mConnectionService.getState();

        // 3 = connected
        if(deviceState != 3)
        {
            Log.d(TAG, "sendMessage: NOT CONNECTED, therefore message could not be sent: " +message);
            Toast.makeText(context, "Not Connected", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty message is dropped silently; otherwise '|' is appended after every message, so
        // a reboot goes out as {"messageType":"reboot_controller"}|.
        if (message.length()>0){
            message = message + "|";
            mConnectionService.write(message.getBytes());
            Log.d(TAG, "sendMessage: " +message);

        }
    }

    /**
     * Returns the lowest preset id not already stored. The range is 1 to 60 normally, or 51 to 60
     * when controllerType is 3, and the result is 0 when every id in that range is taken. For
     * example, stored ids 1, 2 and 4 with type 1 give 3. Type 3 with ids 51 and 52 gives 53 even
     * though 3 is free.
     */
    public static int findAvailablePresetSlot(int controllerType, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key yields an empty string; the null check below treats a parse that produces
        // no list as zero used slots.
        String json = sharedPreferences.getString("preset_list", "");
        Log.d(TAG, "JSON mPresetList string = " + json);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds
        // PresetMenuObj items rather than untyped maps.
        Type type = new TypeToken<ArrayList<PresetMenuObj>>() {}.getType();
        ArrayList<PresetMenuObj> mPresetList = gson.fromJson(json, type);
        int arrayListSize = mPresetList == null ? 0 : mPresetList.size();
        int[] usedMemorySlots = new int[arrayListSize];

        for (int i=0; i<arrayListSize; i++){
            usedMemorySlots[i]=mPresetList.get(i).getId();
        }

        int i = 1;

        if (controllerType ==3) {
            //this is an aircycle type controller
            i=51;
        }

        while (i<61){
            if(!isInArray(usedMemorySlots, i)){
                return i;
            }
            i++;
        }
        // 0 lies outside both ranges, so callers can read it as no free slot.
        return 0;
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false, and a null array
     * throws NullPointerException.
     */
    public static boolean isInArray(int[] array, int value) {
        boolean isInArray = false;

        for (int element : array)
            if (element == value) {
                isInArray = true;
                break;
            }

        return isInArray;
    }

    /**
     * Converts each element to a six-character string; a null input gives null rather than an
     * empty array.
     */
    public static String[] toHexStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        String[] hexStrings = new String[jsonArray.length()];
        for (int i = 0; i < hexStrings.length; i++) {
            // A missing index gives an empty string, which the padding turns into 000000; a
            // numeric entry becomes its decimal text, so 255 ends up as 000255.
            String hexString = jsonArray.optString(i);
            // left-pad to six hex digits
            hexString = ("000000" + hexString).substring(hexString.length());
            // Because substring starts at the input's length, longer inputs keep only their last
            // six characters: "ff" becomes "0000ff" and "12ab34cd" becomes "ab34cd".
            hexStrings[i] = hexString;
        }

        return hexStrings;
    }
}
