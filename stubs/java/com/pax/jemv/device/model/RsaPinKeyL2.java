/* Stand-in for the PAX EMV kernel's device data (com.pax.jemv, terminal A900): only what this project uses. */
package com.pax.jemv.device.model;

public class RsaPinKeyL2 {
    public byte[] exp;
    public byte[] mod;
    public int modlen;
    public byte[] iccrandom;
}
