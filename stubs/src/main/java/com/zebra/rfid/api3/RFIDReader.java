// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import stubs.rfid.TagField;

public class RFIDReader {
    public final Events Events = new Events();
    public final Config Config = new Config();
    public final ReaderCapabilities ReaderCapabilities = new ReaderCapabilities();
    public final Actions Actions = new Actions(Events);

    private volatile boolean connected;

    RFIDReader() {
    }

    /** Fails with vendor message "Charging source connected" while TagField.chargerConnected is set. */
    public void connect() throws OperationFailureException {
        if (TagField.chargerConnected) {
            throw new OperationFailureException("Charging source connected");
        }
        connected = true;
    }

    /** Stops a running inventory and marks the reader disconnected. */
    public void disconnect() {
        Actions.Inventory.stop();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
