/*
 * PIN pad keys: digits use ids 0 to 9, and confirm, cancel and back use 10 to 12.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

public enum IdentificacaoTeclaPIN {

    TECLA_0(0),
    TECLA_1(1),
    TECLA_2(2),
    TECLA_3(3),
    TECLA_4(4),
    TECLA_5(5),
    TECLA_6(6),
    TECLA_7(7),
    TECLA_8(8),
    TECLA_9(9),
    TECLA_CONFIRMA(10),
    TECLA_CANCELA(11),
    TECLA_VOLTA(12);

    /**
     * No getter exists; each id matches the constant's ordinal().
     */
    Integer id;

    private IdentificacaoTeclaPIN(Integer id) {
        this.id = id;
    }
}
