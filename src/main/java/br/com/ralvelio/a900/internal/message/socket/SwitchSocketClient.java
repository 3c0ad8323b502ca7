package br.com.ralvelio.a900.internal.message.socket;

import br.com.ralvelio.a900.R;

//
// Cliente do switch do adquirente: pacotes ALE (ALEPackage), cujo cabeçalho de 4 bytes
// traz o tamanho total do pacote, incluindo o próprio cabeçalho.
//
public class SwitchSocketClient extends BaseSocketClient
{
    private static SwitchSocketClient instance;

    private SwitchSocketClient()
    {
        super("ralvelio_a900_switch",
                R.string.ralvelio_a900_switch_host_production, R.integer.ralvelio_a900_switch_port_production,
                R.string.ralvelio_a900_switch_host_test, R.integer.ralvelio_a900_switch_port_test);
    }

    public static SwitchSocketClient getInstance()
    {
        if (instance == null)
            instance = new SwitchSocketClient();

        return instance;
    }

    @Override
    int getPackageLength(int headerLength)
    {
        return headerLength;
    }
}
