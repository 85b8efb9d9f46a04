// Stand-in RF field shared by the vendor SDK stand-ins (com.zebra.rfid.api3, com.rscja.deviceapi):
// a run (test or start harness) places tags here and the stand-in readers report them.
package stubs.rfid;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Tags currently in range of the reader: EPC (hex, as placed) to RSSI (dBm). Thread-safe. */
public final class TagField {
    private static final Map<String, Integer> TAGS = new LinkedHashMap<>();

    /** While true, the Zebra stand-in refuses to connect ("Charging source connected"). */
    public static volatile boolean chargerConnected = false;

    private TagField() {
    }

    /** Puts a tag in range, or updates its RSSI if it is already there. */
    public static void place(String epc, int rssi) {
        Objects.requireNonNull(epc, "epc");
        synchronized (TAGS) {
            TAGS.put(epc, rssi);
        }
    }

    public static void remove(String epc) {
        synchronized (TAGS) {
            TAGS.remove(epc);
        }
    }

    /** Removes every tag; chargerConnected is left as it is. */
    public static void clear() {
        synchronized (TAGS) {
            TAGS.clear();
        }
    }

    /** A copy of the tags in range, in the order they were first placed. */
    public static Map<String, Integer> snapshot() {
        synchronized (TAGS) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(TAGS));
        }
    }
}
