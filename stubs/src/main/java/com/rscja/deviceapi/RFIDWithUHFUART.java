// Stand-in for the Chainway UHF SDK (com.rscja.deviceapi / com.rscja.utility): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

import java.util.Locale;
import java.util.Map;

import stubs.rfid.Rounds;

/** The built-in UART UHF module. While inventorying, reports the matching TagField tags every ~100 ms. */
public class RFIDWithUHFUART {
    private static final RFIDWithUHFUART INSTANCE = new RFIDWithUHFUART();

    /** Select mask on the EPC bank; cnt == 0 matches every tag. */
    private record Filter(int bank, int ptr, int cnt, String data) {
        boolean matches(String epc) {
            if (cnt == 0) {
                return true;
            }
            // Bank 1 bit 32 is the first EPC bit; the field holds no other memory.
            if (bank != 1 || ptr < 32) {
                return false;
            }
            int offset = (ptr - 32) / 4;
            int digits = Math.min(cnt / 4, data.length());
            return epc.regionMatches(true, offset, data, 0, digits);
        }
    }

    private volatile IUHFInventoryCallback callback;
    private volatile Filter filter = new Filter(1, 0, 0, "");
    private volatile int power = 30;
    private volatile int frequencyMode;
    private volatile int fastInventoryMode;
    private volatile boolean epcMode;
    private volatile boolean tagFocus;
    private volatile Gen2Entity gen2 = new Gen2Entity();
    private final Rounds rounds = new Rounds("chainway-standin-inventory", this::report);

    private RFIDWithUHFUART() {
    }

    public static RFIDWithUHFUART getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) {
        return true;
    }

    /** 0: init never fails here, so there is no error to report. */
    public int getErrCode() {
        return 0;
    }

    public boolean setPower(int power) {
        this.power = power;
        return true;
    }

    public int getPower() {
        return power;
    }

    public int getFrequencyMode() {
        return frequencyMode;
    }

    public void setFrequencyMode(int frequencyMode) {
        this.frequencyMode = frequencyMode;
    }

    public int getFastInventoryMode() {
        return fastInventoryMode;
    }

    public boolean setEPCMode() {
        epcMode = true;
        return true;
    }

    public boolean setTagFocus(boolean enabled) {
        tagFocus = enabled;
        return true;
    }

    public boolean setGen2(Gen2Entity entity) {
        Gen2Entity copy = new Gen2Entity();
        copy.linkFrequency = entity.linkFrequency;
        copy.maxQ = entity.maxQ;
        copy.minQ = entity.minQ;
        copy.q = entity.q;
        copy.queryDR = entity.queryDR;
        copy.queryM = entity.queryM;
        copy.querySel = entity.querySel;
        copy.querySession = entity.querySession;
        copy.queryTRext = entity.queryTRext;
        copy.queryTarget = entity.queryTarget;
        copy.selectAction = entity.selectAction;
        copy.selectTarget = entity.selectTarget;
        copy.selectTruncate = entity.selectTruncate;
        copy.startQ = entity.startQ;
        gen2 = copy;
        return true;
    }

    /**
     * cnt == 0 clears the filter; otherwise a tag matches when its EPC (case-insensitive), from
     * bit ptr - 32 on, starts with the first cnt / 4 hex digits of data.
     */
    public boolean setFilter(int bank, int ptr, int cnt, String data) {
        filter = new Filter(bank, ptr, cnt, data);
        return true;
    }

    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.callback = callback;
    }

    /** Starts the inventory; false if an inventory is already running. */
    public boolean startInventoryTag() {
        return rounds.start();
    }

    public boolean isInventorying() {
        return rounds.isRunning();
    }

    /** Stops the inventory and waits (up to 1 s) for the reading thread to end. */
    public boolean stopInventory() {
        rounds.stop();
        return true;
    }

    /** Stops the inventory and drops the callback. */
    public boolean free() {
        stopInventory();
        callback = null;
        return true;
    }

    private void report(Map<String, Integer> tags) {
        Filter mask = filter;
        for (Map.Entry<String, Integer> tag : tags.entrySet()) {
            IUHFInventoryCallback target = callback;
            if (target == null) {
                break;
            }
            if (mask.matches(tag.getKey())) {
                String rssi = String.format(Locale.ROOT, "%.2f", (double) tag.getValue());
                target.callback(new UHFTAGInfo(tag.getKey(), rssi));
            }
        }
    }
}
