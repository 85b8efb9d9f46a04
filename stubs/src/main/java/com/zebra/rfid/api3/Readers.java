// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

/** Enumerates readers on a transport; the serial transport always has the one built-in reader. */
public class Readers {
    private static final ReaderDevice SERIAL_READER = new ReaderDevice(new RFIDReader());

    private final ENUM_TRANSPORT transport;

    public Readers(Context context, ENUM_TRANSPORT transport) {
        this.transport = transport;
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() {
        ArrayList<ReaderDevice> list = new ArrayList<>();
        if (transport == ENUM_TRANSPORT.RE_SERIAL) {
            list.add(SERIAL_READER);
        }
        return list;
    }
}
