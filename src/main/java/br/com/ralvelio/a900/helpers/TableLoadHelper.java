package br.com.ralvelio.a900.helpers;

import android.content.Context;
import android.util.Log;

import br.com.ralvelio.a900.internal.dataaccess.entities.AidTableComplementEntity;
import br.com.ralvelio.a900.internal.helpers.AidTableComplementHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for reading contact and contactless table data.
 */
public class TableLoadHelper {

    /**
     * Convert AID table list (string) to an array list with type TabelaAID.
     * @param context           For getting AID complement assisted by AidTableComplementHelper.
     * @param stringTable       The string table with table delimiter.
     * @return                  The array list of table AID entries.
     */
    public static List<TabelaAID> readAidTableData(Context context, List<String> stringTable) {
        // A null table returns null, not an empty list.
        List<TabelaAID> tableAIDList = null;

        if (stringTable != null) {
            // Format line is obtained as follows:
            // Card Application Type + Application Label + Application Priority Indicator + Terminal Application Version Number #1 + Terminal Application Version Number #2 + Terminal Application Version Number #3 + Country Code + Currency Code + Currency Exponent + Merchant Identifier + Merchant Category Code
            // + Terminal Identification + Terminal Capabilities + Additional Terminal Capabilities + Terminal Type + Terminal Default Action Code + Terminal Denial Action Code + Terminal Online Action Code + Terminal Floor Limit + Transaction Category Code + Contactless Zero Action Behavior Code
            // + Contactless Mode + Contactless Transaction Limit + Contactless Floor Limit + Contactless CVM Required Limit + Magnetic Stripe Application Version + Magnetic Stripe CVM Options + Default TDOL + Default DDOL + Default Action Code + Denial Action Code + Online Action Code
            tableAIDList = new ArrayList<>(stringTable.size());
            // Every row needs at least 314 characters and numeric text in the parsed fields.
            // Otherwise an exception escapes and no list is returned.
            for (int i = 0; i < stringTable.size(); i++) {
                String s = stringTable.get(i);

                // Characters 0 to 3 are not read by this parser.
                int acquirerIndex = Integer.parseInt(s.substring(4, 6));

                int aidIndex = Integer.parseInt(s.substring(6, 8));

                int aidTamSize = Integer.parseInt(s.substring(8, 10));
                // The AID length is in bytes and the value is hex text, so a length of 07 takes 14
                // characters from offset 10. The card type is read at fixed offset 42, so the AID
                // area is 32 characters and holds at most 16 bytes.
                String aidData = s.substring(10, 10 + (aidTamSize * 2));

                int cardType = Integer.parseInt(s.substring(42, 44));
                String defaultApplicationLabel = s.substring(44, 60);
                // Characters 60 to 62 are skipped. Per the format comment above they hold the
                // application priority indicator, which is not passed on.
                String terminalApplicationVersion1 = s.substring(62, 66);
                String terminalApplicationVersion2 = s.substring(66, 70);
                String terminalApplicationVersion3 = s.substring(70, 74);
                int countryCode = Integer.parseInt(s.substring(74, 77));
                int currencyCode = Integer.parseInt(s.substring(77, 80));
                int currencyExponent = Integer.parseInt(s.substring(80, 81));
                String merchantIdentifier = s.substring(81, 96);
                int merchantCategoryCode = Integer.parseInt(s.substring(96, 100));
                String terminalIdentification = s.substring(100, 108);
                String terminalCapabilities = s.substring(108, 114);
                String additionalTerminalCapabilities = s.substring(114, 124);
                int terminalType = Integer.parseInt(s.substring(124, 126));
                String terminalDefaultActionCode = s.substring(126, 136);
                String terminalDenialActionCode = s.substring(136, 146);
                String terminalOnlineActionCode = s.substring(146, 156);
                String terminalFloorLimit = s.substring(156, 164);
                char transactionCategoryCode = s.substring(164, 165).charAt(0);
                char contactlessZeroAction = s.substring(165, 166).charAt(0);
                char contactlessMode = s.substring(166, 167).charAt(0);
                String contactlessTransactionLimit = s.substring(167, 175);
                String contactlessFloorLimit = s.substring(175, 183);
                String contactlessCvmRequiredLimit = s.substring(183, 191);
                String magstripeApplicationVersion = s.substring(191, 195);
                char magstripeCvmOptions = s.substring(195, 196).charAt(0);
                // TDOL and DDOL each take a fixed 40-character slot.
                String t_TDOL = s.substring(196, 236);
                String t_DDOL = s.substring(236, 276);
                // Characters 276 to 284 are skipped. These three slices feed the contactless
                // action codes below, not the contact ones read at 126 to 156.
                String terminalDefaultActionCodeContactlessMobile = s.substring(284, 294);
                String terminalDenialActionCodeContactlessMobile = s.substring(294, 304);
                String terminalOnlineActionCodeContactlessMobile = s.substring(304, 314);

                TabelaAID.Builder tableAidBuilder = new TabelaAID.Builder();
                // The complement is looked up by AID index alone, not by acquirer, and a new
                // helper is built for each row.
                AidTableComplementHelper aidTableComplementHelper = new AidTableComplementHelper(context);
                AidTableComplementEntity aidTableComplement = aidTableComplementHelper.getAidTableComplement(aidIndex);

                // Without a complement, the contactless capabilities, the mobile transaction limit
                // and the mobile CVM flag stay unset on the builder.
                if (aidTableComplement != null) {
                    tableAidBuilder.informaTerminalCapababilitiesContactless(aidTableComplement.getContactlessTerminalCapabilities().getBytes());
                    Log.i("MobileTransactionLimit", aidIndex + " - " + aidTableComplement.getContactlessMobileTransactionLimit());
                    tableAidBuilder.informaAdditionalTerminalCapabilitiesContactless(aidTableComplement.getContactlessAdditionalTerminalCapabilities().getBytes());
                    tableAidBuilder.informaContactlessTransactionLimitMobile(aidTableComplement.getContactlessMobileTransactionLimit().getBytes());

                    // An empty support string throws here and aborts the whole table.
                    tableAidBuilder.informaMobileCVMSupport(aidTableComplement.getSupportCardholderDeviceVerification().charAt(0));
                }

                tableAidBuilder.informaContactlessCvmRequiredLimit(contactlessCvmRequiredLimit.getBytes());
                tableAidBuilder.informaContactlessFloorLimit(contactlessFloorLimit.getBytes());
                tableAidBuilder.informaContactlessMode(contactlessMode);
                tableAidBuilder.informaContactlessTransactionLimit(contactlessTransactionLimit.getBytes());
                tableAidBuilder.informaContactlessZeroAction(contactlessZeroAction);
                tableAidBuilder.informaTerminalDefaultActionCodeContactless(terminalDefaultActionCodeContactlessMobile.getBytes());
                tableAidBuilder.informaTerminalDenialActionCodeContactless(terminalDenialActionCodeContactlessMobile.getBytes());
                tableAidBuilder.informaTerminalOnlineActionCodeContactless(terminalOnlineActionCodeContactlessMobile.getBytes());
                tableAidBuilder.informaTerminalCapababilities(terminalCapabilities.getBytes());
                tableAidBuilder.informaAdditionalTerminalCapabilities(additionalTerminalCapabilities.getBytes());
                // Hex fields go to the builder as the bytes of their text in the default charset,
                // not decoded from hex.
                tableAidBuilder.informaApplicationIdentifier(aidData.getBytes());
                tableAidBuilder.informaDefaultDynamicDataAuthenticationDataObjectList(t_DDOL.getBytes());
                tableAidBuilder.informaDefaultTransactionCertificateDataObjectList(t_TDOL.getBytes());
                tableAidBuilder.informaEtiquetaDefaultAplicacao(defaultApplicationLabel);
                tableAidBuilder.informaIdentificadorRedeCredenciadora(acquirerIndex);
                tableAidBuilder.informaIndiceRegistroTabela(aidIndex);
                tableAidBuilder.informaMagStripeApplicationVersionNumber(magstripeApplicationVersion.getBytes());
                tableAidBuilder.informaMerchantCategoryCode(merchantCategoryCode);
                tableAidBuilder.informaMerchantIdentifier(merchantIdentifier);
                tableAidBuilder.informaTerminalApplicationVer1(terminalApplicationVersion1.getBytes());
                tableAidBuilder.informaTerminalApplicationVer2(terminalApplicationVersion2.getBytes());
                tableAidBuilder.informaTerminalApplicationVer3(terminalApplicationVersion3.getBytes());
                tableAidBuilder.informaTerminalCountryCode(countryCode);
                tableAidBuilder.informaTerminalDefaultActionCode(terminalDefaultActionCode.getBytes());
                tableAidBuilder.informaTerminalDenialActionCode(terminalDenialActionCode.getBytes());
                tableAidBuilder.informaTerminalFloorLimit(terminalFloorLimit.getBytes());
                tableAidBuilder.informaTerminalIdentification(terminalIdentification);
                tableAidBuilder.informaTerminalOnlineActionCode(terminalOnlineActionCode.getBytes());
                tableAidBuilder.informaTerminalType(terminalType);
                tableAidBuilder.informaTipoAplicacaoCartao(cardType);
                tableAidBuilder.informaTransactionCategoryCode(transactionCategoryCode);
                tableAidBuilder.informaTransactionCurrencyCode(currencyCode);
                tableAidBuilder.informaTransactionCurrencyExponent(currencyExponent);

                // Add AID entry to list.
                tableAIDList.add(tableAidBuilder.build());
            }
        }
        return tableAIDList;
    }

