/*
 * Builds the fixed-width text records for the terminal TLI, the AID table, the CAPK table and the
 * revoked-certificate table. Each builder appends fields in a fixed order to a StringBuilder. Most
 * records open with the literal "01" and a literal size field. Numbers are zero-padded with %0Nd,
 * while byte arrays are turned into text by Utils.bytesToHex and sized with %Ns or %-Ns. Many AID
 * fields are also passed through Utils.adjustString with their width. The methods are instance
 * methods, but the class holds no fields, so calls do not affect each other.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;

import java.util.Arrays;

/**
 * Esta classe faz a conversao utilizada nos metodos que lidam com as tabelas
 * AID, TLI, CAPK e de certificados revogados
 */
public class TableHelper {

    /**
     * The version is zero-padded to two digits, e.g. 3 gives "03", and the terminal information
     * text is appended after it unchanged.
     */
    public String montaTLI(int terminalVersion, String terminalInfo) {
        String sequencial = String.format("%02d", terminalVersion);
        sequencial = Utils.adjustString(sequencial, 2);

        return sequencial + terminalInfo;
    }


    /**
     * Assembles one AID table record. The size field is the literal "3141" and does not depend on
     * the values passed in. Each field after the two leading literals is formatted, passed to
     * Utils.adjustString with its width, then appended. Changing the order or a width moves every
     * later field.
     */
    public String montaTabelaAid(TabelaAID tabelaAID) {

        StringBuilder input = new StringBuilder();
        /* Update */
        input.append("01");

        /* Tamamnho da mensagem */
        input.append("3141");

        /* Identificador rede credenciadora 02d*/
        String identificadorRede = String.format("%02d", tabelaAID.obtemIdentificadorRedeCredenciadora());
        // The acquirer network identifier is zero-padded to two digits, e.g. 5 gives "05".
        identificadorRede = Utils.adjustString(identificadorRede, 2);
        input.append(identificadorRede);

        /* Indice regis De Tab 02d*/
        String indiceRegis = String.format("%02d", tabelaAID.obtemIndiceRegistroTabela());
        indiceRegis = Utils.adjustString(indiceRegis, 2);
        input.append(indiceRegis);

        /* Tamanho AID 02d*/
        String size = String.format("%02d", tabelaAID.obtemApplicationIdentifier().length/2);
        // The length field is the array length divided by two with integer division, so an
        // 8-element array gives "04" and an odd length rounds down.
        size = Utils.adjustString(size, 2);
        input.append(size);

        /* AID */
        String applicationIdentifier = String.format("%-32s", Utils.bytesToHex(tabelaAID.obtemApplicationIdentifier()));
        // The AID hex text is left-aligned and padded with spaces on the right to 32 characters.
        applicationIdentifier = Utils.adjustString(applicationIdentifier, 32);
        input.append(applicationIdentifier);

        /*Tipo aplicação 02d*/
        String tipoAplica = String.format("%02d", tabelaAID.obtemTipoAplicacaoCartao());
        tipoAplica = Utils.adjustString(tipoAplica, 2);
        input.append(tipoAplica);

        /* Etiqueta de App */
        String etiquetaApp = String.format("%-16s", tabelaAID.obtemEtiquetaDefaultAplicacao());
        // The default label is left-aligned to 16 characters, and this is the one adjustString
        // call in the record that passes the extra false argument.
        etiquetaApp = Utils.adjustString(etiquetaApp, 16, false);
        input.append(etiquetaApp);

        /* Tipo de parâmetro V */
        input.append("03");

        /* Versão atual terminal */
        String versaoAtual1 = String.format("%4s", Utils.bytesToHex(tabelaAID.obtemTerminalApplicationVer1()));
        // Each of the three terminal application versions is right-aligned in 4 characters.
        // Padding is with leading spaces, since no replace to zeros is done in this record.
        versaoAtual1 = Utils.adjustString(versaoAtual1, 4);
        input.append(versaoAtual1);

        String versaoAtual2 = String.format("%4s", Utils.bytesToHex(tabelaAID.obtemTerminalApplicationVer2()));
        versaoAtual2 = Utils.adjustString(versaoAtual2, 4);
        input.append(versaoAtual2);

        String versaoAtual3 = String.format("%4s", Utils.bytesToHex(tabelaAID.obtemTerminalApplicationVer3()));
        versaoAtual3 = Utils.adjustString(versaoAtual3, 4);
        input.append(versaoAtual3);

        /* País */
        String country = String.format("%03d", tabelaAID.obtemTerminalCountryCode());
        // The country code is zero-padded to three digits, e.g. 76 gives "076"; the currency code
        // below uses the same rule.
        country = Utils.adjustString(country, 3);
        input.append(country);

        /* Moeda */
        String moneda = String.format("%03d", tabelaAID.obtemTransactionCurrencyCode());
        moneda = Utils.adjustString(moneda, 3);
        input.append(moneda);

        /* Expoente */
        String expoent = String.format("%1d", tabelaAID.obtemTransactionCurrencyExponent());
        // %1d gives at least one digit, e.g. exponent 2 gives "2", and adjustString then receives
        // a width of 3 for this field.
        expoent = Utils.adjustString(expoent, 3);
        input.append(expoent);

        /* Identificador do estabelecimento */
        String idDoc = String.format("%-15s", tabelaAID.obtemMerchantIdentifier());
        // The merchant identifier is left-aligned and padded with spaces to 15 characters.
        idDoc = Utils.adjustString(idDoc, 15);
        input.append(idDoc);

        /* Categoria Mercador */
        String categoriaMercador = String.format("%04d", tabelaAID.obtemMerchantCategoryCode());
        // The merchant category code is zero-padded to four digits, e.g. 742 gives "0742".
        categoriaMercador = Utils.adjustString(categoriaMercador, 4);
        input.append(categoriaMercador);

        /* Identificação ID */
        String idTerminal = String.format("%-8s" , tabelaAID.obtemTerminalIdentification());
        // The terminal identification is left-aligned and padded with spaces to 8 characters.
        idTerminal = Utils.adjustString(idTerminal, 8);
        input.append(idTerminal);

        /* Capabilities */
        String capabilities = String.format("%6s", Utils.bytesToHex(tabelaAID.obtemTerminalCapababilities()));
        // Capabilities take 6 characters, and the additional capabilities below take 10, both
        // right-aligned with leading spaces.
        capabilities = Utils.adjustString(capabilities, 6);
        input.append(capabilities);

        /* Additional */
        String additionalCap = String.format("%10s", Utils.bytesToHex(tabelaAID.obtemAdditionalTerminalCapabilities()));
        additionalCap = Utils.adjustString(additionalCap, 10);
        input.append(additionalCap);

        /* Type de terminal */
        String terminalType = String.format("%02d", tabelaAID.obtemTerminalType());
        // The terminal type is zero-padded to two digits.
        terminalType = Utils.adjustString(terminalType, 2);
        input.append(terminalType);

        /* Ação padrao terminal */
        String actionPattern = String.format("%10s", Utils.bytesToHex(tabelaAID.obtemTerminalDefaultActionCode()));
        // The default, denial and online action codes each occupy 10 right-aligned characters,
        // written in that order.
        actionPattern = Utils.adjustString(actionPattern, 10);
        input.append(actionPattern);

        /* Codigo de açao de negação */
        String codACNegro = String.format("%10s", Utils.bytesToHex(tabelaAID.obtemTerminalDenialActionCode()));
        codACNegro = Utils.adjustString(codACNegro, 10);
        input.append(codACNegro);

        /* Ação online */
        String actionOnline = String.format("%10s", Utils.bytesToHex(tabelaAID.obtemTerminalOnlineActionCode()));
        actionOnline = Utils.adjustString(actionOnline, 10);
        input.append(actionOnline);

        /* Floor limit */
        String floor = String.format("%8s", Utils.bytesToHex(tabelaAID.obtemTerminalFloorLimit()));
        // The floor limit hex text is right-aligned in 8 characters.
        floor = Utils.adjustString(floor, 8);
        input.append(floor);

        /* Transaction category code */
        String percent = String.format("%c", Utils.treatCharInput(tabelaAID.obtemTransactionCategoryCode()));
        // This flag and the next two are each written as one character through %c from
        // Utils.treatCharInput, with an adjustString width of 1.
        percent = Utils.adjustString(percent, 1);
        input.append(percent);

        /* contactless */
        String contactless = String.format("%c", Utils.treatCharInput(tabelaAID.obtemContactlessZeroAction()));
        contactless = Utils.adjustString(contactless, 1);
        input.append(contactless);

        /* modo contactless */
         String modo = String.format("%c", Utils.treatCharInput(tabelaAID.obtemContactlessMode()));
        modo = Utils.adjustString(modo, 1);
        input.append(modo);

        /* Contactless - Limite de transação */
         String contactlesslimit = Utils.bytesToHex(tabelaAID.obtemContactlessTransactionLimit());
        // The contactless transaction limit, floor limit and CVM-required limit are each
        // right-aligned to 8 characters before adjustString, in that order.
        contactlesslimit = Utils.adjustString(String.format("%8s", contactlesslimit), 8);
        input.append(contactlesslimit);

        /* Contactless - Limite de chao */
         String contactlessFloorLimit = Utils.bytesToHex(tabelaAID.obtemContactlessFloorLimit());
        contactlessFloorLimit = Utils.adjustString(String.format("%8s", contactlessFloorLimit), 8);
        input.append(contactlessFloorLimit);

        /* Contactless - CVM Required Limit */
         String contactlessCVMRequired = Utils.bytesToHex(tabelaAID.obtemContactlessCvmRequiredLimit());
        contactlessCVMRequired = Utils.adjustString(String.format("%8s", contactlessCVMRequired), 8);
        input.append(contactlessCVMRequired);

        /* Contactless - Magstripe application version */
         String magStripeVersion = Utils.bytesToHex(tabelaAID.obtemMagStripeApplicationVersionNumber());
        // The magnetic-stripe application version is right-aligned to 4 characters.
        magStripeVersion = Utils.adjustString(String.format("%4s", magStripeVersion), 4);
        input.append(magStripeVersion);

        /* Proximo indice no uso de chave */
        input.append("0");

        /* Default TDOL */
         String TDOL = Utils.bytesToHex(tabelaAID.obtemDefaultTransactionCertificateDataObjectList());
        // The default TDOL and the default DDOL after it are each right-aligned in 40 characters.
        TDOL = Utils.adjustString(String.format("%40s", TDOL), 40);
        input.append(TDOL);

        /* Default DOL */
         String DOL = Utils.bytesToHex(tabelaAID.obtemDefaultDynamicDataAuthenticationDataObjectList());
        DOL = Utils.adjustString(String.format("%40s", DOL), 40);
        input.append(DOL);

        /* Codigos de resposta fixos */
        input.append("Y1Z1Y3Z3");

        /* Action Code Default Contactivity */
         String codeDefault = Utils.bytesToHex(tabelaAID.obtemTerminalDefaultActionCodeContactless());
        // The three contactless action codes follow the fixed response codes in the order default,
        // denial, online, 10 characters each.
        codeDefault = Utils.adjustString(String.format("%10s", codeDefault), 10);
        input.append(codeDefault);

        /* Action Code Denial Contactless */
         String codeDenial = Utils.bytesToHex(tabelaAID.obtemTerminalDenialActionCodeContactless());
        codeDenial = Utils.adjustString(String.format("%10s", codeDenial), 10);
        input.append(codeDenial);

        /* Action Code Online Contatless */
         String codeOnline = Utils.bytesToHex(tabelaAID.obtemTerminalOnlineActionCodeContactless());
        codeOnline = Utils.adjustString(String.format("%10s", codeOnline), 10);
        input.append(codeOnline);

        // The record is returned without any check that its length matches the "3141" written near
        // its start.
        return input.toString();
    }


