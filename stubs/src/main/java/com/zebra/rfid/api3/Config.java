// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class Config {
    public final Antennas Antennas = new Antennas();

    private final RegulatoryConfig regulatoryConfig = new RegulatoryConfig();

    Config() {
    }

    public RegulatoryConfig getRegulatoryConfig() {
        return regulatoryConfig;
    }
}
