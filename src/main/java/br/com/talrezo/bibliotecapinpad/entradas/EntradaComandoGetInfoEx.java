/*
 * Names which kind of information a GetInfoEx request asks for. The GetInfoEx task reads it with
 * obtemTipoInfo and queries the pinpad only for INFO_GERAL; it reports every other kind as
 * unsupported.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfoEx;

public class EntradaComandoGetInfoEx {
    public enum TipoInfo {
        INFO_GERAL,
        INFO_VERSAO_TABELAS_EMV,
        INFO_KEYMAP_MKDES_PIN,
        INFO_KEYMAP_MK3DES_PIN,
        INFO_KEYMAP_MKDES_DATA,
        INFO_KEYMAP_MK3DES_DATA,
        INFO_KEYMAP_DUKPTDES_PIN,
        INFO_KEYMAP_DUKPT3DES_PIN,
        INFO_KEYMAP_DUKPT3DES_DATA
    }

    private TipoInfo tipoInfo;

    public EntradaComandoGetInfoEx(TipoInfo tipoInfo) {
        this.tipoInfo = tipoInfo;
    }

    public TipoInfo obtemTipoInfo() {
        return tipoInfo;
    }

    /**
     * Unlike the GetInfo input, this callback is not stored in the input object; it is passed to
     * the GetInfoEx task constructor instead.
     */
    public interface GetInfoExCallback {
        void comandoGetInfoExEncerrado(SaidaComandoGetInfoEx saidaComandoGetInfoEx);
    }
}
