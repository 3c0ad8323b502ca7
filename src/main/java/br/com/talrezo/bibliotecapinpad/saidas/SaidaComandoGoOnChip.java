package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Response of the GoOnChip operation. The library fills it through the informa methods, and the
 * client reads it through the obtem methods. No method validates or copies its input.
 */
public class SaidaComandoGoOnChip {
    
    /**
     * Resultado do processamento do EMV, Offline ou Online.
     */
    public enum ResultadoProcessamentoEMV {
        TRANSACAO_APROVADA_OFFLINE,
        TRANSACAO_NEGADA_OFFLINE,
        TRANSACAO_REQUER_APROVACAO_ONLINE
    }
    
    /**
     * Modo de verificacao do pin coletado.
     */
    public enum ModoCapturaPIN {
        PIN_NAO_CAPTURADO,
        PIN_VERIFICADO_OFFLINE,
        PIN_DEVE_SER_VERIFICADO_ONLINE
    }
    
    private CodigosRetorno resultadoOperacao;
    
    /**
     * Primitive booleans start as false, so false can mean either "reported as false" or "never
     * informed". Only the object fields start as null.
     */
    private boolean deveColetarAssinatura;
    
    /**
     * Null until informaModoCapturaPIN is called, like the other enum field.
     */
    private ModoCapturaPIN modoCapturaPIN;
    
    /**
     * The PIN and its KSN are set by separate calls and are not checked against each other.
     */
    private byte[] pinCriptografado;
    
    private byte[] ksn;
    
    /**
     * EMV data kept as a raw byte array. No structure is parsed here.
     */
    private byte[] dadosEMV;
    
    private ResultadoProcessamentoEMV resultadoProcessamentoEMV;
    
    /**
     * Defaults to false until informaVerificacaoPortadorDispositivo runs.
     */
    private boolean verificacaoEfetuadaDispositivo;

    /**
     * Retorna o resultado da execução da operação GoOnChip.
     * @return  o resultado da execução da operação GoOnChip.
     */
    public CodigosRetorno obtemResultadoOperacao() {
        return this.resultadoOperacao;
    }
    
    /**
     * Retorna o resultado do processamento do EMV. 
     * @return  o resultado do processamento do EMV.
     */
    public ResultadoProcessamentoEMV obtemResultadoProcessamentoEMV() {
        return this.resultadoProcessamentoEMV;
    }
    
    /**
     * Retorna se deve ser coletada assinatura papel. 
     * @return {@code true} se deve ser coletada, caso contrário {@code false}.
     */
    public boolean deveColetarAssinaturaPapel() {
        return this.deveColetarAssinatura;
    }
    
    /**
     * Retorna o modo de captura do Pin
     * @return o modo de captura do Pin.
     */
    public ModoCapturaPIN obtemModoCapturaPIN() {
        return this.modoCapturaPIN;
    }
    
    /**
     * Retorna se a verificacao do portador foi efetuada no Dispositivo. 
     * @return {@code true} se a verificacao foi efetuada, caso contrário {@code false}.
     */
    public boolean verificacaoPortadorDispositivo() {
        return this.verificacaoEfetuadaDispositivo;
    }
    
    /**
     * Retorna o Pin Criptografado. 
     * @return o Pin Criptografado.
     */
    public byte[] obtemPinCriptografado() {
        // Returns the stored array itself, not a copy. The same applies to obtemKsn and
        // obtemDadosEMV.
        return this.pinCriptografado;
    }
    
    /**
     * Retorna o KSN.
     * @return o KSN.
     */
    public byte[] obtemKsn() {
        return this.ksn;
    }
    
    /**
     * Retorna os dados EMV. 
     * @return os dados EMV.
     */
    public byte[] obtemDadosEMV() {
        return this.dadosEMV;
    }
    
    /**
     * Informa o resultado da operação GoOnChip. Não deve ser chamado pelo cliente.
     * @param resultadoOperacao o resultado da operação GoOnChip.
     */
    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }
    
    /**
     * Informa o resultado do processamento EMV. Não deve ser chamado pelo cliente.
     * @param resultadoProcessamentoEMV o resultado do processamento EMV.
     */
    public void informaResultadoProcessamentoEMV(ResultadoProcessamentoEMV resultadoProcessamentoEMV) {
        this.resultadoProcessamentoEMV = resultadoProcessamentoEMV;
    }
    
    /**
     * Informa se deve coletar assinatura papel. Não deve ser chamado pelo cliente.
     * @param deveColetarAssinatura {@code true} se dever ser coletada, caso contrário {@code false}.
     */
    public void informaDeveColetarAssinatura(boolean deveColetarAssinatura) {
        this.deveColetarAssinatura = deveColetarAssinatura;
    }
    
    /**
     * Informa o modo de captura do Pin. Não deve ser chamado pelo cliente.
     * @param modoCapturaPIN o modo de captura do Pin.
     */
    public void informaModoCapturaPIN(ModoCapturaPIN modoCapturaPIN) {
        this.modoCapturaPIN = modoCapturaPIN;
    }
    
    /**
     * Informa o Pin Criptografado. Não deve ser chamado pelo cliente.
     * @param pinCriptografado o Pin Criptografado.
     */
    public void informaPinCriptografado(byte[] pinCriptografado) {
        this.pinCriptografado = pinCriptografado;
    }
    
    /**
     * Informa o KSN do Pin. Não deve ser chamado pelo cliente.
     * @param ksn o KSN do Pin.
     */
    public void informaKsn(byte[] ksn) {
        this.ksn = ksn;
    }
    
    /**
     * Informa os dados do EMV. Não deve ser chamado pelo cliente.
     * @param dadosEMV os dados do EMV.
     */
    public void informaDadosEMV(byte[] dadosEMV) {
        this.dadosEMV = dadosEMV;
    }
    
    /**
     * Informa se a verificação do portador foi efetuada. Não deve ser chamado pelo cliente.
     * @param verificacaoEfetuadaDispositivo A verificação do portador foi efetuada.
     */
    public void informaVerificacaoPortadorDispositivo(boolean verificacaoEfetuadaDispositivo) {
        // Overwrites the previous value. Only the last call counts.
        this.verificacaoEfetuadaDispositivo = verificacaoEfetuadaDispositivo;
    }
}
