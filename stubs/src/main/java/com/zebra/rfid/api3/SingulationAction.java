// Stand-in for the Zebra RFID SDK (com.zebra.rfid.api3): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.zebra.rfid.api3;

public class SingulationAction {
    private INVENTORY_STATE inventoryState = INVENTORY_STATE.INVENTORY_STATE_A;
    private SL_FLAG slFlag = SL_FLAG.SL_ALL;

    SingulationAction() {
    }

    public void setInventoryState(INVENTORY_STATE inventoryState) {
        this.inventoryState = inventoryState;
    }

    public void setSLFlag(SL_FLAG slFlag) {
        this.slFlag = slFlag;
    }
}
