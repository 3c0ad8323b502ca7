/*
 * Callback that receives either a PrinterStatus output event or an exception.
 */
package br.com.talrezo.safra.integracaosafra.listeners;

import br.com.talrezo.safra.integracaosafra.printer.PrinterStatus;

public interface PrinterListener {
    void eventoSaida(PrinterStatus printerStatus);
    void eventoException(Exception e);
}
