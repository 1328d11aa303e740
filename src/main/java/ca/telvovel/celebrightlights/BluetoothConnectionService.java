/*
 * Manages a single controller link through a fixed chain of calls. connect opens GATT, and the
 * connected callback starts service discovery. onServicesDiscovered finds the characteristic and
 * writes its notification descriptor, and onDescriptorWrite then marks the link ready and queues
 * the startup requests. Outgoing commands wait in a queue that writeNextChunk drains one write at
 * a time, with each write's callback releasing the next. Incoming bytes are split into messages
 * that update static fields or default preferences, so screens can read them without binding.
 * Every GATT callback hands its work to the main thread, so the queue, the flags and the receive
 * buffer are changed there.
 */
package ca.telvovel.celebrightlights;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Bluetooth LE link to the lighting controller. It holds one GATT connection, sends the
 * queued commands as '|'-terminated JSON frames in chunks, joins the controller's notifications
 * into messages, keeps what the screens read and posts BluetoothEvents on the main thread.
 * Event types: 1 connected, 2 disconnected, 3 services discovered, 4 a message from the
 * controller, 6 connecting, 7 state ("connected", "connecting", "disconnected"), 8 a stored value
 * changed (its key), 9 controller state changed, 10 WiFi state changed.
 */
public class BluetoothConnectionService extends Service {

    private static final String TAG = "BluetoothConnectionService";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the controller to push notifications.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Bytes that one BLE write or notification carries
    public static final int CHUNK_SIZE = 20;
    // The controller's PIN as it leaves the factory
    private static final int DEFAULT_PIN = 1234;
    /**
     * Preference key read in onCreate and written by setSecurityPin, so the PIN survives service
     * restarts.
     */
    private static final String PIN_KEY = "security_pin";

    // 0 disconnected, 1 connecting, 2 connected
    private static int mState = 0;
    /**
     * These statics outlive the service instance; onCreate resets the controller and WiFi ones,
     * but not the device name, which keeps the last name until the next connect.
     */
    private static String mDeviceName = "";
    private static int mSecurityPin = DEFAULT_PIN;
    private static int mControllerState = 0;
    private static int mHardwareVersion = 0;
    private static int mWifiState = 0;
    private static String mWifiNetwork = "";
    private static String mWifiIpAddress = "";
    /**
     * Instance fields, so only a bound caller can read them; they stay 0 and "" until their
     * responses arrive.
     */
    private double mFirmwareVersion = 0;
    private String mDeviceId = "";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Handler on the main looper; each GATT callback posts its work here instead of running it on
     * the binder thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private String mDeviceAddress;
    private BluetoothGatt mGatt;
    /**
     * Null until discovery finds the characteristic; while null, writeNextChunk returns and queued
     * commands simply wait.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    private SharedPreferences mPreferences;

    private final LinkedList<BluetoothMessageObj> mOutgoingMessages = new LinkedList<>();
    /**
     * The current message's bytes, with mSendingOffset indexing the first byte not yet written.
     */
    private byte[] mSendingFrame;
    private int mSendingOffset;
    /**
     * True from an accepted writeCharacteristic until its onCharacteristicWrite, so only one write
     * is ever outstanding.
     */
    private boolean mWriting = false;
    /**
     * Holds bytes of a message whose '|' has not arrived yet; one message may span many
     * notifications.
     */
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();

    public class LocalBinder extends Binder {
        BluetoothConnectionService getService() {
            return BluetoothConnectionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSecurityPin = mPreferences.getInt(PIN_KEY, DEFAULT_PIN);
        // Set directly rather than through setState, so a fresh instance starts disconnected
        // without posting events.
        mState = 0;
        mControllerState = 0;
        mHardwareVersion = 0;
        mWifiState = 0;
        mWifiNetwork = "";
        mWifiIpAddress = "";
        // The result is ignored; without an adapter, connect later returns false.
        initialize();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // close releases the GATT handle and, if the state was not 0, posts the disconnect events.
        close();
        super.onDestroy();
    }

