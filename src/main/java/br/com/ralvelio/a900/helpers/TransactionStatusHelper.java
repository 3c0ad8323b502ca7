/*
 * Turns a transaction status inquiry result into the Portuguese label shown to the user. The
 * capture type matters only for cancelled transactions. Every other status maps to one fixed
 * label, whatever the capture type.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;

public class TransactionStatusHelper
{
    /**
     * Returns null for a null status and for any status not tested here, so callers must handle a
     * missing label.
     */
    public static String getStatusDescription(TransactionStatusInquiryResponse status, CaptureType captureType)
    {
        String statusDescription = null;

        if (status == TransactionStatusInquiryResponse.APPROVED)
        {
            statusDescription = "Aprovada";
        }
        else if (status == TransactionStatusInquiryResponse.PRE_AUTHORIZATION_CONFIRMED)
        {
            statusDescription = "Pr\u00e9-Autoriza\u00e7\u00e3o Confirmada";
        }
        else if (status == TransactionStatusInquiryResponse.CANCELLED)
        {
            // Saque TECBAN cancelado é apresentado como não confirmado
            if (captureType == CaptureType.TECBAN_WITHDRAWAL)
            {
                statusDescription = "N\u00e3o confirmada";
            }
            // Demais transações canceladas são apresentadas como canceladas
            else
            {
                statusDescription = "Cancelada";
            }
        }
        else if (status == TransactionStatusInquiryResponse.DENIED)
        {
            statusDescription = "Negada";
        }
        else if (status == TransactionStatusInquiryResponse.PENDING)
        {
            statusDescription = "Pendente";
        }
        else if (status == TransactionStatusInquiryResponse.PENDING_CAPTURE)
        {
            // PENDING_CAPTURE is labelled as a pre-authorization, without the "confirmed" suffix
            // used for PRE_AUTHORIZATION_CONFIRMED.
            statusDescription = "Pr\u00e9-Autoriza\u00e7\u00e3o";
        }
        else if (status == TransactionStatusInquiryResponse.UNDONE)
        {
            // An undone transaction is shown as a denial, with the reason in parentheses.
            statusDescription = "Negada (desfeita)";
        }

        return statusDescription;
    }
}