    /**
     * Assembles one CAPK record: the "01" prefix, the literal size "611", message type "2",
     * two-digit network and record indexes, RID and key index, then the key material. The exponent
     * length is the array length divided by two, written with %1d, so it is one digit only while
     * that value is below 10. The exponent is left-aligned in 6 characters with the spaces turned
     * into zeros, so hex "03" becomes "030000". The modulus length is three digits, and the
     * modulus is padded the same way to 496 characters.
     */
    public String montaTabelaCapk(TabelaCAPK tabelaCAPK) {

        StringBuilder input = new StringBuilder();
        /* Komando Update */
        input.append("01");

        /* Tamanho */
        input.append("611");

        /* Tipo de mensagem */
        input.append("2");

        /* Identificador rede credenciadora */
        input.append(String.format("%02d", tabelaCAPK.obtemIdentificadorRedeCredenciadora()));

        /* Indice de registro da tabela */
        input.append(String.format("%02d", tabelaCAPK.obtemIndiceRegistroTabela()));

        /* RID */
        input.append(String.format("%10s", Utils.bytesToHex(tabelaCAPK.obtemRegisteredApplicationProviderIdentifier())));

        /* CPKIdx */
        input.append(String.format("%2s", Utils.bytesToHex(tabelaCAPK.obtemCertificationAuthorityPublicKeyIndex())));

        /* HashAlg */
        input.append("00");

        /* PAExpLen */
        input.append(String.format("%1d", tabelaCAPK.obtemPublicKeyExponent().length/2));

        /* PAExp */
        input.append(String.format("%-6s", Utils.bytesToHex(tabelaCAPK.obtemPublicKeyExponent())).replace(' ', '0'));

        /* PAModLen */
        input.append(String.format("%03d", tabelaCAPK.obtemPublicKeyModulus().length/2));

        /* PAMod */
        input.append(String.format("%-496s", Utils.bytesToHex(tabelaCAPK.obtemPublicKeyModulus())).replace(' ', '0'));

        /* Possui Hash? */
        input.append((tabelaCAPK.obtemPublicKeyChecksum() != null) ? "1" : "0");

        /* PAChkSum */
        if(tabelaCAPK.obtemPublicKeyChecksum() != null){
            // When a checksum is present, its hex text is right-aligned in 40 characters with
            // spaces, not zeros.
            input.append(String.format("%40s", Utils.bytesToHex(tabelaCAPK.obtemPublicKeyChecksum())));
        }else
        {
            // When there is no checksum, forty '0' characters fill its slot, so the checksum
            // position has the same width either way.
            char [] hash = new char[40];
            Arrays.fill(hash, '0');
            input.append(new String(hash));
        }

        /* iCCPKExpLen */
        char [] filler = new char[42];
        // A fixed block of 42 '0' characters closes every CAPK record.
        Arrays.fill(filler, '0');
        input.append(new String(filler));

        // The record is returned exactly as built; the literal "611" size field is not
        // recalculated.
        return input.toString();
    }


