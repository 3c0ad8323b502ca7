/*
 * Result of an encrypt-buffer request: the return code, the encrypted data and the KSN. Each is
 * stored by reference through its informa setter and returned unchanged by its obtem getter.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class SaidaComandoEncryptBuffer {

    /**
     * Stays null until informaResultadoOperacao is called; the two byte arrays likewise stay null
     * until their setters run.
     */
    private CodigosRetorno resultadoOperacao;
    private byte[] dadosCriptografados;
    private byte[] KSN;

    public CodigosRetorno obtemResultadoOperacao() {
        return resultadoOperacao;
    }

    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }

    /**
     * @return os dados criptografados, em hexadecimal.
     */
    public byte[] obtemDadosCriptografados() {
        return dadosCriptografados;
    }

    public void informaDadosCriptografados(byte[] dadosCriptografados) {
        this.dadosCriptografados = dadosCriptografados;
    }

    /**
     * @return o KSN da chave DUKPT usada, em hexadecimal.
     */
    public byte[] obtemKSN() {
        return KSN;
    }

    public void informaKSN(byte[] KSN) {
        this.KSN = KSN;
    }
}
