package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.AcessoDiretoPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;

/**
 * Acesso direto ao pinpad interno: o pinpad do terminal so e acessado pelos comandos de DeviceFuncoes,
 * entao nenhum comando e enviado e nenhuma resposta chega por aqui.
 */
public class DeviceSerial extends AcessoDiretoPinpad {

    public DeviceSerial(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        super(interfaceUsuarioPinpad);
        PPCompListener.getInstance().setInterfacePinpad(interfaceUsuarioPinpad);
    }

    public int enviaComando(byte[] bytes, int i) {
        return -1;
    }

    public int recebeResposta(byte[] bytes, long l) {
        return 0;
    }

    public boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {
        return PPCompPAXDev.getInstance().informaTecladoPINVirtual(tecladoPINVirtual);
    }
}
