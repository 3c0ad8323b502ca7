/*
 * Translates the pinpad's numeric return codes into the library's CodigosRetorno, so every task
 * reports one result type. Codes without an explicit case, including the in-progress values 1 and
 * 2, become ERRO_INTERNO.
 */
package br.com.talrezo.ppcompandroid.util;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class RetornoPinpad {

    /*
    **    Converte o codigo de retorno ABECS do pinpad em CodigosRetorno.
    **    Um comando interrompido por abort() termina com erro interno (PP_INTERR): e o que quem chamou
    **    o abort espera receber (ERRO_INTERNO); OPERACAO_ABORTADA nao vem do pinpad.
     */
    public static CodigosRetorno parseCodigoRetorno(Integer codigo) {
        // The Integer is unboxed for the switch, so a null code throws NullPointerException
        // instead of reaching the default.
        switch (codigo) {
            // Zero is the only success, and GoOnChip parses the pinpad's answer only in this case.
            case 0:
                return CodigosRetorno.OK;
            case 11:
                return CodigosRetorno.VALOR_INVALIDO;
            case 12:
                return CodigosRetorno.TIMEOUT;
            case 13:
                return CodigosRetorno.OPERACAO_CANCELADA;
            case 15:
                return CodigosRetorno.PINPAD_NAO_INICIALIZADO;
            case 17:
                return CodigosRetorno.MODELO_INVALIDO;
            case 18:
                return CodigosRetorno.OPERACAO_NAO_SUPORTADA;
            // Example: a GetCard that ends with 20 reaches its callback as TABELAS_EXPIRADAS, and
            // one that ends with 21 as ERRO_GRAVACAO_TABELAS.
            case 20:
                return CodigosRetorno.TABELAS_EXPIRADAS;
            case 21:
                return CodigosRetorno.ERRO_GRAVACAO_TABELAS;
            case 41:
                return CodigosRetorno.ERRO_LEITURA_CARTAO_MAG;
            case 42:
                return CodigosRetorno.CHAVE_PIN_AUSENTE;
            case 43:
                return CodigosRetorno.CARTAO_AUSENTE;
            case 44:
                return CodigosRetorno.PINPAD_OCUPADO;
            case 60:
                return CodigosRetorno.CARTAO_MUDO;
            case 61:
                return CodigosRetorno.ERRO_COMUNICACAO_CARTAO;
            case 67:
                return CodigosRetorno.CARTAO_INVALIDADO;
            case 68:
                return CodigosRetorno.CARTAO_COM_PROBLEMAS;
            case 69:
                return CodigosRetorno.CARTAO_COM_DADOS_INVALIDOS;
            case 70:
                return CodigosRetorno.CARTAO_SEM_APLICACAO;
            case 71:
                return CodigosRetorno.APLICACAO_NAO_UTILIZADA;
            case 73:
                return CodigosRetorno.EXCEDE_CAPACIDADE_AID;
            case 76:
                return CodigosRetorno.ERRO_FALLBACK;
            case 80:
                return CodigosRetorno.MULTIPLOS_CTLSS;
            case 81:
                return CodigosRetorno.ERRO_COMUNICACAO_CTLSS;
            case 82:
                return CodigosRetorno.CTLSS_INVALIDADO;
            case 83:
                return CodigosRetorno.CTLSS_COM_PROBLEMAS;
            case 84:
                return CodigosRetorno.CTLSS_SEM_APLICACAO;
            case 85:
                return CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA;
            case 86:
                return CodigosRetorno.CTLSS_DISPOSITIVO_EXTERNO;
            case 87:
                return CodigosRetorno.CTLSS_MUDA_INTERFACE;
            // Gaps in the table such as 14, 16, 19 or 72 fall here. So do the in-progress codes 1
            // and 2 left by an interrupted poll.
            default:
                return CodigosRetorno.ERRO_INTERNO;
        }
    }
}