    /**
     * Assembles one revoked-certificate record: the "01" prefix, the literal size "0263", the
     * two-digit network and record indexes, then the RID, key index and certificate serial number.
     * The last three are hex text right-aligned with spaces to 10, 2 and 6 characters.
     */
    public String montaTabelaRevogados(TabelaCertificadosRevogados tabelaCertificadosRevogados) {

        StringBuilder input = new StringBuilder();
        /* Update */
        input.append("01");

        /* Tamanho */
        input.append("0263");

        /* Identificador rede credenciadora */
        input.append(String.format("%02d", tabelaCertificadosRevogados.obtemIdentificadorRedeCredenciadora()));

        /* Indice de registro da tabela */
        input.append(String.format("%02d", tabelaCertificadosRevogados.obtemIndiceRegistroTabela()));

        /* RID */
        input.append(String.format("%10s", Utils.bytesToHex(tabelaCertificadosRevogados.obtemRegisteredApplicationProviderIdentifier())));

        /* CPKIdx */
        input.append(String.format("%2s", Utils.bytesToHex(tabelaCertificadosRevogados.obtemCertificationAuthorityPublicKeyIndex())));

        /* NSC */
        input.append(String.format("%6s", Utils.bytesToHex(tabelaCertificadosRevogados.obtemCertificateSerialNumber())));

        // No trailing filler is added here; the record ends right after the serial number field.
        return input.toString();
    }
}