    /**
     * Finds the Bluetooth adapter. Returns false when the device has none.
     */
    public boolean initialize() {
        // getSystemService can return null, leaving the adapter null and initialize returning
        // false.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the controller at this address. Connecting again to the device that is already
     * connected or connecting does nothing.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.d(TAG, "connect: no adapter or no address");
            return false;
        }
        // A non-zero state with a live handle for the same address means connecting or connected,
        // so it is reused.
        if (address.equals(mDeviceAddress) && mGatt != null && mState != 0) {
            return true;
        }
        // Any previous connection is dropped first; if it was active, this posts disconnected
        // before the new connecting events.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mDeviceAddress = address;
        // The name is null when the system does not know it, so the address is shown instead.
        mDeviceName = device.getName() != null ? device.getName() : address;
        setState(1);
        // autoConnect false makes a direct attempt; the callbacks compare their gatt with mGatt to
        // ignore old handles.
        mGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    public void disconnect() {
        if (mGatt != null) {
            // The handle stays open here; the STATE_DISCONNECTED callback still matches mGatt and
            // calls close to release it.
            mGatt.disconnect();
        }
        setState(0);
    }

    public void close() {
        if (mGatt != null) {
            mGatt.close();
            // Nulling the handle makes later callbacks from it fail the gatt != mGatt check.
            mGatt = null;
        }
        mCharacteristic = null;
        setState(0);
    }

    public static int getState() {
        return mState;
    }

    public static String getDeviceName() {
        return mDeviceName;
    }

    public static int getSecurityPin() {
        return mSecurityPin;
    }

    public static int getControllerState() {
        return mControllerState;
    }

    public static int getHardwareVersion() {
        return mHardwareVersion;
    }

    public static int getWifiState() {
        return mWifiState;
    }

    public static String getWifiNetwork() {
        return mWifiNetwork;
    }

    public static String getWifiIpAddress() {
        return mWifiIpAddress;
    }

    public double getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public String getControllerDeviceId() {
        return mDeviceId;
    }

    /**
     * Keeps the app's PIN, which every message carries, in the default preferences.
     */
    public void setSecurityPin(int pin, Context context) {
        mSecurityPin = pin;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PIN_KEY, pin).apply();
    }

    /**
     * Sets the controller's clock and asks for everything the screens show but don't ask for.
     */
    public void syncData() {
        // Runs once per connection, from onDescriptorWrite, after the state has become 2.
        UtilityFunctions.setTime(this, this, TAG);
        UtilityFunctions.getSystemState(this, this, TAG);
        UtilityFunctions.getFirmwareVersion(this, this, TAG);
        UtilityFunctions.getHardwareVersion(this, this, TAG);
        UtilityFunctions.getDeviceId(this, this, TAG);
        UtilityFunctions.getNumLeds(this, this, TAG);
        UtilityFunctions.getPresets(this, this, TAG);
        UtilityFunctions.getPresetGroups(this, this, TAG);
        UtilityFunctions.getPatterns(this, this, TAG);
        UtilityFunctions.getFavoriteColors(this, this, TAG);
        UtilityFunctions.getEvents(this, this, TAG);
        UtilityFunctions.wifiGetStats(this, this, TAG);
    }

    /**
     * Queues a command. A queued message of the same command and priority is replaced by this
     * one, so a burst of slider moves or of one bulb's colours sends only the latest.
     */
    public void addMessageToOutgoingMessageQueue(String command, String data, int priority) {
        Iterator<BluetoothMessageObj> iterator = mOutgoingMessages.iterator();
        while (iterator.hasNext()) {
            BluetoothMessageObj queued = iterator.next();
            // Example: three solidColor messages with priority 2 queued before the first is framed
            // leave only the third, now at the tail. A message already moved into mSendingFrame is
            // outside the list and is still sent whole.
            if (queued.getMessage_type().equals(command) && queued.getId() == priority) {
                iterator.remove();
            }
        }
        mOutgoingMessages.add(new BluetoothMessageObj(command, data, priority));
        // No reply carries the changed list or state, so ask for it again
        if (command.equals("solidColor") || command.equals("setPattern") || command.equals("setPatternId")
                || command.equals("showBulbs")) {
            // The nested call removes any earlier queued get_system_state of priority 1, so a
            // burst of changes leaves one refresh behind the last change. It matches no branch
            // itself, so recursion stops at one level.
            addMessageToOutgoingMessageQueue("get_system_state", null, 1);
        } else if (command.equals("save_led_strings")) {
            addMessageToOutgoingMessageQueue("get_num_leds", null, 1);
            addMessageToOutgoingMessageQueue("get_led_strings", null, 1);
        } else if (command.equals("delete_preset")) {
            addMessageToOutgoingMessageQueue("get_presets", null, 1);
        } else if (command.equals("save_preset_group")) {
            addMessageToOutgoingMessageQueue("get_preset_groups", null, 1);
        } else if (command.equals("delete_event")) {
            addMessageToOutgoingMessageQueue("get_events", null, 1);
        }
        // Starts sending when idle; while a write is pending it returns and the write callback
        // continues the queue.
        writeNextChunk();
    }

