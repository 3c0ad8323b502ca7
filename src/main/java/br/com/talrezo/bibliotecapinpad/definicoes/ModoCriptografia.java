package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Método de criptografia do PIN e dos dados. A posição de cada constante é o código enviado ao pinpad.
 */
public enum ModoCriptografia {
    MK_WK_DES,
    MK_WK_3DES,
    DUKPT_DES,
    DUKPT_3DES
}
