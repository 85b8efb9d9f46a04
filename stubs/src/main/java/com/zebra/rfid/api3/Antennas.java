// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;

/** Keeps the per-antenna settings the driver sets; a getter returns the stored object. */
public class Antennas {
    private final Map<Integer, SingulationControl> singulationControls = new HashMap<>();
    private final Map<Integer, AntennaRfConfig> rfConfigs = new HashMap<>();

    Antennas() {
    }

    public synchronized SingulationControl getSingulationControl(int antenna) {
        return singulationControls.computeIfAbsent(antenna, a -> new SingulationControl());
    }

    public synchronized void setSingulationControl(int antenna, SingulationControl control) {
        singulationControls.put(antenna, control);
    }

    public synchronized AntennaRfConfig getAntennaRfConfig(int antenna) {
        return rfConfigs.computeIfAbsent(antenna, a -> new AntennaRfConfig());
    }

    public synchronized void setAntennaRfConfig(int antenna, AntennaRfConfig config) {
        rfConfigs.put(antenna, config);
    }
}
