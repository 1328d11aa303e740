/*
 * Holds one outgoing controller message (type, raw data text and an id) and renders it as
 * '|'-terminated JSON, with or without the security PIN read from BluetoothConnectionService.
 */
package ca.telvovel.celebrightlights;

import android.util.Log;

public class BluetoothMessageObj {
    private String message_type;
    /**
     * Stored as raw JSON text and spliced in without quoting, so a string value must carry its own
     * quotes.
     */
    private String message_data;
    private int id;


    public BluetoothMessageObj(String message_type, String message_data, int id) {
        this.message_type = message_type;
        this.message_data = message_data;
        this.id = id;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_data() {
        return message_data;
    }

    public void setMessage_data(String message_data) {
        this.message_data = message_data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds {"M":type} plus an optional "data" field, then appends '|', and never includes id;
     * type get_pin with null data gives {"M":"get_pin"}|.
     */
    public String getMessageJSONstring() {
        String message = "{\"M\":\"" + message_type + "\"";
        if (message_data != null){
            message = message + ",\"data\":" + message_data;
        }
        message = message +"}" + "|";
        Log.d("BluetoothMessageObj", "getMessageJSONstring  = " + message);
        return message;
    }

    public String getMessageJSONstringWithPin() {
        String message = null;
        try {
            // Any exception while reading the PIN or building the text makes the method return an
            // empty string, not null.
            int security_pin = BluetoothConnectionService.getSecurityPin();
            message = "{\"M\":\"" + message_type + "\"";

            // The PIN goes in as a bare number under key P, before data: with PIN 42 and data 5
            // the text is {"M":type,"P":42,"data":5}|.
            message =  message + ",\"P\":" +  security_pin;

            if (message_data != null) {
                message = message + ",\"data\":" + message_data;
            }
            message = message + "}" + "|";
            Log.d("BluetoothMessageObj", "getMessageJSONstringWithPin: message type = " + message_type);
        } catch (Exception e) {
            Log.d("BluetoothMessageObj", "getMessageJSONstringWithPin: EXCEPTION!!!!!!!!!!  " + e);
            return "";
        }
        return message;
    }
}
