/*
 * Builds fixed-width text records for pinpad tables (AID parameters, CAPK public keys and revoked
 * certificates) from the bibliotecapinpad table objects. Each public builder appends fields to a
 * StringBuilder in a fixed order. Numbers are zero-padded with String.format, and strings or byte
 * arrays are padded to their width. Most fields then pass through adjustString, which cuts them to
 * the field width and by default turns spaces into '0'. The helper keeps no state, so its methods
 * can be called in any order, and the indice argument is written as the record's two-digit
 * position.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;

import java.util.Arrays;

public class TableHelper {

    /*
    **    Method to adjust the String or add filling zeros
     */
    private String adjustString(String str, int tamstr, boolean addZeros){

        if(tamstr >= str.length()){
            if(addZeros){
                return str.replace(' ', '0');
            }
            return str;
        }else{
            return str.substring(0,tamstr);
        }
    }

    /*
    **    Method to adjust the String or add filling zeros
     */
    private String adjustString(String str, int tamstr){
        return adjustString(str, tamstr, true);
    }

    /*
    **    Method to adjust the String or add filling zeros
     */
    private String adjustString(byte[] str, int tamstr){
        if(str == null){
            return adjustString(String.format("%" + tamstr + "s", ""), tamstr);
        }
        return adjustString(String.format("%" + tamstr + "s", new String(str)), tamstr, true);
    }

    /**
     * Gives %c formatting a value when the Character is null by substituting '0'; a non-null value
     * is unboxed as is.
     */
    private char treatCharInput(Character charInp){
        if(charInp != null){
            return charInp;
        }else{
            return '0';
        }
    }

    /*
    **    Creates an output string with TLI standart.
    **
    **    Size | Description
    **    2    | TAG
    **    2    | SIZE of DATA
    **    n    | DATA (size from previous field)
     */
    public String montaTLI(int tag, String dados){
        StringBuilder dadosMontados = new StringBuilder();
        dadosMontados.append(adjustString(String.format("%02d", (Object)tag),2));
        dadosMontados.append(dados);
        return dadosMontados.toString();
    }

    /**
     * Builds one AID record: a fixed header, the network id, the index, the AID length and AID,
     * the application type and label, and then the terminal EMV parameters, each fitted to its
     * width. A contactless extension is added only when the contactless terminal capabilities are
     * non-null, and that same test picks the size field.
     */
    public String montaTabelaAid(TabelaAID tabelaAID, int indice) {
        StringBuilder dados;
        dados = new StringBuilder();
        dados.append("01");//tag em hexadecimal
        // The two sizes differ by 331 - 314 = 17, the length of the extension appended at the end:
        // 6 capability characters, the mobile CVM value and 10 additional-capability characters.
        if (tabelaAID.obtemTerminalCapababilitiesContactless() != null) {
            dados.append("331");//tamanho
        } else {
            dados.append("314");//tamanho
        }
        dados.append("1");//versao
        dados.append(adjustString(String.format("%02d",(Object)tabelaAID.obtemIdentificadorRedeCredenciadora()),2));
        dados.append(adjustString(String.format("%02d",(Object)indice),2));
        // The AID array holds two hex characters per byte, so its byte count is half the array
        // length: 14 characters give "07".
        dados.append(adjustString(String.format("%02d",(Object)(tabelaAID.obtemApplicationIdentifier().length / 2)),2));
        // The AID is left-justified in 32 positions and its trailing spaces become '0': a
        // 14-character AID is followed by 18 zeros.
        dados.append(adjustString(String.format("%-32s",(Object)(new String(tabelaAID.obtemApplicationIdentifier()))),32));
        dados.append(adjustString(String.format("%02d",(Object)tabelaAID.obtemTipoAplicacaoCartao()),2));
        // The label is the only field passed with addZeros false, so its trailing padding stays as
        // spaces.
        dados.append(adjustString(String.format("%-16s",(Object)tabelaAID.obtemEtiquetaDefaultAplicacao()),16,false));
        dados.append("03"); //tag em hexadecimal
        dados.append(adjustString(String.format("%4s", (Object)(new String(tabelaAID.obtemTerminalApplicationVer1()))),4));
        dados.append(adjustString(String.format("%4s", (Object)(new String(tabelaAID.obtemTerminalApplicationVer2()))),4));
        dados.append(adjustString(String.format("%4s", (Object)(new String(tabelaAID.obtemTerminalApplicationVer3()))),4));
        dados.append(adjustString(String.format("%03d",(Object)tabelaAID.obtemTerminalCountryCode()),3));
        dados.append(adjustString(String.format("%03d",(Object)tabelaAID.obtemTransactionCurrencyCode()),3));
        // Width 3 here only truncates, so an exponent from 0 to 9 takes a single character.
        dados.append(adjustString(String.format("%1d",(Object)tabelaAID.obtemTransactionCurrencyExponent()),3));
        dados.append(adjustString(String.format("%-15s",(Object)tabelaAID.obtemMerchantIdentifier()),15));
        dados.append(adjustString(String.format("%04d",(Object)tabelaAID.obtemMerchantCategoryCode()),4));
        dados.append(adjustString(String.format("%-8s",(Object)tabelaAID.obtemTerminalIdentification()),8));
        // Hex values are right-justified, so their leading padding becomes zeros through
        // adjustString.
        dados.append(adjustString(String.format("%6s",(Object)new String(tabelaAID.obtemTerminalCapababilities())),6));
        dados.append(adjustString(String.format("%10s",(Object)(new String(tabelaAID.obtemAdditionalTerminalCapabilities()))),10));
        dados.append(adjustString(String.format("%02d",(Object)tabelaAID.obtemTerminalType()),2));
        dados.append(adjustString(String.format("%10s",(Object)(new String(tabelaAID.obtemTerminalDefaultActionCode()))),10));
        dados.append(adjustString(String.format("%10s",(Object)(new String(tabelaAID.obtemTerminalDenialActionCode()))),10));
        dados.append(adjustString(String.format("%10s",(Object)(new String(tabelaAID.obtemTerminalOnlineActionCode()))),10));
        dados.append(adjustString(String.format("%8s",(Object)(new String(tabelaAID.obtemTerminalFloorLimit()))),8));
        // Each of these three fields is one character, and a null value is written as '0'.
        dados.append(adjustString(String.format("%c",(Object)treatCharInput(tabelaAID.obtemTransactionCategoryCode())),1));
        dados.append(adjustString(String.format("%c",(Object)treatCharInput(tabelaAID.obtemContactlessZeroAction())),1));
        dados.append(adjustString(String.format("%c",(Object)treatCharInput(tabelaAID.obtemContactlessMode())),1));
        dados.append(adjustString(String.format("%8s",(Object)(new String(tabelaAID.obtemContactlessTransactionLimit()))),8));
        dados.append(adjustString(String.format("%8s",(Object)(new String(tabelaAID.obtemContactlessFloorLimit()))),8));
        dados.append(adjustString(String.format("%8s",(Object)(new String(tabelaAID.obtemContactlessCvmRequiredLimit()))),8));
        dados.append(adjustString(String.format("%4s",(Object)(new String(tabelaAID.obtemMagStripeApplicationVersionNumber()))),4));
        dados.append("0");
        dados.append(adjustString(String.format("%40s",(Object)(new String(tabelaAID.obtemDefaultTransactionCertificateDataObjectList()))),40));
        dados.append(adjustString(String.format("%40s",(Object)(new String(tabelaAID.obtemDefaultDynamicDataAuthenticationDataObjectList()))),40));
        dados.append("Y1Z1Y3Z3");//flags The use of Y or Z indicates that the issuer parameter is (or is not) updated.

        // These go through the byte[] overload, so a null contactless action code is written as
        // ten '0' characters.
        dados.append(adjustString(tabelaAID.obtemTerminalDefaultActionCodeContactless(),10));
        dados.append(adjustString(tabelaAID.obtemTerminalDenialActionCodeContactless(),10));
        dados.append(adjustString(tabelaAID.obtemTerminalOnlineActionCodeContactless(),10));

        if (tabelaAID.obtemTerminalCapababilitiesContactless() != null) {
            dados.append(adjustString(tabelaAID.obtemTerminalCapababilitiesContactless(),6));
            // A null mobile CVM value is written as "0"; otherwise its toString text is appended
            // without padding.
            if (tabelaAID.obtemMobileCVMSupport() != null) {
                dados.append(tabelaAID.obtemMobileCVMSupport().toString());
            } else {
                dados.append("0");
            }
            dados.append(adjustString(tabelaAID.obtemAdditionalTerminalCapabilitiesContactless(),10));
        }

        return dados.toString();
    }

    /**
     * Builds one CAPK record: the header "01", "611", "2", then the network id, index, RID and key
     * index, then the exponent and modulus with their byte counts, a checksum flag with 40
     * checksum characters, and 42 '0' filler characters. These fields use String.format alone,
     * without adjustString.
     */
    public String montaTabelaCapk(TabelaCAPK tabelaCAPK, int indice) {
        StringBuilder dados = new StringBuilder();
        dados.append("01");
        dados.append("611");
        dados.append("2");
        dados.append(String.format("%02d",tabelaCAPK.obtemIdentificadorRedeCredenciadora()));
        dados.append(String.format("%02d",indice));
        dados.append(String.format("%10s",new String(tabelaCAPK.obtemRegisteredApplicationProviderIdentifier())));
        dados.append(String.format("%2s",new String(tabelaCAPK.obtemCertificationAuthorityPublicKeyIndex())));
        dados.append("00");

        // The exponent byte count is one digit, and the exponent is then right-filled with '0' to
        // 6 characters: "03" gives count 1 and "030000".
        dados.append(String.format("%01d",tabelaCAPK.obtemPublicKeyExponent().length / 2));
        dados.append(String.format("%-6s",new String( tabelaCAPK.obtemPublicKeyExponent())).replace(' ', '0'));
        // The modulus byte count takes three digits (496 hex characters give "248"), and the
        // modulus is right-filled with '0' to 496 characters; longer input is not cut.
        dados.append(String.format("%03d",tabelaCAPK.obtemPublicKeyModulus().length / 2));
        dados.append(String.format("%-496s",new String( tabelaCAPK.obtemPublicKeyModulus())).replace(' ', '0'));
        // The flag is '1' only when a checksum exists; without one, 40 '0' characters keep the
        // record the same length.
        dados.append( tabelaCAPK.obtemPublicKeyChecksum() != null ? "1" : "0");

        if (tabelaCAPK.obtemPublicKeyChecksum() != null) {
            // The checksum is right-justified with spaces, which are not turned into zeros here.
            dados.append(String.format("%40s",new String(tabelaCAPK.obtemPublicKeyChecksum())));
        } else {
            char[] cheksumFill = new char[40];
            Arrays.fill(cheksumFill, '0');
            dados.append(new String(cheksumFill));
        }

        char[] frames = new char[42];
        Arrays.fill(frames, '0');
        dados.append(new String(frames));//frames

        return dados.toString();
    }

    /**
     * Builds one revoked-certificate record: the fixed "01", "02", "63" prefix, then the network
     * id, index, RID (10), key index (2) and serial number (6). These are right-justified with
     * spaces and not truncated.
     */
    public String montaTabelaRevogados(TabelaCertificadosRevogados tabelCERT, int indice) {
        StringBuilder dados;
        dados = new StringBuilder();
        dados.append("01");//flag
        dados.append("02");//tag
        dados.append("63");//size

        dados.append(String.format("%02d",tabelCERT.obtemIdentificadorRedeCredenciadora()));
        dados.append(String.format("%02d",indice));
        dados.append(String.format("%10s",new String(tabelCERT.obtemRegisteredApplicationProviderIdentifier())));
        dados.append(String.format("%2s",new String(tabelCERT.obtemCertificationAuthorityPublicKeyIndex())));
        dados.append(String.format("%6s",new String(tabelCERT.obtemCertificateSerialNumber())));

        return dados.toString();


    }

}
