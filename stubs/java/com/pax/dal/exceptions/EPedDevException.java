/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.exceptions;

public enum EPedDevException {
    PED_ERR_INPUT_CANCEL(1),
    PED_ERR_PIN_BYPASS_BYFUNKEY(2),
    PED_ERR_NO_PIN_INPUT(3),
    PED_ERR_INPUT_TIMEOUT(4),
    PED_ERR_NO_KEY(5),
    PED_ERR_DUKPT_NEED_INC_KSN(6),
    PED_ERR_NO_ICC(7),
    PED_ERR_ICC_NO_INIT(8);

    private final int errCodeFromBasement;

    EPedDevException(int errCodeFromBasement) {
        this.errCodeFromBasement = errCodeFromBasement;
    }

    public int getErrCodeFromBasement() {
        return errCodeFromBasement;
    }
}
