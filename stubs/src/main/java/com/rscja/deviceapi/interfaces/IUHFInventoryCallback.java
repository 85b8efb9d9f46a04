// Stand-in for the Chainway UHF SDK (com.rscja.deviceapi / com.rscja.utility): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

@FunctionalInterface
public interface IUHFInventoryCallback {
    void callback(UHFTAGInfo tag);
}
