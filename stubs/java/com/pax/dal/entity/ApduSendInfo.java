/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.entity;

public class ApduSendInfo {
    private byte[] command;
    private byte[] dataIn;
    private int lc;
    private int le;

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setLe(int le) {
        this.le = le;
    }
}
