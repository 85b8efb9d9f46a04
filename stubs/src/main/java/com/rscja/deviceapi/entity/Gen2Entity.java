// Stand-in for the Chainway UHF SDK (com.rscja.deviceapi / com.rscja.utility): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.rscja.deviceapi.entity;

/** Gen2 air-protocol settings, written by the caller field by field. */
public class Gen2Entity {
    public int linkFrequency;
    public int maxQ;
    public int minQ;
    public int q;
    public int queryDR;
    public int queryM;
    public int querySel;
    public int querySession;
    public int queryTRext;
    public int queryTarget;
    public int selectAction;
    public int selectTarget;
    public int selectTruncate;
    public int startQ;

    /** True when every field is within its Gen2 range and minQ <= maxQ. */
    public boolean checkParameter() {
        return in(q, 0, 1)                // 0 static, 1 dynamic Q algorithm
                && in(startQ, 0, 15)
                && in(minQ, 0, 15)
                && in(maxQ, 0, 15)
                && minQ <= maxQ
                && in(linkFrequency, 0, 7)
                && in(queryDR, 0, 1)
                && in(queryM, 0, 3)
                && in(queryTRext, 0, 1)
                && in(querySel, 0, 3)
                && in(querySession, 0, 3)
                && in(queryTarget, 0, 1)
                && in(selectAction, 0, 7)
                && in(selectTarget, 0, 4)  // S0..S3, 4 = SL
                && in(selectTruncate, 0, 1);
    }

    private static boolean in(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
