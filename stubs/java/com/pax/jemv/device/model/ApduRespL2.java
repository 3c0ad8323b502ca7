/* Stand-in for the PAX EMV kernel's device data (com.pax.jemv, terminal A900): only what this project uses. */
package com.pax.jemv.device.model;

public class ApduRespL2 {
    public byte[] dataOut;
    public short lenOut;
    public byte swa;
    public byte swb;
}
