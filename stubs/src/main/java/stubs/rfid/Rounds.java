// Part of the RFID device stand-ins (com.zebra.rfid.api3, com.rscja.deviceapi): an inventory that
// reads the tags of TagField in rounds.
package stubs.rfid;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** While running, hands the tags of TagField to the round about every 100 ms, on a daemon thread. */
public final class Rounds {
    private static final long ROUND_NANOS = TimeUnit.MILLISECONDS.toNanos(100);

    private final String name;
    private final Consumer<Map<String, Integer>> round;
    private Thread thread;

    public Rounds(String name, Consumer<Map<String, Integer>> round) {
        this.name = name;
        this.round = round;
    }

    /** Starts the rounds; false if they are already running. */
    public synchronized boolean start() {
        if (thread != null) {
            return false;
        }
        thread = new Thread(this::run, name);
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public synchronized boolean isRunning() {
        return thread != null;
    }

    /** Stops the rounds and waits (up to 1 s) for the round in progress to end. */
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

    private void run() {
        Thread self = Thread.currentThread();
        while (pause(self, 0)) {
            round.accept(TagField.snapshot());
            if (!pause(self, ROUND_NANOS)) {
                return;
            }
        }
    }

    /** Waits; false if the rounds were stopped meanwhile. */
    private synchronized boolean pause(Thread self, long nanos) {
        long end = System.nanoTime() + nanos;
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
