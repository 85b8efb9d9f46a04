// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class StatusEventData {
    private final String statusEventType;

    StatusEventData(String statusEventType) {
        this.statusEventType = statusEventType;
    }

    public String getStatusEventType() {
        return statusEventType;
    }
}
