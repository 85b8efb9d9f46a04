// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Events {
    private final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean handheldEvent;
    private volatile boolean tagReadEvent;
    private volatile boolean attachTagDataWithReadEvent;

    Events() {
    }

    public void addEventsListener(RfidEventsListener listener) {
        listeners.add(listener);
    }

    public void removeEventsListener(RfidEventsListener listener) {
        listeners.remove(listener);
    }

    public void setHandheldEvent(boolean enabled) {
        handheldEvent = enabled;
    }

    public void setTagReadEvent(boolean enabled) {
        tagReadEvent = enabled;
    }

    public void setAttachTagDataWithReadEvent(boolean enabled) {
        attachTagDataWithReadEvent = enabled;
    }

    /** Called by the inventory thread after it has buffered tags. */
    void notifyRead(RfidReadEvents event) {
        if (!tagReadEvent) {
            return;
        }
        for (RfidEventsListener listener : listeners) {
            listener.eventReadNotify(event);
        }
    }
}
