// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
    private final String vendorMessage;

    OperationFailureException(String vendorMessage) {
        super(vendorMessage);
        this.vendorMessage = vendorMessage;
    }

    public String getVendorMessage() {
        return vendorMessage;
    }
}
