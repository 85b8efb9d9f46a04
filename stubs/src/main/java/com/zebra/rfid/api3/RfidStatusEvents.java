// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

/** Never raised by the stand-in (it has no trigger or battery to report). */
public class RfidStatusEvents {
    public final StatusEventData StatusEventData;

    RfidStatusEvents(StatusEventData data) {
        this.StatusEventData = data;
    }
}
