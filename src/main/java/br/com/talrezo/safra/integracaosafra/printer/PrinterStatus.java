/*
 * Printer outcomes paired with integer codes. fromCode scans values() for a match, so 2 gives
 * ERROR_NO_PAPER, while an unknown code such as 7 gives ERROR_GENERIC.
 */
package br.com.talrezo.safra.integracaosafra.printer;

public enum PrinterStatus {

    OK(0),
    ERROR_GENERIC(1),
    ERROR_NO_PAPER(2);

    final int code;

    PrinterStatus(int code) {
        this.code = code;
    }

    public static PrinterStatus fromCode(int code){

        for (PrinterStatus status : values()){
            if (status.code == code){
                return status;
            }
        }

        return ERROR_GENERIC;
    }

    public int getCode() {
        return code;
    }
}
