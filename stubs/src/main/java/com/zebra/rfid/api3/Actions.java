// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Actions {
    public final Inventory Inventory;
    public final PreFilters PreFilters = new PreFilters();

    private final Queue<TagData> readBuffer = new ConcurrentLinkedQueue<>();

    Actions(Events events) {
        this.Inventory = new Inventory(this, events);
    }

    /** Drains up to max buffered tag reads; null when nothing is buffered. */
    public TagData[] getReadTags(int max) {
        List<TagData> tags = new ArrayList<>();
        TagData tag;
        while (tags.size() < max && (tag = readBuffer.poll()) != null) {
            tags.add(tag);
        }
        return tags.isEmpty() ? null : tags.toArray(new TagData[0]);
    }

    void buffer(TagData tag) {
        readBuffer.add(tag);
    }
}
