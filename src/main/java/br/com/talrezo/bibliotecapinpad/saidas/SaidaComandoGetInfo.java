package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Esta classe encapsula a resposta de saída comando {@link BibliotecaPinPad#getInfo(br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao)}.
 * Esta classe é passada para o usuário através de uma chamada de callback feita para a implementação de 
 * {@link InterfaceRespostaComandoGetInfo}.
 */
public class SaidaComandoGetInfo {
    
    /**
     * Capability flags reported by the PinPad. The value is fixed when the object is built. There
     * is no setter, so changing it needs a new instance.
     */
    public static class CapacidadesPinpad {
        
        /**
         * Not final, but only the constructor writes it.
         */
        private boolean suportaContactless;

        public CapacidadesPinpad(boolean suportaContactless) {
            this.suportaContactless = suportaContactless;
        }
                
        /**
         * Unlike the other getters, this one has no "obtem" prefix, so it reads as a yes/no
         * question.
         */
        public boolean suportaContactless() {
            return suportaContactless;
        }
    }
    
    /**
     * Every field of this class starts null and stays null until the library calls the matching
     * informa method. No setter checks its argument, so null can also be stored on purpose.
     * Readers must handle null for any field.
     */
    private CodigosRetorno resultadoOperacao;
    
    /**
     * Identification strings are kept exactly as received. No trimming, padding or formatting
     * happens in this class.
     */
    private String numeroSeriePinpad;
    
    private String partNumberPinpad;
    
    private String modeloPinpad;

    private String fabricantePinpad;
    
    /**
     * Null until informaCapacidadesPinpad is called, so check it before calling suportaContactless
     * on it.
     */
    private CapacidadesPinpad capacidadesPinpad;
    
    /**
     * Version strings. The word "formatada" in the getter docs refers to the text the library
     * supplies; this class stores and returns it unchanged.
     */
    private String versaoSistemaOperacionalPinpad;
    
    private String versaoEspecificacao;
    
    private String versaoAplicacaoGerenciadora;
    
    private String versaoAplicacaoAbecs;
    
    private String versaoAplicacaoExtensao;
    
    private String versaoKernelEMV;
    
    private String versaoKernelCtls;
    
    /**
     * One version per brand-specific contactless kernel, separate from the generic value in
     * versaoKernelCtls. Each one is set on its own, and any of them may stay null while the others
     * are filled.
     */
    private String versaoKernelCtlsMasterPayPass;
    
    private String versaoKernelCtlsVisaPayWave;
    
    private String versaoKernelCtlsAmex;
    
    private String versaoKernelCtlsDiscover;
    
    private String versaoKernelCtlsPure;
    
    /**
     * The three acquirer fields are independent of each other. Setting the name does not imply
     * that the version or the extra information is present.
     */
    private String nomeAdquirente;
    
    private String versaoAplicacaoAdquirente;
    
    private String informacoesAdquirente;
    
    /**
     * Kept as a raw byte array. No length or layout is checked here.
     */
    private byte[] dadosIdentificacaoSAM;
    
    /**
     * Retorna o resultado da execução da operação {@link BibliotecaPinPad#getInfo(br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao)}.
     * @return o resultado da execução da operação {@link BibliotecaPinPad#getInfo(br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao)}.
     */
    public CodigosRetorno obtemResultadoOperacao() {
        // Null until informaResultadoOperacao is called. Nothing in this class ties the result
        // code to which data fields were filled.
        return this.resultadoOperacao;
    }

    /**
     * Retorna uma string com o número de série do PinPad.
     * @return uma string com o número de série do PinPad.
     */
    public String obtemNumeroSeriePinpad() {
        return numeroSeriePinpad;
    }

    /**
     * Retorna uma string com o número de peça do PinPad.
     * @return uma string com o número de peça do PinPad.
     */
    public String obtemPartNumberPinpad() {
        return partNumberPinpad;
    }

    /**
     * Retorna uma string com o modelo do PinPad.
     * @return uma string com o modelo do PinPad.
     */
    public String obtemModeloPinpad() {
        return modeloPinpad;
    }
    
    /**
     * Retorna uma string com o nome do fabricante do PinPad.
     * @return uma string com o nome do fabricante do PinPad.
     */
    public String obtemFabricantePinpad() {
        return fabricantePinpad;
    }

    /**
     * Retorna informações de capacidades do PinPad.
     * @return informações de capacidades do PinPad.
     */
    public CapacidadesPinpad obtemCapacidadesPinpad() {
        // Returns the same instance that was stored, not a copy.
        return capacidadesPinpad;
    }

    /**
     * Retorna uma string formatada com a versão do Sistema Operacional do PinPad.
     * @return string formatada com a versão do Sistema Operacional do PinPad.
     */
    public String obtemVersaoSistemaOperacionalPinpad() {
        return versaoSistemaOperacionalPinpad;
    }

    /**
     * Retorna uma string formatada com a versão da especificação na qual a biblioteca e o PinPad foram desenvolvidos.
     * @return string formatada com a versão da especificação na qual a biblioteca e o PinPad foram desenvolvidos.
     */
    public String obtemVersaoEspecificacao() {
        return versaoEspecificacao;
    }

    /**
     * Retorna uma string formatada com a versão da Aplicação Gerenciadora do PinPad.
     * @return string formatada com a versão da Aplicação Gerenciadora do PinPad.
     */
    public String obtemVersaoAplicacaoGerenciadora() {
        return versaoAplicacaoGerenciadora;
    }

    /**
     * Retorna uma string formatada com a versão da Aplicação ABECS do PinPad.
     * @return string formatada com a versão da Aplicação ABECS do PinPad.
     */
    public String obtemVersaoAplicacaoAbecs() {
        return versaoAplicacaoAbecs;
    }
    
    /**
     * Retorna uma string formatada com a versão da Aplicação de Extensão do PinPad.
     * @return string formatada com a versão da Aplicação de Extensão do PinPad.
     */
    public String obtemVersaoAplicacaoExtensao() {
        return versaoAplicacaoExtensao;
    }
    
    /**
     * Retorna uma string formatada com a versão do Kernel EMV do PinPad.
     * @return string formatada com a versão do Kernel EMV do PinPad.
     */
    public String obtemVersaoKernelEMV() {
        return versaoKernelEMV;
    }
    
    /**
     * Retorna uma string formatada com a versão do Kernel Contactless do PinPad.
     * @return string formatada com a versão do Kernel Contactless do PinPad.
     */
    public String obtemVersaoKernelCtls() {
        return versaoKernelCtls;
    }
    
    /**
     * Retorna uma string formatada com a versão do Kernel Contactless MasterCard do PinPad.
     * @return string formatada com a versão do Kernel Contactless MasterCard do PinPad.
     */
    public String obtemVersaoKernelCtlsMasterPayPass() {
        return versaoKernelCtlsMasterPayPass;
    }
    
    /**
     * Retorna uma string formatada com a versão do Kernel Contactless Visa do PinPad.
     * @return string formatada com a versão do Kernel Contactless Visa do PinPad.
     */
    public String obtemVersaoKernelCtlsVisaPayWave() {
        return versaoKernelCtlsVisaPayWave;
    }
    
    /**
     * Retorna uma string formatada com a versão do Kernel Contactless Amex do PinPad.
     * @return string formatada com a versão do Kernel Contactless Amex do PinPad.
     */
    public String obtemVersaoKernelCtlsAmex() {
        return versaoKernelCtlsAmex;
    }
    
    /**
     * Retorna uma string formatada com a versão do Kernel Contactless Discover do PinPad.
     * @return string formatada com a versão do Kernel Contactless Discover do PinPad.
     */
    public String obtemVersaoKernelCtlsDiscover() {
        return versaoKernelCtlsDiscover;
    }

    /**
     * Retorna uma string formatada com a versão do Kernel Contactless Pure do PinPad.
     * @return string formatada com a versão do Kernel Contactless Pure do PinPad.
     */
    public String obtemVersaoKernelCtlsPure() {
        return versaoKernelCtlsPure;
    }

    /**
     * Retorna uma string com o nome do adquirente.
     * @return nome do adquirente.
     */
    public String obtemNomeAdquirente() {
        return nomeAdquirente;
    }
    
    /**
     * Retorna uma string formatada com a versão da aplicação adquirente no PinPad.
     * @return versão da aplicação adquirente no PinPad.
     */
    public String obtemVersaoAplicacaoAdquirente() {
        return versaoAplicacaoAdquirente;
    }
    
    /**
     * Retorna uma string com informações associadas ao adquirente.
     * @return informações associadas ao adquirente.
     */
    public String obtemInformacoesAdquirente() {
        return informacoesAdquirente;
    }
    
    /**
     * Retorna um array com os dados de identificação dos SAMs do PinPad.
     * @return array com os dados de identificação dos SAMs.
     */
    public byte[] obtemDadosIdentificacaoSAM() {
        // Returns the stored array itself, not a copy. Changes a caller makes to it are seen by
        // every later reader of this object.
        return dadosIdentificacaoSAM;
    }
    
    /**
     * Método utilizado pela própria biblioteca para informar o número de série do PinPad.
     * @param numeroSeriePinpad Número de série do PinPad.
     */
    public void informaNumeroSeriePinpad(String numeroSeriePinpad) {
        // Each informa method simply overwrites the field. Calling one twice keeps only the last
        // value, and passing null clears it.
        this.numeroSeriePinpad = numeroSeriePinpad;
    }
    
    /**
     * Método utilizado pela própria biblioteca para informar o número de peça do PinPad.
     * @param partNumberPinpad Número de peça do PinPad.
     */
    public void informaPartNumberPinpad(String partNumberPinpad) {
        this.partNumberPinpad = partNumberPinpad;
    }

    /**
     * Método utilizado pela própria biblioteca para informar o modelo do PinPad.
     * @param modeloPinpad Modelo do PinPad.
     */
    public void informaModeloPinpad(String modeloPinpad) {
        this.modeloPinpad = modeloPinpad;
    }

    /**
     * Método utilizado pela própria biblioteca para informar o nome do fabricante do PinPad.
     * @param fabricantePinpad Nome do fabricante do PinPad.
     */
    public void informaFabricantePinpad(String fabricantePinpad) {
        this.fabricantePinpad = fabricantePinpad;
    }
    
    /**
     * Método utilizado pela própria biblioteca para informar as capacidades do PinPad em uma instância da
     * classe {@link br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo.CapacidadesPinpad}.
     * @param capacidadesPinpad Capacidades do PinPad.
     */
    public void informaCapacidadesPinpad(CapacidadesPinpad capacidadesPinpad) {
        // Stores the reference as given. Passing null makes obtemCapacidadesPinpad return null
        // again.
        this.capacidadesPinpad = capacidadesPinpad;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Sistema Operacional do PinPad.
     * @param versaoSistemaOperacionalPinpad Versão do Sistema Operacional do PinPad.
     */
    public void informaVersaoSistemaOperacionalPinpad(String versaoSistemaOperacionalPinpad) {
        this.versaoSistemaOperacionalPinpad = versaoSistemaOperacionalPinpad;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão da especificação na qual a biblioteca e o PinPad foram desenvolvidos.
     * @param versaoEspecificacao Versão da especificação na qual a biblioteca e o PinPad foram desenvolvidos.
     */
    public void informaVersaoEspecificacao(String versaoEspecificacao) {
        this.versaoEspecificacao = versaoEspecificacao;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão da Aplicação Gerenciadora do PinPad.
     * @param versaoAplicacaoGerenciadora Versão da Aplicação Gerenciadora do PinPad.
     */
    public void informaVersaoAplicacaoGerenciadora(String versaoAplicacaoGerenciadora) {
        this.versaoAplicacaoGerenciadora = versaoAplicacaoGerenciadora;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão da Aplicação ABECS do PinPad.
     * @param versaoAplicacaoAbecs Versão da Aplicação ABECS do PinPad.
     */
    public void informaVersaoAplicacaoAbecs(String versaoAplicacaoAbecs) {
        this.versaoAplicacaoAbecs = versaoAplicacaoAbecs;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão da Aplicação de Extensão do PinPad.
     * @param versaoAplicacaoExtensao Versão da Aplicação de Extensão do PinPad.
     */
    public void informaVersaoAplicacaoExtensao(String versaoAplicacaoExtensao) {
        this.versaoAplicacaoExtensao = versaoAplicacaoExtensao;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel EMV do PinPad.
     * @param versaoKernelEMV Versão do Kernel EMV do PinPad.
     */
    public void informaVersaoKernelEMV(String versaoKernelEMV) {
        this.versaoKernelEMV = versaoKernelEMV;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel Contactless do PinPad.
     * @param versaoKernelCtls  Versão do Kernel Contactless do PinPad.
     */
    public void informaVersaoKernelCtls(String versaoKernelCtls) {
        this.versaoKernelCtls = versaoKernelCtls;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel Contactless MasterCard do PinPad.
     * @param versaoKernelCtlsMasterPayPass Versão do Kernel Contactless MasterCard do PinPad.
     */
    public void informaVersaoKernelCtlsMasterPayPass(String versaoKernelCtlsMasterPayPass) {
        this.versaoKernelCtlsMasterPayPass = versaoKernelCtlsMasterPayPass;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel Contactless VISA do PinPad.
     * @param versaoKernelCtlsVisaPayWave Versão do Kernel Contactless VISA do PinPad.
     */
    public void informaVersaoKernelCtlsVisaPayWave(String versaoKernelCtlsVisaPayWave) {
        this.versaoKernelCtlsVisaPayWave = versaoKernelCtlsVisaPayWave;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel Contactless Amex do PinPad.
     * @param versaoKernelCtlsAmex Versão do Kernel Contactless Amex do PinPad.
     */
    public void informaVersaoKernelCtlsAmex(String versaoKernelCtlsAmex) {
        this.versaoKernelCtlsAmex = versaoKernelCtlsAmex;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel Contactless Discover do PinPad.
     * @param versaoKernelCtlsDiscover Versão do Kernel Contactless Discover do PinPad.
     */
    public void informaVersaoKernelCtlsDiscover(String versaoKernelCtlsDiscover) {
        this.versaoKernelCtlsDiscover = versaoKernelCtlsDiscover;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão do Kernel Contactless Pure do PinPad.
     * @param versaoKernelCtlsPure Versão do Kernel Contactless Pure do PinPad.
     */
    public void informaVersaoKernelCtlsPure(String versaoKernelCtlsPure) {
        this.versaoKernelCtlsPure = versaoKernelCtlsPure;
    }

    /**
     * Método utilizado pela própria biblioteca para informar o resultado da execução da operação
     * {@link BibliotecaPinPad#getInfo(br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao)}.
     * @param resultadoOperacao Resultado da operação.
     */
    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        // The result code may be set before or after the data fields. No check links the two.
        this.resultadoOperacao = resultadoOperacao;
    }

    /**
     * Método utilizado pela própria biblioteca para informar o nome do adquirente.
     * @param nomeAdquirente Nome do adquirente.
     */
    public void informaNomeAdquirente(String nomeAdquirente) {
        this.nomeAdquirente = nomeAdquirente;
    }

    /**
     * Método utilizado pela própria biblioteca para informar a versão da aplicação adquirente no PinPad.
     * @param versaoAplicacaoAdquirente Versão da aplicação adquirente do PinPad.
     */
    public void informaVersaoAplicacaoAdquirente(String versaoAplicacaoAdquirente) {
        this.versaoAplicacaoAdquirente = versaoAplicacaoAdquirente;
    }

    /**
     * Método utilizado pela própria biblioteca para informar as informações associadas ao adquirente.
     * @param informacoesAdquirente Informações associadas ao adquirente.
     */
    public void informaInformacoesAdquirente(String informacoesAdquirente) {
        this.informacoesAdquirente = informacoesAdquirente;
    }

    /**
     * Método utilizado pela própria biblioteca para informar os dados de identificação dos SAMs do PinPad.
     * @param dadosIdentificacaoSAM Array com os dados de identificação dos SAMs do PinPad.
     */
    public void informaDadosIdentificacaoSAM(byte[] dadosIdentificacaoSAM) {
        // Keeps the caller's array reference without copying. Later changes to that array by the
        // caller show up through obtemDadosIdentificacaoSAM.
        this.dadosIdentificacaoSAM = dadosIdentificacaoSAM;
    }
}
