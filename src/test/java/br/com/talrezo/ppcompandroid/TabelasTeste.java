/*
 * Turns fixed-position records into the library's TabelaAID and TabelaCAPK through their builders,
 * for tests that load tables into the pinpad. Each field is cut from the record at a fixed offset.
 * Numeric fields go through Integer.parseInt, and binary fields are passed as the bytes of their
 * hex text, not the values that text spells. The string constants are the records the tests hand
 * to these methods.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;

/**
 * Tabelas de teste: registros AID e CAPK no formato ABECS da carga de tabelas do SDK (LoadTablesProvider) e as
 * TabelaAID / TabelaCAPK montadas a partir deles como o SDK as monta (TableLoadHelper).
 */
public class TabelasTeste {
    /** Mastercard com AID A0000000041010D07613 (registro 67 da rede 22). */
    public static final String AID_MASTERCARD_D076 = "3141226710A0000000041010D0761300000000000001MASTERCARD      0300020002000207698610000000001475437549" +
            "BW0DB599E0F0C8F900F0A00122FE50BCA0000000000000FE50BCF80000000000R143B9AC9FF0000000000002710000209F02" +
            "065F2A029A039C0195059F370400000000009F37040000000000000000000000000000000000Y1Z1Y3Z3F45084800C000000" +
            "0000F45084800C";
    /** Visa, AID A0000000031010 (registro 03 da rede 22). */
    public static final String AID_VISA = "3141220307A000000003101000000000000000000001VISA            030084008D008C07698610000000001475437549" +
            "BW0DB599E0F0C8F900F0A00121DC4000A8000010000000DC4004F80000000000R123B9AC9FF0000000000002710000009F02" +
            "065F2A029A039C0195059F370400000000009F37040000000000000000000000000000000000Y1Z1Y3Z3D84000A800001000" +
            "0000D84004F800";
    /** Mastercard, AID A0000000041010 (registro 69 da rede 22). */
    public static final String AID_MASTERCARD = "3141226907A000000004101000000000000000000001MASTERCARD      0300020002000207698610000000001475437549" +
            "BW0DB599E0F0C8F900F0A00121FC50BC80000000000000FC50BC800000000000R143B9AC9FF0000000000002710000209F02" +
            "065F2A029A039C0195059F370400000000009F37040000000000000000000000000000000000Y1Z1Y3Z3F45084800C000000" +
            "0000F45084800C";
    /** CAPK Visa 07 (registro 01 da rede 22), com o hash. */
    public static final String CAPK_VISA_07 = "61122201A00000000307001030000144A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480F" +
            "C9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC" +
            "7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD40" +
            "69A6783140433D50725F00000000000000000000000000000000000000000000000000000000000000000000000000000000" +
            "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000" +
            "00000000000000000000000000001B4BC56CC4E88324932CBC643D6898F6FE593B1720000000000000000000000000000000" +
            "00000000000";

