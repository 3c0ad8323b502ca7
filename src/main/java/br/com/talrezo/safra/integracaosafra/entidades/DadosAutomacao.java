package br.com.talrezo.safra.integracaosafra.entidades;

import br.com.talrezo.safra.integracaosafra.parser.JsonClass;
import br.com.talrezo.safra.integracaosafra.parser.JsonPrimitiveFieldName;

/**
 * Serialized under the "register" key, with the annotated names as JSON keys, so renaming the Java
 * fields does not change the output.
 */
@JsonClass("register")
public class DadosAutomacao {
    @JsonPrimitiveFieldName("pos_company")
    private String nomeEmpresaAutomacao = "";

    @JsonPrimitiveFieldName("pos_name")
    private String nomeAutomacao = "";

    @JsonPrimitiveFieldName("pos_version")
    private String versaoAutomacao = "";

    /**
     * Construtor da classe.
     * @param nomeEmpresaAutomacao Nome da empresa fabricante da automação.
     * @param nomeAutomacao Nome da automação.
     * @param versaoAutomacao Versão da automação.
     */
    public DadosAutomacao(String nomeEmpresaAutomacao, String nomeAutomacao, String versaoAutomacao) {
        // The empty-string defaults are always overwritten here, so a null argument is stored as
        // null.
        this.nomeEmpresaAutomacao = nomeEmpresaAutomacao;
        this.nomeAutomacao = nomeAutomacao;
        this.versaoAutomacao = versaoAutomacao;
    }
}
