// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import java.util.Map;

import stubs.rfid.Rounds;

/** While performing, reads every tag of TagField about every 100 ms into the read buffer. */
public class Inventory {
    private final Rounds rounds;

    Inventory(Actions actions, Events events) {
        rounds = new Rounds("zebra-standin-inventory", (Map<String, Integer> tags) -> {
            for (Map.Entry<String, Integer> tag : tags.entrySet()) {
                actions.buffer(new TagData(tag.getKey(), (short) (int) tag.getValue()));
            }
            if (!tags.isEmpty()) {
                events.notifyRead(new RfidReadEvents());
            }
        });
    }

    /** Starts the inventory; does nothing if it is already running. */
    public void perform() {
        rounds.start();
    }

    /** Stops the inventory and waits (up to 1 s) for the reading thread to end. */
    public void stop() {
        rounds.stop();
    }
}
