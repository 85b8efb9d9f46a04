// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

/** Fixed, descriptive capabilities of the stand-in serial reader. */
public class ReaderCapabilities {
    public final ReaderID ReaderID = new ReaderID();

    ReaderCapabilities() {
    }

    /** Transmit power levels in tenths of dBm: 0, 10, ..., 300 (31 levels). */
    public int[] getTransmitPowerLevelValues() {
        int[] levels = new int[31];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i * 10;
        }
        return levels;
    }

    /**
     * Each value from here on is fixed whether or not the reader is connected, while the Zebra SDK
     * reports what the connected reader itself supports.
     */
    public String getModelName() {
        return "Stand-in serial UHF reader";
    }

    public String getCommunicationStandard() {
        return "ETSI EN 302 208";
    }

    public int getCountryCode() {
        return 203;
    }

    public boolean isRSSIFilterSupported() {
        return true;
    }

    public boolean isTagEventReportingSupported() {
        return true;
    }

    public boolean isTagLocationingSupported() {
        return false;
    }

    public boolean isNXPCommandSupported() {
        return false;
    }

    public boolean isBlockEraseSupported() {
        return false;
    }

    public boolean isBlockWriteSupported() {
        return false;
    }

    public boolean isBlockPermalockSupported() {
        return false;
    }

    public boolean isRecommisionSupported() {
        return false;
    }

    public boolean isWriteUMISupported() {
        return false;
    }

    public boolean isRadioPowerControlSupported() {
        return true;
    }

    public boolean isHoppingEnabled() {
        return true;
    }

    public boolean isTagInventoryStateAwareSingulationSupported() {
        return true;
    }

    public boolean isUTCClockSupported() {
        return false;
    }

    public int getMaxNumOperationsInAccessSequence() {
        return 8;
    }

    public int getMaxNumPreFilters() {
        return 32;
    }

    public int getNumAntennaSupported() {
        return 1;
    }
}
