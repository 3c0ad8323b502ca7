/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.exceptions;

public class PiccDevException extends Exception {
    private final int errCode;

    public PiccDevException(int errCode) {
        super("erro " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
