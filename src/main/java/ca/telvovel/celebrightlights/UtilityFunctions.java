/*
 * Builds text commands for an LED light controller and hands them to a BluetoothConnectionService
 * queue, and also provides small lookup helpers for preset and event data. Each public command
 * method pairs a fixed command name with an optional payload, which is either plain text or JSON
 * built by string concatenation. Every command goes through addMessageToQueue. That method logs
 * and drops the message when no service is bound, and shows a toast instead of queueing when the
 * service's static state is not 2. The remaining helpers pick a free preset id from the preset
 * list saved in default shared preferences, left-pad colour strings to six characters, and search
 * arrays by id.
 */
package ca.telvovel.celebrightlights;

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

public class UtilityFunctions {

    /**
     * Used only by findAvailablePresetSlot's logging. The command methods take their own TAG
     * parameter, which shadows this field, so their queue log lines carry the caller's tag.
     */
    private static final String TAG = "Utility Functions";

    /**
     * Like the other no-argument commands, this queues a null payload at priority 1.
     */
    public static void setPowerOn(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "turnOn", null, 1);
    }

    public static void setPowerOff(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "turnOff", null, 1);
    }

    public static void setColor(Context context, BluetoothConnectionService myConnectionService, String TAG, String strSelectedColor){
        // The colour is wrapped in double quotes so the payload is a JSON string, e.g. ff0000
        // becomes "ff0000". Characters inside it are not escaped.
        addMessageToQueue(context, myConnectionService, TAG, "solidColor","\"" + strSelectedColor + "\"", 1);

    }

    public static void setBrightness(Context context, BluetoothConnectionService myConnectionService, String TAG, int brightness){
        // The int is sent as unquoted decimal text, e.g. 128 becomes 128.
        addMessageToQueue(context, myConnectionService, TAG, "setBrightness","" + brightness, 1);
    }

    public static void setPattern(Context context, BluetoothConnectionService myConnectionService, String TAG, int id, String currentPalette, int paletteBlending, int directionSwitch, int cBrightness, int thisDelay, int density){
        // Numbers go in unquoted. currentPalette is inserted raw, so the caller must pass it
        // already in JSON form. The text ends with two closing braces after the density field.
        String messageToSend = "{\"id\":" + id + ", ";
        messageToSend += "\"currentPalette\":" + currentPalette + ",";
        messageToSend += "\"paletteBlending\":" + paletteBlending + ",";
        messageToSend += "\"directionSwitch\":" + directionSwitch + ",";
        messageToSend += "\"brightness\":" + cBrightness + ",";
        messageToSend += "\"thisDelay\":" + thisDelay + ",";
        messageToSend += "\"density\":" + density;
        messageToSend += "}}";
        addMessageToQueue(context, myConnectionService, TAG, "setPattern", messageToSend, 1);
    }

    public static void setPatternId(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        // This is the shape of the single-value setters that follow: the int becomes its decimal
        // text and is queued at priority 1.
        addMessageToQueue(context, myConnectionService, TAG, "setPatternId", "" + value, 1);
    }

    public static void setDensity(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "setDensity", "" + value, 1);
    }

    public static void setThisDelay(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "setThisDelay", "" + value, 1);
    }

    public static void setPaletteBlending(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "setPaletteBlending", "" + value, 1);
    }

    public static void setDirectionSwitch(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "setDirectionSwitch", "" + value, 1);
    }

    public static void setColorArray(Context context, BluetoothConnectionService myConnectionService, String TAG, String value){
        // The value is passed as-is. Concatenating with an empty string only matters when value is
        // null: it then becomes the four letters null, not a missing payload as in the no-argument
        // commands.
        addMessageToQueue(context, myConnectionService, TAG, "colorArray", "" + value, 1);
    }

    public static void setBulb(Context context, BluetoothConnectionService myConnectionService, String TAG, int index, String color){
        String messageToSend = "{\"id\":" + index + ",";
        messageToSend += "\"color\":\"" + color + "\"}}";
        // The bulb index is used both as the id field and as the queue priority. For example,
        // index 5 builds {"id":5,"color":"..."}} and queues it at priority 5.
        addMessageToQueue(context, myConnectionService, TAG, "setBulb", messageToSend, index);
    }

    public static void showBulbs(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "showBulbs", null, 1);
    }

    public static void resetBulbs(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "resetBulbs", null, 1);
    }

    public static void setColorPalette(Context context, BluetoothConnectionService myConnectionService, String TAG, String value){
        addMessageToQueue(context, myConnectionService, TAG, "setColorPalette", "" + value, 1);
    }

    public static void setSystemState(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "set_system_state", "" + value, 1);
    }

    public static void loadPreset(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "loadPreset", "" + value, 1);
    }

    public static void setFavoriteColor(Context context, BluetoothConnectionService myConnectionService, String TAG, int id, String color){
        String messageToSend = "{\"favorite_color_id\":" + id + ",";
        // The id is unquoted and the colour is quoted without escaping, e.g. id 2 and 00ff00 give
        // {"favorite_color_id":2,"color":"00ff00"}}.
        messageToSend += "\"color\":\"" + color + "\"}}";
        addMessageToQueue(context, myConnectionService, TAG, "setFavoriteColor", messageToSend, 1);
    }

    public static void savePreset(Context context, BluetoothConnectionService myConnectionService, String TAG, int id, String name, String description, int mode, String data){
        String messageToSend = "{ \"id\":" + id + ",";
        // Name and description go in as JSON strings, so a '"' or '\' in either is escaped. The
        // data argument is inserted raw and must already be a complete value.
        messageToSend += "\"preset_name\":" + JSONObject.quote(name) + ",";
        messageToSend += "\"preset_description\":" + JSONObject.quote(description) + ",";
        messageToSend += "\"mode\":" + mode + ",";
        // For example, mode 1 with data [3,4] ends the payload with "mode":1,"data":[3,4]}}.
        messageToSend += "\"data\":" + data + "}}";
        addMessageToQueue(context, myConnectionService, TAG, "save_preset", messageToSend, 1);
    }

    public static void deletePreset(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "delete_preset", "" + value, 1);
    }

    public static void displayLedStrings(Context context, BluetoothConnectionService myConnectionService, String TAG, int string1, int string2, int string3, int string4, int string5){
        // The five ints become a bracketed list followed by one brace, e.g. 10,20,0,0,0 gives
        // [10,20,0,0,0]}. saveLedStrings builds the same text and differs only in the command
        // name.
        String messageToSend = "[" + string1 +  "," + string2 +  "," + string3 +  "," + string4 +  "," + string5 + "]}";
        addMessageToQueue(context, myConnectionService, TAG, "display_led_strings", messageToSend, 1);
    }

    public static void saveLedStrings(Context context, BluetoothConnectionService myConnectionService, String TAG, int string1, int string2, int string3, int string4, int string5){
        String messageToSend = "[" + string1 +  "," + string2 +  "," + string3 +  "," + string4 +  "," + string5 + "]}";
        addMessageToQueue(context, myConnectionService, TAG, "save_led_strings", messageToSend, 1);
    }

    public static void factoryReset(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "factory_reset", null, 1);
    }

    public static void reboot(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "reboot_controller", null, 1);
    }

    public static void setTime(Context context, BluetoothConnectionService myConnectionService, String TAG){
        // Integer division gives whole seconds since the Unix epoch, e.g. 1700000000999 ms becomes
        // 1700000000. The boxed Long is then sent as its decimal text.
        Long tsLong = System.currentTimeMillis()/1000;
        addMessageToQueue(context, myConnectionService, TAG, "set_time", tsLong.toString(), 1);
    }

    public static void addEvent(Context context, BluetoothConnectionService myConnectionService, String TAG, String data){
        // The caller builds the whole event payload. Apart from the '|' removal in
        // addMessageToQueue, it reaches the queue unchanged. editEvent works the same way.
        addMessageToQueue(context, myConnectionService, TAG, "add_event", data, 1);
    }

    public static void editEvent(Context context, BluetoothConnectionService myConnectionService, String TAG, String data){
        addMessageToQueue(context, myConnectionService, TAG, "edit_event", data, 1);
    }

    public static void deleteEvent(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "delete_event", "" + value, 1);
    }

    public static void savePresetGroup(Context context, BluetoothConnectionService myConnectionService, String TAG, int groupId, String data){
        String messageToSend = "{\"group_id\":" + groupId + ",";
        // data is inserted raw as the array value, and the object is closed with a single brace.
        // groupId is also passed as the queue priority, e.g. group 3 is queued at priority 3.
        messageToSend += "\"array\":" + data + "}";
        addMessageToQueue(context, myConnectionService, TAG, "save_preset_group", messageToSend, groupId);
    }

    public static void setPIN(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        // The PIN travels as an int, so leading zeros cannot be kept: a PIN entered as 0123 is
        // sent as 123.
        addMessageToQueue(context, myConnectionService, TAG, "set_pin", "" + value, 1);
    }

    public static void setDeviceToken(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        // The int is sent as a quoted string, e.g. 42 becomes "42". set_pin, by contrast, sends
        // its int unquoted.
        addMessageToQueue(context, myConnectionService, TAG, "set_device_token", "\"" + value + "\"", 1);
    }

    public static void getBrightness(Context context, BluetoothConnectionService myConnectionService, String TAG){
        // This and the get_ and wifi_ request methods below only queue a command with no payload.
        // Nothing here waits for or reads a reply; each method returns once the request is queued
        // or dropped.
        addMessageToQueue(context, myConnectionService, TAG, "get_brightness", null, 1);
    }

    public static void getNumLeds(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_num_leds", null, 1);
    }

    public static void getLedStrings(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_led_strings", null, 1);
    }

    public static void getFirmwareVersion(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_fw_ver", null, 1);
    }

    public static void getHardwareVersion(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_hw_ver", null, 1);
    }

    public static void getTime(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_time", null, 1);
    }

    public static void getSystemState(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_system_state", null, 1);
    }

    public static void getPresets(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_presets", null, 1);
    }

    public static void getPresetData(Context context, BluetoothConnectionService myConnectionService, String TAG, int value){
        addMessageToQueue(context, myConnectionService, TAG, "get_preset_data", "" + value, 1);
    }

    public static void getFavoriteColors(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_favorite_colors", null, 1);
    }

    public static void getPatterns(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_patterns", null, 1);
    }

    public static void getEvents(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_events", null, 1);
    }

    public static void getPresetGroups(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_preset_groups", null, 1);
    }

    public static void getPIN(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_pin", null, 1);
    }

    public static void getDeviceId(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "get_device_id", null, 1);
    }

    public static void wifiGetStats(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "wifi_get_status", null, 1);
    }

    public static void wifiScan(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "wifi_scan", null, 1);
    }

    public static void wifiConnect(Context context, BluetoothConnectionService myConnectionService, String TAG, String ssid, String pw){
        // ssid and pw go in as JSON strings, so a '"' or '\' in either is escaped.
        String messageToSend = "{\"ssid\":" + JSONObject.quote(ssid) + ",";
        messageToSend += "\"pw\":" + JSONObject.quote(pw) + "}";
        addMessageToQueue(context, myConnectionService, TAG, "wifi_connect", messageToSend, 1);
    }

    public static void wifiDisconnect(Context context, BluetoothConnectionService myConnectionService, String TAG){
        addMessageToQueue(context, myConnectionService, TAG, "wifi_disconnect", null, 1);
    }

    /**
     * Single exit point for every command method. priority is passed through untouched: most
     * callers use 1, while setBulb and savePresetGroup pass an index or group id.
     */
    private static void addMessageToQueue(Context context, BluetoothConnectionService myConnectionService, String TAG, String command, String data, int priority) {
        // Checked first, so a missing binding is only logged and the user sees no toast.
        if(myConnectionService == null){
            Log.d(TAG, "addMessageToQueue: Not bound to connection service, cannot add message: " + command);
            return;
        }

        // State 2 means connected
        if (BluetoothConnectionService.getState() == 2) {
            // A null payload is passed on as null. Otherwise every '|' is removed, e.g. a preset
            // name a|b is queued as ab. The command name itself is not filtered.
            if(data != null){
                data = data.replace("|", ""); // Strip '|' from the data
            }

            myConnectionService.addMessageToOutgoingMessageQueue(command, data, priority);
        } else {
            Log.d(TAG, "addMessageToQueue: NOT CONNECTED, therefore message could not be sent: " + command);
            // Toast.makeText needs a thread with a Looper, normally the UI thread, so this branch
            // assumes callers run there.
            Toast.makeText(context, "Not Connected", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the id of the first available preset. Returns 0 if no space available
    public static int findAvailablePresetSlot(int groupId, Context context){
        // Grab the preset list json from shared preferences
        ArrayList<PresetMenuObj> mPresetList = new ArrayList<>();
        // The preset list is read from the app's default preferences under the key preset_list.
        // Ids are therefore checked against whatever list was last saved there, not against the
        // controller.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String presetListJSON = sharedPreferences.getString("preset_list", "");
        Log.d(TAG, "JSON mPresetList string = " + presetListJSON);

        // Parse the json
        Type type = new TypeToken<ArrayList<PresetMenuObj>>(){}.getType();
        Gson gson = new Gson();
        // This replaces the empty list created above. Malformed JSON makes Gson throw
        // JsonSyntaxException, which this method does not catch.
        mPresetList = gson.fromJson(presetListJSON, type);
        // When there is nothing to parse, Gson returns null. An empty list is used instead, so no
        // id counts as taken and the search returns the group's first slot.
        if (mPresetList == null) {
            mPresetList = new ArrayList<>();
        }

        // Grab the Ids to make it easier to search for available spot
        int[] mPresetIdList = new int[mPresetList.size()];
        // Copying the ids into an int array lets isInArray check each candidate slot without
        // touching the preset objects.
        for(int i = 0; i < mPresetIdList.length; i++){
            mPresetIdList[i] = mPresetList.get(i).getId();
        }

        // Search for available slot, starting at the first position of the group
        int defaultStartingIndex = 1;
        // Group 3 starts its search at slot 51
        if(groupId == 3){
            defaultStartingIndex = 51;
        }

        // The bound 61 is exclusive, so the highest id returned is 60, and saved ids outside the
        // searched range never block a slot. Example with saved ids {1,2,3,51}: group 1 gets 4 and
        // group 3 gets 52. If 51 to 60 are all taken, group 3 gets 0 even when lower ids are free.
        for(int ii = defaultStartingIndex; ii < 61; ii++){
            if(!isInArray(mPresetIdList, ii)){
                return ii;
            }
        }

        return 0;
    }

    /**
     * Linear scan that stops at the first match. An empty array returns false.
     */
    public static boolean isInArray(int[] array, int value){
        for(int i : array){
            if(i == value){
                return true;
            }
        }

        return false;
    }

    /**
     * Null input returns null. The output array always has one entry per input entry.
     */
    public static String[] toHexStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        String[] hexArray = new String[jsonArray.length()];
        for (int i = 0; i < hexArray.length; i++) {
            String hexVal = jsonArray.optString(i);
            // Six zeros are prepended, then the text is cut to its last six characters. Examples:
            // ff gives 0000ff, a six-character value is unchanged, and 1ff00ff drops its first
            // character to give ff00ff. Entries are padded as text, not converted, so a numeric
            // 255 becomes 000255.
            hexVal = ("000000" + hexVal).substring(hexVal.length());
            hexArray[i] = hexVal;
        }
        return hexArray;
    }

    /**
     * Same check as isInArray: a linear scan that returns on the first match, with false for an
     * empty array.
     */
    public static boolean arrayContainsInt(int[] myArray, int myVal){
        for(int ii : myArray){
            if(ii == myVal){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the first event whose getEventId equals id, or -1 if none matches. A
     * null list throws NullPointerException.
     */
    public static int findIndexOfEventInArray(ArrayList<EventObj> arrayToSearch, int id){
        for(int ii = 0; ii < arrayToSearch.size(); ii++){
            if(arrayToSearch.get(ii).getEventId() == id){
                return ii;
            }
        }
        return -1;
    }

    /**
     * Same search as findIndexOfEventInArray, but compares each preset's getId. The first match
     * wins when ids repeat, and -1 means none matched.
     */
    public static int findIndexOfPresetInArray(ArrayList<PresetMenuObj> arrayToSearch, int id){
        for(int ii = 0; ii < arrayToSearch.size(); ii++){
            if(arrayToSearch.get(ii).getId() == id){
                return ii;
            }
        }
        return -1;
    }
}
