// Stand-in for the Chainway UHF SDK (com.rscja.deviceapi / com.rscja.utility): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;
    private final String rssi;

    public UHFTAGInfo(String epc, String rssi) {
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    /** RSSI in dBm with two decimals, e.g. "-45.00". */
    public String getRssi() {
        return rssi;
    }
}
