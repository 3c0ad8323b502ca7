/* Stand-in for the USB link to an external ABECS pinpad (used by DeviceExternalPinpad): no external pinpad is
 * attached, so what is sent goes nowhere and nothing is ever received. */
package br.com.talrezo.ppcompandroid.usb;

public class UsbConnection {

    public void connect() {
    }

    public void send(byte[] data) {
    }

    public byte[] recvnonblocking() {
        return new byte[0];
    }
}
