/*
 * Turns a pinpad library return code into a short Portuguese error message. The chain of equality
 * checks returns the text of the first matching branch; any code not listed falls through to a
 * generic processing-error message.
 */
package br.com.ralvelio.a900.helpers;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class BcErrorDescriptionHelper {
    //region Public Methods
    public static String getErrorDescription(CodigosRetorno errorCode) {
        if(errorCode == CodigosRetorno.TIMEOUT) {
            return "Timeout no processamento.";
        } else if(errorCode == CodigosRetorno.OPERACAO_CANCELADA || errorCode == CodigosRetorno.OPERACAO_ABORTADA) {
            return "Operação cancelada.";
        } else if(errorCode == CodigosRetorno.PINPAD_NAO_INICIALIZADO) {
            return "Terminal não inicializado.";
        } else if(errorCode == CodigosRetorno.MODELO_INVALIDO) {
            return "Terminal inválido.";
        } else if(errorCode == CodigosRetorno.OPERACAO_NAO_SUPORTADA) {
            return "Tipo de transação não suportado.";
        } else if(errorCode == CodigosRetorno.TABELAS_EXPIRADAS) {
            return "Tabelas expiradas.";
        } else if(errorCode == CodigosRetorno.ERRO_GRAVACAO_TABELAS) {
            return "Erro na gravação das tabelas.";
        } else if(errorCode == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
            return "Erro na leitura da tarja magnética.";
        } else if(errorCode == CodigosRetorno.CHAVE_PIN_AUSENTE) {
            return "Chave ausente para o tipo de transação.";
        } else if(errorCode == CodigosRetorno.CARTAO_AUSENTE) {
            return "Cartão removido.";
        } else if(errorCode == CodigosRetorno.PINPAD_OCUPADO) {
            return "Terminal ocupado.";
        } else if(errorCode == CodigosRetorno.CARTAO_MUDO) {
            return "Cartão com erro ou mal inserido.";
        } else if(errorCode == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
            return "Erro de comunicação com o cartão.";
        } else if(errorCode == CodigosRetorno.CARTAO_INVALIDADO) {
            return "Cartão invalidado.";
        } else if(errorCode == CodigosRetorno.CARTAO_COM_PROBLEMAS || errorCode == CodigosRetorno.CTLSS_COM_PROBLEMAS) {
            return "Cartão com problemas.";
        } else if(errorCode == CodigosRetorno.CARTAO_COM_DADOS_INVALIDOS) {
            return "Cartão com dados inválidos.";
        } else if(errorCode == CodigosRetorno.CARTAO_SEM_APLICACAO || errorCode == CodigosRetorno.CTLSS_SEM_APLICACAO) {
            return "Verifique se o tipo de transação foi selecionado corretamente. Cartão inválido para o tipo de transação.";
        } else if(errorCode == CodigosRetorno.APLICACAO_NAO_UTILIZADA) {
            return "Aplicação não utilizada.";
        } else if(errorCode == CodigosRetorno.ERRO_FALLBACK) {
            return "Erro de fallback.";
        } else if(errorCode == CodigosRetorno.VALOR_INVALIDO) {
            return "Valor inválido.";
        } else if(errorCode == CodigosRetorno.EXCEDE_CAPACIDADE_AID) {
            return "Transação inválida para o tipo de aplicação.";
        } else if(errorCode == CodigosRetorno.ERRO_INTERNO) {
            return "Erro inesperado durante a operação.";
        } else if(errorCode == CodigosRetorno.CTLSS_DISPOSITIVO_EXTERNO) {
            return "Tipo de transação não suportada pelo terminal.";
        } else if(errorCode == CodigosRetorno.CTLSS_INVALIDADO) {
            return "Cartão invalidado.";
        } else if(errorCode == CodigosRetorno.MULTIPLOS_CTLSS) {
            return "Mais de um cartão identificado, aproxime apenas um cartão.";
        }

        // Fallback for every code not tested above; a new code needs its own branch before this
        // return to get a specific message.
        return "Erro de processamento.";
    }
    //endregion
}