    private void writeNextChunk() {
        if (mWriting || mGatt == null || mCharacteristic == null) {
            return;
        }
        // Loops past finished or zero-length frames until one has bytes left, or clears the frame
        // when the queue is empty.
        while (mSendingFrame == null || mSendingOffset >= mSendingFrame.length) {
            if (mOutgoingMessages.isEmpty()) {
                mSendingFrame = null;
                return;
            }
            // The frame text from getMessageJSONstringWithPin is sent as UTF-8 bytes, so the
            // 20-byte cut can fall inside a multi-byte character.
            mSendingFrame = mOutgoingMessages.removeFirst().getMessageJSONstringWithPin().getBytes(StandardCharsets.UTF_8);
            mSendingOffset = 0;
        }
        // Example: a 45-byte frame goes out as bytes 0–20, 20–40 and 40–45, one write each.
        int end = Math.min(mSendingFrame.length, mSendingOffset + CHUNK_SIZE);
        mCharacteristic.setValue(Arrays.copyOfRange(mSendingFrame, mSendingOffset, end));
        if (mGatt.writeCharacteristic(mCharacteristic)) {
            mWriting = true;
            // The offset moves only after an accepted write; on refusal it stays, so the same
            // chunk is tried on the next call.
            mSendingOffset = end;
        } else {
            Log.d(TAG, "writeNextChunk: write refused");
        }
    }

    private void setState(int state) {
        // Repeated calls with the same state post nothing, so disconnect followed by close posts
        // the disconnect events once.
        if (state == mState) {
            return;
        }
        mState = state;
        if (state == 0) {
            // Pending commands, the partial frame, the write flag and partial incoming bytes are
            // dropped, so a new connection starts clean.
            mOutgoingMessages.clear();
            mSendingFrame = null;
            mWriting = false;
            mIncoming.reset();
            post(2, null);
            post(7, "disconnected");
        } else if (state == 1) {
            post(6, null);
            post(7, "connecting");
        } else {
            // Type 1 is posted from the connection callback, so state 2 only adds the type 7
            // "connected".
            post(7, "connected");
        }
    }

    private void post(int type, String data) {
        // With EventBus's default thread mode, subscribers run on the posting thread, which is the
        // main thread for the GATT paths.
        EventBus.getDefault().post(new BluetoothEvent(type, data));
    }

