package ca.telvovel.celebrightlights;

/**
 * Posted on EventBus by BluetoothConnectionService. Types: 1 connected, 2 disconnected, 3 services
 * discovered, 4 a message from the controller (its JSON text), 6 connecting, 7 connection state
 * ("connected", "connecting" or "disconnected"), 8 a stored value changed (its key), 9 controller
 * state changed, 10 WiFi state changed.
 */
public class BluetoothEvent {
    private int messageType;
    private String messageData;

    public BluetoothEvent(int messageType, String messageData) {
        this.messageType = messageType;
        this.messageData = messageData;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessageData() {
        return messageData;
    }
}
