package br.com.ralvelio.a900.internal.message.socket;

import br.com.ralvelio.a900.R;

//
// Cliente do TMS do switch (recursos da aplicação): mensagens ASCII cujo cabeçalho de 4 bytes
// traz o tamanho da mensagem, sem contar o próprio cabeçalho.
//
public class SwitchTMSAndroidSocketClient extends BaseSocketClient
{
    private static SwitchTMSAndroidSocketClient instance;

    private SwitchTMSAndroidSocketClient()
    {
        super("ralvelio_a900_switch_tms",
                R.string.ralvelio_a900_switch_tms_host_production, R.integer.ralvelio_a900_switch_tms_port_production,
                R.string.ralvelio_a900_switch_tms_host_test, R.integer.ralvelio_a900_switch_tms_port_test);
    }

    public static SwitchTMSAndroidSocketClient getInstance()
    {
        if (instance == null)
            instance = new SwitchTMSAndroidSocketClient();

        return instance;
    }

    @Override
    int getPackageLength(int headerLength)
    {
        return headerLength + 4;
    }
}