    // GATT calls come on a binder thread; each is handled on the main thread.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores callbacks from a connection that was closed or replaced since.
                    if (gatt != mGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        post(1, null);
                        // Discovery starts only once the link is up; its result arrives in
                        // onServicesDiscovered.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Covers both a dropped link and a failed attempt; close posts the
                        // disconnected events.
                        close();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    // Type 3 is posted before the check, even for a device that turns out to lack
                    // the characteristic.
                    post(3, null);
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    mCharacteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
                    if (mCharacteristic == null) {
                        Log.d(TAG, "onServicesDiscovered: not a lighting controller");
                        // Without the characteristic nothing can be sent, so the link is dropped
                        // and the state returns to 0.
                        disconnect();
                        close();
                        return;
                    }
                    // This only enables delivery on the phone side; the descriptor write below
                    // tells the controller to send.
                    gatt.setCharacteristicNotification(mCharacteristic, true);
                    BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    // The link counts as ready only after notifications are on, so replies to the
                    // syncData requests reach receive.
                    setState(2);
                    syncData();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    // The flag is cleared whatever the status, then the next chunk or message is
                    // written.
                    mWriting = false;
                    writeNextChunk();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Copied on the binder thread because the characteristic's value can be replaced by
            // the next notification before the runnable runs.
            final byte[] value = characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt) {
                        receive(value);
                    }
                }
            });
        }
    };

    /**
     * Joins the notifications until '|' and handles each whole message.
     */
    private void receive(byte[] value) {
        // Example: notifications {"M":"a","data":1 and }|{"M" complete one message at the '|' and
        // keep {"M" for the next one. The '|' itself is never stored.
        for (byte b : value) {
            if (b == '|') {
                // Bytes are decoded only once the message is whole, so characters split across
                // notifications decode correctly.
                String message = new String(mIncoming.toByteArray(), StandardCharsets.UTF_8);
                mIncoming.reset();
                handleMessage(message);
            } else {
                mIncoming.write(b);
            }
        }
    }

    private void handleMessage(String message) {
        Log.d(TAG, "handleMessage: " + message);
        try {
            // A parse error or a missing required key jumps to the catch; in the list branches the
            // preference is written after the loop, so a partial list is never stored.
            JSONObject json = new JSONObject(message);
            SharedPreferences.Editor editor = mPreferences.edit();
            // optString gives "" when "M" is absent; no case matches and only type 4 is posted.
            switch (json.optString("M")) {
                case "get_system_state_response":
                case "turnOn_response":
                case "turnOff_response":
                case "set_system_state_response":
                case "loadPreset_response":
                    // Several commands reply with the controller state as a number, so they share
                    // this branch.
                    mControllerState = json.getInt("data");
                    post(9, "" + mControllerState);
                    break;
                case "get_fw_ver_response":
                    mFirmwareVersion = json.getDouble("data");
                    post(8, "firmware_version");
                    break;
                case "get_hw_ver_response":
                    mHardwareVersion = json.getInt("data");
                    post(8, "hardware_version");
                    break;
                case "get_device_id_response":
                    mDeviceId = json.getString("data");
                    post(8, "device_id");
                    break;
                case "get_num_leds_response":
                    // Stored without an event; readers load it from preferences when they need it.
                    editor.putInt("num_leds", json.getInt("data")).apply();
                    break;
                case "get_presets_response": {
                    JSONArray presets = json.getJSONArray("data");
                    ArrayList<PresetMenuObj> presetList = new ArrayList<>();
                    for (int i = 0; i < presets.length(); i++) {
                        JSONObject preset = presets.getJSONObject(i);
                        presetList.add(new PresetMenuObj(preset.getInt("id"), preset.getString("preset_name"),
                                preset.getString("preset_description"), preset.getInt("mode")));
                    }
                    // Gson stores the list as JSON under "preset_list", which screens read back
                    // into PresetMenuObj.
                    editor.putString("preset_list", new Gson().toJson(presetList)).apply();
                    post(8, "preset_list");
                    break;
                }
                case "get_preset_groups_response": {
                    JSONObject groups = json.getJSONObject("data");
                    // Both groups are committed by the single apply below; if group_2 is missing,
                    // the exception skips the apply and group_1 is not saved either.
                    editor.putString("preset_group_1", groups.getJSONArray("group_1").toString());
                    editor.putString("preset_group_2", groups.getJSONArray("group_2").toString()).apply();
                    post(8, "preset_groups");
                    break;
                }
                case "get_events_response": {
                    // The controller keeps seconds, the screens milliseconds
                    JSONArray events = json.getJSONArray("data");
                    ArrayList<EventObj> eventList = new ArrayList<>();
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        // Example: start 3600 becomes 3600000 ms; start, duration and end are each
                        // multiplied by 1000.
                        eventList.add(new EventObj(event.getInt("id"), event.getInt("preset"),
                                event.getLong("start") * 1000, event.getLong("duration") * 1000,
                                event.getInt("repeat"), event.getInt("interval"),
                                event.getLong("end") * 1000, event.getString("name")));
                    }
                    editor.putString("event_list", new Gson().toJson(eventList)).apply();
                    post(8, "event_list");
                    break;
                }
                case "get_patterns_response":
                    // Kept as the raw JSON array text, with no event posted.
                    editor.putString("pattern_list", json.getJSONArray("data").toString()).apply();
                    break;
                case "get_favorite_colors_response":
                case "setFavoriteColor_response": {
                    JSONArray colors = json.getJSONArray("data");
                    for (int i = 0; i < colors.length(); i++) {
                        // Keys are 1-based: index 0 becomes favorite_color_1. Keys beyond the
                        // array's length keep their old values.
                        editor.putString("favorite_color_" + (i + 1), colors.getString(i));
                    }
                    editor.apply();
                    break;
                }
                case "wifi_get_status_response":
                case "wifi_connect_response":
                case "wifi_disconnect_response": {
                    JSONObject wifi = json.getJSONObject("data");
                    mWifiState = wifi.getInt("state");
                    // The state is required, but a missing ssid or ip becomes "".
                    mWifiNetwork = wifi.optString("ssid");
                    mWifiIpAddress = wifi.optString("ip");
                    post(10, "" + mWifiState);
                    break;
                }
                case "user_message":
                    // The Toast runs on the main thread because handleMessage is reached only
                    // through mHandler.
                    Toast.makeText(this, json.getString("data"), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (JSONException e) {
            // Only logged; the message is still posted as type 4 below.
            Log.d(TAG, "handleMessage: " + e);
        }
        // Every whole message is posted, whether parsed or not, after any more specific event
        // above.
        post(4, message);
    }
}
