package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

/**
 * Esta classe é utilizada para encapsular a resposta de um comando 
 * {@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getPIN(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }.
 * 
 * Esta classe é instanciada e preenchida pela biblioteca e é passada para o usuário da biblioteca através de uma 
 * chamada de callback feita para a implementação dos métodos de {@link InterfaceRespostaComandoGetPin}. O usuário
 * deve utilizar as informações disponibilizadas através desta classe para conduzir o seu fluxo corretamente.
 */
public class SaidaComandoGetPin {
    
    /**
     * All three fields are null until the library's informa calls. Each is set on its own, so the
     * PIN may be present without the KSN or the reverse.
     */
    private CodigosRetorno resultadoOperacao;
    
    /**
     * Encrypted PIN as received. It is stored and handed out by reference; this class never copies
     * or clears it.
     */
    private byte[] pinCriptografado;
    
    private byte[] KSN;

    /**
     * Retorna o resultado da execução o comandos de requisição de PIN 
     * ({@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getPIN(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }).
     *
     * Este resultado pode ser um dos valores definidos na enumeração {@link CodigosRetorno}.
     *
     * @return o resultado da execução o comandos de requisição de PIN
     *         ({@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getPIN(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }).
     */
    public CodigosRetorno obtemResultadoOperacao() {
        return this.resultadoOperacao;
    }
    
    /**
     * Retorna um array de bytes com o PIN criptografado devolvido como resultado da execução dos comandos de requisição
     * de PIN ({@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getPIN(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }).
     *
     * @return um array de bytes com o PIN criptografado.
     */
    public byte[] obtemPinCriptografado() {
        // Returns the stored array itself. A caller that overwrites it after use changes what
        // every other reader of this object sees.
        return this.pinCriptografado;
    }
    
    /**
     * Retorna um array de bytes com o KSN devolvido como resultado da execução dos comandos de requisição
     * de PIN ({@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getPIN(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }).
     *
     * @return um array de bytes com o KSN devolvido como resultado da execução dos comandos de requisição
     * de PIN.
     */
    public byte[] obtemKSN() {
        return this.KSN;
    }
    
    /**
     * Método utilizado pela biblioteca para informar o resultado da operação executada pela
     * respectiva chamada ao comando {@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getPIN(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }.
     * 
     * Este método é utilizado pela própria biblioteca, não sendo requerida nenhuma utilização direta pelo cliente.
     * 
     * @param resultadoOperacao Resultado da operação.
     */
    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }
    
    /**
     * Método utilizado pela biblioteca para informar o PIN criptografado. Este método não deve ser chamado pelo usuário.
     * Utilize o método {@link SaidaComandoGetPin#obtemPinCriptografado() obtemPinCriptografado()} para recuperar
     * os dados informados através deste método.
     * @param pinCriptografado Um array de bytes com o PIN criptografado.
     */
    public void informaPinCriptografado(byte[] pinCriptografado) {
        this.pinCriptografado = pinCriptografado;
    }
    
    /**
     * Método utilizado pela biblioteca para informar o KSN. Este método não deve ser chamado pelo usuário.
     * Utilize o método {@link SaidaComandoGetPin#obtemKSN() obtemKSN()} para recuperar os dados
     * informados através deste método.
     * @param KSN Um array de bytes com o KSN devolvido como resultado da execução dos comandos de requisição
     * de PIN.
     */
    public void informaKSN(byte[] KSN) {
        // Keeps the caller's array reference without copying.
        this.KSN = KSN;
    }   
}
