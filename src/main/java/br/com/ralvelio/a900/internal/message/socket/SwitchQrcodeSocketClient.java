/*
 * Binds BaseSocketClient to the QR code switch host by passing its preference prefix and its
 * production and test host and port resource ids. It keeps one lazily created instance.
 */
package br.com.ralvelio.a900.internal.message.socket;

import br.com.ralvelio.a900.R;

//
// Cliente do host de QR Code (Pinsafe) do switch: pacotes ALE, como o SwitchSocketClient.
//
public class SwitchQrcodeSocketClient extends BaseSocketClient
{
    private static SwitchQrcodeSocketClient instance;

    private SwitchQrcodeSocketClient()
    {
        super("ralvelio_a900_switch_qrcode",
                R.string.ralvelio_a900_switch_qrcode_host_production, R.integer.ralvelio_a900_switch_qrcode_port_production,
                R.string.ralvelio_a900_switch_qrcode_host_test, R.integer.ralvelio_a900_switch_qrcode_port_test);
    }

    public static SwitchQrcodeSocketClient getInstance()
    {
        if (instance == null)
            instance = new SwitchQrcodeSocketClient();

        return instance;
    }

    @Override
    int getPackageLength(int headerLength)
    {
        // The header value is taken as the whole package length, header included, so a header of
        // 16 means 12 more bytes are read.
        return headerLength;
    }
}
