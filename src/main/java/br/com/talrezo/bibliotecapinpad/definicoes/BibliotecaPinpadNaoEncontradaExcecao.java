/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

public class BibliotecaPinpadNaoEncontradaExcecao extends Exception {

    public BibliotecaPinpadNaoEncontradaExcecao(String mensagem) {
        super(mensagem);
    }
}
