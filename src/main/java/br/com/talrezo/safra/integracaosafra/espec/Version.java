/*
 * Holds the JSON key names for an SDK version exchange; Input and Output both use "version".
 */
package br.com.talrezo.safra.integracaosafra.espec;

/**
 * Especificação da parte de versão do SDK.
 */
public class Version
{
    public static final String ENTRADA_VERSION = "entrada_version";

    public static class Input {
        public static final String VERSION = "version";
    }

    public static class Output {
        public static final String VERSION = "version";
    }
}
