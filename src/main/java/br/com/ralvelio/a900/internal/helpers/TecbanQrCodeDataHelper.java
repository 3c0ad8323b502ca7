/*
 * Parses a semicolon-separated string of typed fields into a TecbanQrCodeData. The first two
 * characters of each field are a numeric type code, and the rest of the field is the value passed
 * to the matching setter. Parsing is strict: a short field, a non-numeric code or an unlisted code
 * throws, so one bad field rejects the whole string.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.models.TecbanQrCodeData;

public class TecbanQrCodeDataHelper
{

    /*
        Campos separados por ';'. Cada campo traz o tipo em 2 dígitos
        seguido do valor:
        01 = UUID
        02 = ID da requisição
        03 = Data/Hora da requisição
        05 = DataHoraTransacaoHost
        06 = NSUTecban
	 */

    public static TecbanQrCodeData extractReceivedParameters(String receivedParams) throws Exception {

        // A null string returns null rather than an empty object.
        TecbanQrCodeData tecbanQrCodeData = null;

        if (receivedParams != null) {

            tecbanQrCodeData = new TecbanQrCodeData();
            // split drops trailing empty strings, so a final ';' is accepted. An empty input or an
            // empty field between separators still reaches the length check and throws.
            String[] strArray1 = receivedParams.split(";");
            for (String valueField: strArray1) {

                if (valueField.length() >= 3)
                {

                    // For example, "01abc;0612345" sets uuid to "abc" and nsuTecban to "12345". A
                    // repeated code overwrites the earlier value, and code 04 has no case, so it
                    // falls to the exception.
                    int fieldType = Integer.parseInt(valueField.substring(0,2));

                    switch (fieldType){

                        case 1:
                            tecbanQrCodeData.setUuid(valueField.substring(2));
                        break;

                        case 2:
                            tecbanQrCodeData.setIdRequisicao(valueField.substring(2));
                        break;

                        case 3:
                            tecbanQrCodeData.setDtHrRequisicao(valueField.substring(2));
                        break;

                        case 5:
                            tecbanQrCodeData.setDataHoraTransacaoHost(valueField.substring(2));
                        break;

                        case 6:
                            tecbanQrCodeData.setNsuTecban(valueField.substring(2));
                        break;

                        default:
                            throw new Exception("FIELD NAO TRATADO");
                    }

                } else {
                    throw new Exception("FIELD COM TAMANHO INVALIDO");
                }
            }
        }
        return tecbanQrCodeData;
    }
}
