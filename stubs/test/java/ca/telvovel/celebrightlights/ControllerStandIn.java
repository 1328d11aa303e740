// Stand-in for the Celebright LED controller (a device, not rebuilt) under Robolectric's Bluetooth shadows
// (own code, written from this app's calls and the project's protocol): it is found by discovery, accepts the app's
// GATT connection, hears the app's '|'-terminated frames and answers each from its own state by notifications.
package ca.telvovel.celebrightlights;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class ControllerStandIn {

    private static final String TAG = "ControllerStandIn";

    public static final String NAME = "Celebright Controller";
    public static final String ADDRESS = "24:0A:C4:5F:2A:9C";

    // How often (looper time) it looks whether the adapter has started a discovery
    private static final long DISCOVERY_POLL_MS = 250;
    // The networks it sees: ssid, password
    private static final String[][] NETWORKS = {{"HomeNetwork", "lights2024"}, {"Garage", "garage-pass"},
            {"Neighbours-5G", "not-ours-2024"}};
    private static final String WIFI_IP = "192.168.1.57";
    private static final String PATTERNS = "[{\"id\":1,\"name\":\"Twinkle\",\"desc\":\"\",\"usesPalette\":true,\"usesSpeed\":true,\"usesDensity\":true,\"usesDirection\":false},"
            + "{\"id\":2,\"name\":\"Scrolling\",\"desc\":\"\",\"usesPalette\":true,\"usesSpeed\":true,\"usesDensity\":true,\"usesDirection\":true},"
            + "{\"id\":3,\"name\":\"Noise\",\"desc\":\"\",\"usesPalette\":true,\"usesSpeed\":true,\"usesDensity\":false,\"usesDirection\":false},"
            + "{\"id\":4,\"name\":\"Comet Tail\",\"desc\":\"\",\"usesPalette\":true,\"usesSpeed\":true,\"usesDensity\":true,\"usesDirection\":true},"
            + "{\"id\":5,\"name\":\"Confetti\",\"desc\":\"\",\"usesPalette\":true,\"usesSpeed\":true,\"usesDensity\":true,\"usesDirection\":false}]";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final List<JSONObject> received = new ArrayList<>();
    private final List<String> ignored = new ArrayList<>();
    private JSONObject st;
    // elapsedRealtime when st's "time" was set
    private long clockSetAt;
    private Link link;
    private boolean wasDiscovering;

    /**
     * Makes the controller's BluetoothDevice, answers connectGatt on it and starts watching for
     * discoveries.
     */
    public static ControllerStandIn install(Context appContext) {
        return new ControllerStandIn(appContext.getApplicationContext());
    }

    private ControllerStandIn(Context context) {
        this.context = context;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        try {
            reset();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.postDelayed(this::watchDiscovery, DISCOVERY_POLL_MS);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every frame it accepted (right PIN), parsed, in order. */
    public List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** Frames it ignored: a wrong PIN or not a JSON object. */
    public List<String> ignored() {
        return new ArrayList<>(ignored);
    }

    /** A copy of everything it holds, with "time" as its clock reads now. */
    public JSONObject state() {
        try {
            JSONObject copy = new JSONObject(st.toString());
            copy.put("time", now());
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Handles a frame as if the app had written it; the reply goes to the app if it is connected. */
    public void process(String frame) {
        handle(frame, link);
    }

    /** Drops the connection, as going out of range or rebooting does. */
    public void dropConnection() {
        if (link != null && link.up()) {
            shadowOf(link.gatt).notifyDisconnection(ADDRESS);
        }
    }

    private void watchDiscovery() {
        boolean discovering = BluetoothAdapter.getDefaultAdapter().isDiscovering();
        if (discovering && !wasDiscovering) {
            Log.d(TAG, "answering the inquiry");
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        wasDiscovering = discovering;
        handler.postDelayed(this::watchDiscovery, DISCOVERY_POLL_MS);
    }

    // Runs inside the app's connectGatt: offers the service, watches the app's calls, accepts.
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothConnectionService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BluetoothConnectionService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(BluetoothConnectionService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);
        link = new Link(gatt, c, shadow.getGattCallback());
        shadow.setGattCallback(link);
        handler.post(() -> {
            if (!shadow.isClosed()) {
                gatt.connect();
            }
        });
    }

    private void hear(Link l, byte[] bytes) {
        for (byte b : bytes) {
            if (b == '|') {
                String frame = new String(l.incoming.toByteArray(), StandardCharsets.UTF_8);
                l.incoming.reset();
                handle(frame, l);
            } else {
                l.incoming.write(b);
            }
        }
    }

    private void handle(String frame, Link l) {
        String text = frame.endsWith("|") ? frame.substring(0, frame.length() - 1) : frame;
        JSONObject msg = null;
        try {
            // The first object only, as the firmware reads it: some frames end with an extra '}'
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                msg = (JSONObject) value;
            }
        } catch (JSONException e) {
            Log.d(TAG, "handle: " + e);
        }
        if (msg == null || msg.optInt("P", -1) != st.optInt("pin")) {
            Log.d(TAG, "ignored: " + text);
            ignored.add(text);
            return;
        }
        received.add(msg);
        String command = msg.optString("M");
        try {
            Object answer = answer(command, msg.opt("data"));
            if (answer == null) {
                Log.d(TAG, "unknown command: " + command);
                return;
            }
            reply(l, new JSONObject().put("M", command + "_response").put("data", answer));
            if (command.equals("reboot_controller") && l != null) {
                l.outbox.add(() -> {
                    if (l.up()) {
                        shadowOf(l.gatt).notifyDisconnection(ADDRESS);
                    }
                });
            }
        } catch (JSONException | RuntimeException e) {
            Log.d(TAG, "handle " + command + ": " + e);
        }
    }

    // The reply goes out later, chunk by chunk, one chunk per main-looper turn
    private void reply(Link l, JSONObject message) {
        Log.d(TAG, "reply: " + message);
        if (l == null) {
            return;
        }
        byte[] bytes = (message.toString() + "|").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += BluetoothConnectionService.CHUNK_SIZE) {
            final byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + BluetoothConnectionService.CHUNK_SIZE));
            l.outbox.add(() -> {
                if (l.up() && l.notifying) {
                    l.c.setValue(chunk);
                    l.app.onCharacteristicChanged(l.gatt, l.c, chunk);
                }
            });
        }
        if (!l.pumping) {
            l.pumping = true;
            handler.post(() -> pump(l));
        }
    }

    private void pump(Link l) {
        Runnable step = l.outbox.poll();
        if (step == null) {
            l.pumping = false;
            return;
        }
        step.run();
        handler.post(() -> pump(l));
    }

    // The reply's data computed from the state after the command; null for a command it doesn't know
    private Object answer(String command, Object data) throws JSONException {
        JSONArray leds = st.getJSONArray("leds");
        JSONObject presets = st.getJSONObject("presets");
        JSONArray events = st.getJSONArray("events");
        switch (command) {
            case "turnOn":
                setSystemState(st.getInt("lastMode"));
                return st.getInt("systemState");
            case "turnOff":
                setSystemState(0);
                return st.getInt("systemState");
            case "set_system_state":
                setSystemState(toInt(data));
                return st.getInt("systemState");
            case "get_system_state":
                return st.getInt("systemState");
            case "solidColor":
                st.put("color", String.valueOf(data));
                setSystemState(1);
                return st.getString("color");
            case "setBrightness":
                st.put("brightness", toInt(data));
                return st.getInt("brightness");
            case "get_brightness":
                return st.getInt("brightness");
            case "setPattern": {
                JSONObject p = (JSONObject) data;
                st.put("patternId", p.getInt("id"));
                st.put("palette", copy(p.getJSONArray("currentPalette")));
                st.put("paletteBlending", p.getInt("paletteBlending"));
                st.put("directionSwitch", p.getInt("directionSwitch"));
                st.put("brightness", p.getInt("brightness"));
                st.put("thisDelay", p.getInt("thisDelay"));
                st.put("density", p.getInt("density"));
                setSystemState(2);
                return st.getInt("patternId");
            }
            case "setPatternId":
                st.put("patternId", toInt(data));
                setSystemState(2);
                return st.getInt("patternId");
            case "setDensity":
            case "setThisDelay":
            case "setPaletteBlending":
            case "setDirectionSwitch": {
                String key = Character.toLowerCase(command.charAt(3)) + command.substring(4);
                st.put(key, toInt(data));
                return st.getInt(key);
            }
            case "setColorPalette":
                st.put("palette", copy((JSONArray) data));
                return copy(st.getJSONArray("palette"));
            case "colorArray": {
                JSONArray colors = (JSONArray) data;
                for (int i = 0; i < Math.min(colors.length(), leds.length()); i++) {
                    leds.put(i, colors.getString(i));
                }
                return leds.length();
            }
            case "setBulb": {
                JSONObject bulb = (JSONObject) data;
                int id = bulb.getInt("id");
                boolean known = id >= 1 && id <= leds.length();
                if (known) {
                    leds.put(id - 1, bulb.getString("color"));
                }
                return new JSONObject().put("id", id).put("color", known ? leds.getString(id - 1) : JSONObject.NULL);
            }
            case "showBulbs":
                setSystemState(3);
                return copy(leds);
            case "resetBulbs":
                for (int i = 0; i < leds.length(); i++) {
                    leds.put(i, "000000");
                }
                return copy(leds);
            case "get_num_leds":
                return leds.length();
            case "loadPreset": {
                JSONObject preset = presets.optJSONObject(String.valueOf(toInt(data)));
                if (preset != null) {
                    applyPreset(preset);
                }
                return st.getInt("systemState");
            }
            case "save_preset":
                return savePreset((JSONObject) data);
            case "delete_preset":
                presets.remove(String.valueOf(toInt(data)));
                return toInt(data);
            case "get_presets": {
                List<Integer> ids = new ArrayList<>();
                for (Iterator<String> keys = presets.keys(); keys.hasNext(); ) {
                    ids.add(Integer.parseInt(keys.next()));
                }
                Collections.sort(ids);
                JSONArray list = new JSONArray();
                for (int id : ids) {
                    JSONObject preset = presets.getJSONObject(String.valueOf(id));
                    list.put(new JSONObject().put("id", id).put("preset_name", preset.getString("preset_name"))
                            .put("preset_description", preset.getString("preset_description"))
                            .put("mode", preset.getInt("mode")));
                }
                return list;
            }
            case "get_preset_data": {
                JSONObject preset = presets.optJSONObject(String.valueOf(toInt(data)));
                return preset == null ? JSONObject.NULL : new JSONObject(preset.toString());
            }
            case "save_preset_group": {
                JSONObject group = (JSONObject) data;
                int id = group.getInt("group_id");
                if (id == 1 || id == 2) {
                    st.put("group_" + id, copy(group.getJSONArray("array")));
                }
                return id;
            }
            case "get_preset_groups":
                return new JSONObject().put("group_1", copy(st.getJSONArray("group_1")))
                        .put("group_2", copy(st.getJSONArray("group_2")));
            case "add_event": {
                int id = 0;
                for (int i = 0; i < events.length(); i++) {
                    id = Math.max(id, events.getJSONObject(i).getInt("id"));
                }
                events.put(event(id + 1, (JSONObject) data));
                return id + 1;
            }
            case "edit_event":
            case "delete_event": {
                int id = command.equals("edit_event") ? ((JSONObject) data).getInt("id") : toInt(data);
                for (int i = 0; i < events.length(); i++) {
                    if (events.getJSONObject(i).getInt("id") == id) {
                        if (command.equals("edit_event")) {
                            events.put(i, event(id, (JSONObject) data));
                        } else {
                            events.remove(i);
                        }
                        break;
                    }
                }
                return id;
            }
            case "get_events":
                return copy(events);
            case "get_patterns":
                return new JSONArray(PATTERNS);
            case "setFavoriteColor": {
                JSONObject favorite = (JSONObject) data;
                int n = favorite.getInt("favorite_color_id");
                if (n >= 1 && n <= 5) {
                    st.getJSONArray("favorites").put(n - 1, favorite.getString("color"));
                }
                return copy(st.getJSONArray("favorites"));
            }
            case "get_favorite_colors":
                return copy(st.getJSONArray("favorites"));
            case "display_led_strings":
                return copy((JSONArray) data);
            case "save_led_strings": {
                JSONArray strings = copy((JSONArray) data);
                int total = 0;
                for (int i = 0; i < strings.length(); i++) {
                    total += strings.getInt(i);
                }
                JSONArray resized = new JSONArray();
                for (int i = 0; i < total; i++) {
                    resized.put(i < leds.length() ? leds.getString(i) : "000000");
                }
                st.put("ledStrings", strings);
                st.put("leds", resized);
                return copy(strings);
            }
            case "get_led_strings":
                return copy(st.getJSONArray("ledStrings"));
            case "set_pin": {
                int pin = toInt(data);
                if (pin >= 1 && pin <= 9999) {
                    st.put("pin", pin);
                }
                return st.getInt("pin");
            }
            case "get_pin":
                return st.getInt("pin");
            case "get_fw_ver":
                return st.getDouble("fwVer");
            case "get_hw_ver":
                return st.getInt("hwVer");
            case "get_device_id":
                return st.getString("deviceId");
            case "set_time":
                st.put("time", toLong(data));
                clockSetAt = SystemClock.elapsedRealtime();
                return now();
            case "get_time":
                return now();
            case "set_device_token":
                st.put("deviceToken", String.valueOf(data));
                return st.getString("deviceToken");
            // The scan result is the fixed NETWORKS list, not networks actually in range.
            // wifi_connect below succeeds only on an exact name and password pair from that list
            // and then reports the fixed WIFI_IP.
            case "wifi_scan": {
                JSONArray ssids = new JSONArray();
                for (String[] network : NETWORKS) {
                    ssids.put(network[0]);
                }
                return ssids;
            }
            case "wifi_connect": {
                JSONObject join = (JSONObject) data;
                st.put("wifiState", 4).put("ssid", "").put("ip", "");
                for (String[] network : NETWORKS) {
                    if (network[0].equals(join.optString("ssid")) && network[1].equals(join.optString("pw"))) {
                        st.put("wifiState", 3).put("ssid", network[0]).put("ip", WIFI_IP);
                    }
                }
                return wifiStatus();
            }
            case "wifi_disconnect":
                st.put("wifiState", 6).put("ssid", "").put("ip", "");
                return wifiStatus();
            case "wifi_get_status":
                return wifiStatus();
            case "factory_reset":
                reset();
                return 1;
            case "reboot_controller":
                return 1;
            default:
                return null;
        }
    }

    private int savePreset(JSONObject save) throws JSONException {
        int id = save.getInt("id");
        int mode = save.getInt("mode");
        JSONObject data = save.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        // What the save doesn't give is taken from the current settings
        JSONObject preset = new JSONObject().put("presetId", id).put("mode", mode)
                .put("preset_name", save.optString("preset_name")).put("preset_description", save.optString("preset_description"));
        if (mode == 1) {
            preset.put("color", data.optString("color", st.getString("color")));
        } else if (mode == 2) {
            JSONArray palette = data.optJSONArray("currentPalette");
            preset.put("pattern_id", data.optInt("id", st.getInt("patternId")))
                    .put("thisDelay", data.optInt("thisDelay", st.getInt("thisDelay")))
                    .put("density", data.optInt("density", st.getInt("density")))
                    .put("color_palette", copy(palette != null ? palette : st.getJSONArray("palette")))
                    .put("directionSwitch", data.optInt("directionSwitch", st.getInt("directionSwitch")))
                    .put("paletteBlending", data.optInt("paletteBlending", st.getInt("paletteBlending")));
        } else if (mode == 3) {
            preset.put("color_array", copy(st.getJSONArray("leds")));
        }
        preset.put("brightness", data.optInt("brightness", st.getInt("brightness")));
        st.getJSONObject("presets").put(String.valueOf(id), preset);
        return id;
    }

    private void applyPreset(JSONObject preset) throws JSONException {
        int mode = preset.getInt("mode");
        st.put("brightness", preset.getInt("brightness"));
        if (mode == 1) {
            st.put("color", preset.getString("color"));
        } else if (mode == 2) {
            st.put("patternId", preset.getInt("pattern_id"));
            st.put("palette", copy(preset.getJSONArray("color_palette")));
            st.put("thisDelay", preset.getInt("thisDelay"));
            st.put("density", preset.getInt("density"));
            st.put("directionSwitch", preset.getInt("directionSwitch"));
            st.put("paletteBlending", preset.getInt("paletteBlending"));
        } else if (mode == 3) {
            JSONArray colors = preset.getJSONArray("color_array");
            JSONArray leds = st.getJSONArray("leds");
            for (int i = 0; i < leds.length(); i++) {
                leds.put(i, i < colors.length() ? colors.getString(i) : "000000");
            }
        }
        setSystemState(mode);
    }

    private JSONObject event(int id, JSONObject data) throws JSONException {
        return new JSONObject().put("id", id).put("preset", data.getInt("preset")).put("start", data.getLong("start"))
                .put("duration", data.getLong("duration")).put("repeat", data.getInt("repeat"))
                .put("interval", data.getInt("interval")).put("end", data.getLong("end"))
                .put("name", data.getString("name"));
    }

    private void setSystemState(int state) throws JSONException {
        st.put("systemState", state);
        if (state > 0) {
            st.put("lastMode", state);
        }
    }

    private JSONObject wifiStatus() throws JSONException {
        return new JSONObject().put("state", st.getInt("wifiState")).put("ssid", st.getString("ssid"))
                .put("ip", st.getString("ip"));
    }

    private long now() throws JSONException {
        return st.getLong("time") + (SystemClock.elapsedRealtime() - clockSetAt) / 1000;
    }

    // The state it leaves the factory with
    private void reset() throws JSONException {
        JSONArray leds = new JSONArray();
        for (int i = 0; i < 50; i++) {
            leds.put("000000");
        }
        st = new JSONObject()
                .put("pin", 1234)
                .put("systemState", 0)
                .put("lastMode", 1)
                .put("color", "FFFFFF")
                .put("brightness", 128)
                .put("patternId", 1)
                .put("palette", new JSONArray("[\"FF0000\",\"FF4000\",\"FF8000\",\"FFBF00\",\"FFFF00\",\"80FF00\",\"00FF00\",\"00FF80\","
                        + "\"00FFFF\",\"0080FF\",\"0000FF\",\"4000FF\",\"8000FF\",\"BF00FF\",\"FF00FF\",\"FF0080\"]"))
                .put("paletteBlending", 1)
                .put("directionSwitch", 1)
                .put("thisDelay", 100)
                .put("density", 150)
                .put("ledStrings", new JSONArray("[50,0,0,0,0]"))
                .put("leds", leds)
                .put("presets", new JSONObject())
                .put("group_1", new JSONArray())
                .put("group_2", new JSONArray())
                .put("events", new JSONArray())
                .put("favorites", new JSONArray("[\"FF0000\",\"00FF00\",\"0000FF\",\"FFFF00\",\"FF00FF\"]"))
                .put("wifiState", 6)
                .put("ssid", "")
                .put("ip", "")
                .put("fwVer", 2.1)
                .put("hwVer", 5)
                .put("deviceId", "CB-5F2A9C01")
                .put("deviceToken", "")
                .put("time", 0);
        clockSetAt = SystemClock.elapsedRealtime();
    }

    private static JSONArray copy(JSONArray array) throws JSONException {
        return new JSONArray(array.toString());
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
    }

    private static int toInt(Object value) {
        return (int) toLong(value);
    }

    // One GATT connection: passes every callback on to the app's, and hears the app's writes
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic c;
        final BluetoothGattCallback app;
        final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
        final ArrayDeque<Runnable> outbox = new ArrayDeque<>();
        boolean notifying;
        boolean pumping;

        Link(BluetoothGatt gatt, BluetoothGattCharacteristic c, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.c = c;
            this.app = app;
        }

        boolean up() {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            return shadow.isConnected() && !shadow.isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                incoming.reset();
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && up() && characteristic.getUuid().equals(c.getUuid())) {
                hear(this, shadowOf(g).getLatestWrittenBytes());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && up()
                    && descriptor.getUuid().equals(BluetoothConnectionService.CLIENT_CONFIG_UUID)) {
                notifying = Arrays.equals(shadowOf(g).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            app.onDescriptorRead(g, descriptor, status, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }
    }
}