    /**
     * Characters 0 to 3 are not read. Positions 4-6 hold the acquirer id, 6-8 the record index and
     * 8-10 the AID length in bytes.
     */
    public static TabelaAID tabelaAid(String s) {
        // The AID takes two hex characters per byte from position 10; e.g. a length of 07 reads 14
        // characters, 10 to 24. The fields after it start at fixed offsets from 42, whatever the
        // length.
        int aidTamSize = Integer.parseInt(s.substring(8, 10));
        // Positions 60-62, 195 and 276-284 are skipped. A non-digit in a numeric field throws
        // NumberFormatException, and a record shorter than 314 characters throws
        // StringIndexOutOfBoundsException. getBytes() keeps hex text as characters, so "AB12"
        // becomes four bytes, not two.
        return new TabelaAID.Builder()
                .informaIdentificadorRedeCredenciadora(Integer.parseInt(s.substring(4, 6)))
                .informaIndiceRegistroTabela(Integer.parseInt(s.substring(6, 8)))
                .informaApplicationIdentifier(s.substring(10, 10 + aidTamSize * 2).getBytes())
                .informaTipoAplicacaoCartao(Integer.parseInt(s.substring(42, 44)))
                .informaEtiquetaDefaultAplicacao(s.substring(44, 60))
                .informaTerminalApplicationVer1(s.substring(62, 66).getBytes())
                .informaTerminalApplicationVer2(s.substring(66, 70).getBytes())
                .informaTerminalApplicationVer3(s.substring(70, 74).getBytes())
                .informaTerminalCountryCode(Integer.parseInt(s.substring(74, 77)))
                .informaTransactionCurrencyCode(Integer.parseInt(s.substring(77, 80)))
                .informaTransactionCurrencyExponent(Integer.parseInt(s.substring(80, 81)))
                .informaMerchantIdentifier(s.substring(81, 96))
                .informaMerchantCategoryCode(Integer.parseInt(s.substring(96, 100)))
                .informaTerminalIdentification(s.substring(100, 108))
                .informaTerminalCapababilities(s.substring(108, 114).getBytes())
                .informaAdditionalTerminalCapabilities(s.substring(114, 124).getBytes())
                .informaTerminalType(Integer.parseInt(s.substring(124, 126)))
                .informaTerminalDefaultActionCode(s.substring(126, 136).getBytes())
                .informaTerminalDenialActionCode(s.substring(136, 146).getBytes())
                .informaTerminalOnlineActionCode(s.substring(146, 156).getBytes())
                .informaTerminalFloorLimit(s.substring(156, 164).getBytes())
                .informaTransactionCategoryCode(s.charAt(164))
                .informaContactlessZeroAction(s.charAt(165))
                .informaContactlessMode(s.charAt(166))
                .informaContactlessTransactionLimit(s.substring(167, 175).getBytes())
                .informaContactlessFloorLimit(s.substring(175, 183).getBytes())
                .informaContactlessCvmRequiredLimit(s.substring(183, 191).getBytes())
                .informaMagStripeApplicationVersionNumber(s.substring(191, 195).getBytes())
                .informaDefaultTransactionCertificateDataObjectList(s.substring(196, 236).getBytes())
                .informaDefaultDynamicDataAuthenticationDataObjectList(s.substring(236, 276).getBytes())
                .informaTerminalDefaultActionCodeContactless(s.substring(284, 294).getBytes())
                .informaTerminalDenialActionCodeContactless(s.substring(294, 304).getBytes())
                .informaTerminalOnlineActionCodeContactless(s.substring(304, 314).getBytes())
                .build();
    }

    /**
     * Reads the acquirer id at 4-6, the record index at 6-8, the RID from 8-18 and the key index
     * from 18-20; positions 0-4 and 20-22 are skipped.
     */
    public static TabelaCAPK tabelaCapk(String s) {
        // The exponent and modulus sit in fixed-width fields of 6 and 496 characters, and only the
        // first 2 × length characters are kept. An exponent length of 3 takes all 6 characters; a
        // modulus length of 128 takes 256 of the 496. A length beyond its field, such as an
        // exponent length of 4, throws StringIndexOutOfBoundsException. Position 528 is skipped,
        // and the checksum is the 40 characters at 529-569.
        return new TabelaCAPK.Builder()
                .informaIdentificadorRedeCredenciadora(Integer.parseInt(s.substring(4, 6)))
                .informaIndiceRegistroTabela(Integer.parseInt(s.substring(6, 8)))
                .informaRegisteredApplicationProviderIdentifier(s.substring(8, 18).getBytes())
                .informaCertificationAuthorityPublicKeyIndex(s.substring(18, 20).getBytes())
                .informaPublicKeyExponent(s.substring(23, 29).substring(0, Integer.parseInt(s.substring(22, 23)) * 2).getBytes())
                .informaPublicKeyModulus(s.substring(32, 528).substring(0, Integer.parseInt(s.substring(29, 32)) * 2).getBytes())
                .informaPublicKeyChecksum(s.substring(529, 569).getBytes())
                .build();
    }
}
