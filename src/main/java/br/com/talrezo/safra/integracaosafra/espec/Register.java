/*
 * Groups string constants: the register key, and under Input the pos_company, pos_name and
 * pos_version keys.
 */
package br.com.talrezo.safra.integracaosafra.espec;

public class Register {

    public static final String REGISTER = "register";

    public static class Input {
        public static final String POS_COMPANY = "pos_company";
        public static final String POS_NAME = "pos_name";
        public static final String POS_VERSION = "pos_version";
    }
}
