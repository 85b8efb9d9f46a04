// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

public class PreFilters {
    private final List<Object> filters = new ArrayList<>();

    PreFilters() {
    }

    public synchronized void deleteAll() {
        filters.clear();
    }
}
