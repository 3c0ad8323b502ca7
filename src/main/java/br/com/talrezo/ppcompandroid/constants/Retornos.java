package br.com.talrezo.ppcompandroid.constants;

/**
 * Codigos de retorno ABECS do pinpad: a posicao de cada constante e o codigo (3 e 9 nao sao usados).
 */
public enum Retornos {
    PP_OK,
    PP_PROCESSING,
    PP_NOTIFY,
    PP_NAO_USADO_3,
    PP_F1,
    PP_F2,
    PP_F3,
    PP_F4,
    PP_BACKSP,
    PP_NAO_USADO_9,
    PP_INVCALL,
    PP_INVPARM
}
