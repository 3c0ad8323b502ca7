/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.exceptions;

public class PedDevException extends Exception {
    private final int errCode;

    public PedDevException(EPedDevException error) {
        super(error.name());
        this.errCode = error.getErrCodeFromBasement();
    }

    public int getErrCode() {
        return errCode;
    }
}
