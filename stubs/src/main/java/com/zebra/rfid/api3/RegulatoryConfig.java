// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class RegulatoryConfig {
    RegulatoryConfig() {
    }

    public String getStandardName() {
        return "ETSI EN 302 208";
    }

    public String getRegion() {
        return "EU";
    }
}
