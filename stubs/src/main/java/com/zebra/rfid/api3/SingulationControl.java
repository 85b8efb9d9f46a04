// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class SingulationControl {
    public final SingulationAction Action = new SingulationAction();

    private SESSION session = SESSION.SESSION_S0;

    SingulationControl() {
    }

    public void setSession(SESSION session) {
        this.session = session;
    }
}
