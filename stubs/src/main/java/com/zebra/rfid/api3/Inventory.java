// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.rfid.TagField;

/** While performing, reads every tag of TagField about every 100 ms into the read buffer. */
public class Inventory {
    private static final long ROUND_NANOS = TimeUnit.MILLISECONDS.toNanos(100);

    private final Actions actions;
    private final Events events;
    private Thread thread;

    Inventory(Actions actions, Events events) {
        this.actions = actions;
        this.events = events;
    }

    /** Starts the inventory; does nothing if it is already running. */
    public synchronized void perform() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, "zebra-standin-inventory");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the inventory and waits (up to 1 s) for the reading thread to end. */
    public void stop() {
        Thread running;
        synchronized (this) {
            running = thread;
            thread = null;
            notifyAll();
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized boolean isRunning(Thread self) {
        return thread == self;
    }

    private void run() {
        Thread self = Thread.currentThread();
        while (isRunning(self)) {
            Map<String, Integer> tags = TagField.snapshot();
            for (Map.Entry<String, Integer> tag : tags.entrySet()) {
                actions.buffer(new TagData(tag.getKey(), (short) (int) tag.getValue()));
            }
            if (!tags.isEmpty() && isRunning(self)) {
                events.notifyRead(new RfidReadEvents());
            }
            if (!pause(self)) {
                return;
            }
        }
    }

    /** Waits one round; false if the inventory was stopped meanwhile. */
    private synchronized boolean pause(Thread self) {
        long end = System.nanoTime() + ROUND_NANOS;
        long left;
        while (thread == self && (left = end - System.nanoTime()) > 0) {
            try {
                TimeUnit.NANOSECONDS.timedWait(this, left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return thread == self;
    }
}
