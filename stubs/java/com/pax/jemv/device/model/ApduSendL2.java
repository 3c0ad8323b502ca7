/* Stand-in for the PAX EMV kernel's device data (com.pax.jemv, terminal A900): only what this project uses. */
package com.pax.jemv.device.model;

public class ApduSendL2 {
    public byte[] command;
    public short lc;
    public byte[] dataIn;
    public int le;
}