    /**
     * Convert CAPK string table list to an array list with type TabelaCAPK.
     *
     * @param stringTable       The string table with table delimiter.
     * @return                  The array list of table CAPK entries.
     */
    public static List<TabelaCAPK> readCapkTableData(List<String> stringTable) {

        // A null table returns null, and a malformed row throws out of the loop.
        List<TabelaCAPK> tableCapkList = null;
        if (stringTable != null) {
            tableCapkList = new ArrayList<>(stringTable.size());
            for (int i = 0; i < stringTable.size(); i++) {

                // Format line is obtained as follows:
                // Cod rede + Índice registro + RID + Índice CA + Tamanho do expoente + Expoente + Tamanho da chave + Chave + Tamanho hash + Hash 20 bytes

                String s = stringTable.get(i);

                int acquirerIndex = Integer.parseInt(s.substring(4, 6));

                int capkIndex = Integer.parseInt(s.substring(6, 8));
                String ridData = s.substring(8, 18);
                // Characters 20 to 22 are not read.
                String caValue = s.substring(18, 20);

                int capkExpSize = Integer.parseInt(s.substring(22, 23));
                String capkExpValue = s.substring(23, 29);
                // The exponent slot is a fixed 6 characters, trimmed to its byte length. Size 1
                // keeps 2 characters, size 3 keeps all 6, and a size above 3 throws.
                capkExpValue = capkExpValue.substring(0, capkExpSize * 2);

                int capkKeySize = Integer.parseInt(s.substring(29, 32));
                String capkKeyValue = s.substring(32, 528);
                // The modulus slot is 496 characters (248 bytes), trimmed to the given size. A
                // size of 128 keeps 256 characters, and sizes above 248 throw.
                capkKeyValue = capkKeyValue.substring(0, capkKeySize * 2);

                int capkHashSize = Integer.parseInt(s.substring(528, 529));
                String capkHashValue = s.substring(529, 569);

                TabelaCAPK.Builder tableCapk = new TabelaCAPK.Builder();

                tableCapk.informaIdentificadorRedeCredenciadora(acquirerIndex);
                tableCapk.informaIndiceRegistroTabela(capkIndex);
                tableCapk.informaRegisteredApplicationProviderIdentifier(ridData.getBytes());
                tableCapk.informaCertificationAuthorityPublicKeyIndex(caValue.getBytes());
                tableCapk.informaPublicKeyExponent(capkExpValue.getBytes());
                tableCapk.informaPublicKeyModulus(capkKeyValue.getBytes());

                tableCapkList.add(tableCapk.build());
            }
        }
        return tableCapkList;
    }

    /**
     * Read the table data from its flat format, where each row is prefixed by its length.
     *
     * @param flatTable The table in a flatted string format.
     * @return Array with a row of the table on each position.
     */
    private static List<String> readTableData(String flatTable) {
        // The first 3 characters of each row give the row length, including these 3 characters.
        // Example: '065AABBCC...' (065 means the row has 65 characters).
        // With this information, read a full row of the input data.
        try {
            // This loop convert the input data 'a string that contains many data in a flat format' to
            // an array of strings that has each flat-string in each position of the array.
            List<String> tableList = null;
            if (flatTable != null) {
                int fromIndex = 0;
                if (flatTable.length() > 3) {
                    tableList = new ArrayList<>();
                    do {
                        int toIndex = fromIndex + Integer.parseInt(flatTable.substring(fromIndex, fromIndex + 3));
                        tableList.add(flatTable.substring(fromIndex, toIndex));
                        fromIndex = toIndex;
                    } while (fromIndex < flatTable.length());
                }
            }
            return tableList;
        } catch (Throwable ex) {
            return null;
        }
    }
}
