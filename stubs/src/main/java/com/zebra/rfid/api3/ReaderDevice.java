// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class ReaderDevice {
    private final RFIDReader reader;

    ReaderDevice(RFIDReader reader) {
        this.reader = reader;
    }

    public RFIDReader getRFIDReader() {
        return reader;
    }
}
