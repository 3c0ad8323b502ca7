/*
 * Wraps one ALEMessage and gives each numbered protocol field a typed getter and setter, so
 * callers work with names instead of field numbers and bit widths. Most getters first ask
 * isFieldActive for their field and throw a ValidationException with a localized text from the
 * Context when it is off. They then read the value with the accessor matching the field's width or
 * encoding: 8, 16, 32 or 64 bits, text, binary or hex. Setters hand the value to the matching
 * ALEMessage setter with true as the last argument, the position the generic setField exposes as
 * pack. Every call goes through the one wrapped instance, so all calls on a ProtoMessage share one
 * message state, and printAllFields dumps its active fields with card, PIN, track, password and
 * token data masked or cut short.
 */
package br.com.ralvelio.a900.internal.message;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no field values itself; every read and write is forwarded to cMsg, so two ProtoMessage
 * objects never share message state.
 */
public class ProtoMessage {

    /**
     * Used only to look up the localized texts placed in ValidationException messages when a
     * required field is absent.
     */
    private Context context;
    /**
     * Assigned only in the constructor, so every method of this object acts on the same underlying
     * message buffer.
     */
    private ALEMessage cMsg = null;
    /**
     * Written only by getCpfCnpj, so it reflects the document type of the most recent call. It
     * becomes true only when that call found the type byte equal to 1.
     */
    private boolean cpfType = false;

    /**
     * Builds the wrapped ALEMessage with the same Context. Any exception it raises propagates out
     * of the constructor, so no half-built ProtoMessage is returned.
     */
    public ProtoMessage(Context context) throws Exception {
        this.context = context;
        cMsg = new ALEMessage(context);
    }

    /**
     * Produces the "number - label" text used in the printAllFields header. Type 16 and any number
     * outside 1 to 73 have no case and fall to the default. That default text reads -1 instead of
     * the given number, so 5 gives "5 - SOLICITACAO DE COMPRA" while 80 gives "-1 - DESCONHECIDO".
     */
    private String getMessageTypeDescription(int messageType) {
        switch (messageType) {
            case 1:
                return messageType + " - SOLICITACAO LOGON";
            case 2:
                return messageType + " - RESPOSTA LOGON";
            case 3:
                return messageType + " - SOLICITACAO CARGA TABELAS";
            case 4:
                return messageType + " - RESPOSTA CARGA TABELAS";
            case 5:
                return messageType + " - SOLICITACAO DE COMPRA";
            case 6:
                return messageType + " - RESPOSTA COMPRA";
            case 7:
                return messageType + " - SOLICITACAO CANCELAMENTO";
            case 8:
                return messageType + " - RESPOSTA CANCELAMENTO";
            case 9:
                return messageType + " - SOLICITACAO DESFAZIMENTO";
            case 10:
                return messageType + " - RESPOSTA DESFAZIMENTO";
            case 11:
                return messageType + " - SOLICITACAO CONFIRMACAO TRANSACAO";
            case 12:
                return messageType + " - RESPOSTA CONFIRMACAO TRANSACAO";
            case 13:
                return messageType + " - SOLICITACAO SONDA";
            case 14:
                return messageType + " - RESPOSTA SONDA";
            case 15:
                return messageType + " - SOLICITACAO ENVIO SMS";
            case 17:
                return messageType + " - SOLICITACAO DOWNLOAD FILE";
            case 18:
                return messageType + " - RESPOSTA DOWNLOAD FILE";
            case 19:
                return messageType + " - SOLICITACAO RESUMO FINANCEIRO";
            case 20:
                return messageType + " - RESPOSTA RESUMO FINANCEIRO";
            case 21:
                return messageType + " - SOLICITACAO CONSULTA SERASA";
            case 22:
                return messageType + " - RESPOSTA CONSULTA SERASA";
            case 23:
                return messageType + " - SOLICITACAO CONSULTA STATUS TRANSACAO";
            case 24:
                return messageType + " - RESPOSTA CONSULTA STATUS TRANSACAO";
            case 25:
                return messageType + " - SOLICITACAO CONSULTA CANAIS CLIENTE";
            case 26:
                return messageType + " - RESPOSTA CONSULTA CANAIS CLIENTE";
            case 27:
                return messageType + " - SOLICITACAO ECO";
            case 28:
                return messageType + " - RESPOSTA SOLICITACAO ECO";
            case 29:
                return messageType + " - RESPOSTA SOLICITACAO ENVIO SMS";
            case 30:
                return messageType + " - SOLICITACAO ADVICE";
            case 31:
                return messageType + " - RESPOSTA ADVICE";
            case 32:
                return messageType + " - SOLICITACAO PRE-AUTORIZACAO";
            case 33:
                return messageType + " - RESPOSTA PRE-AUTORIZACAO";
            case 34:
                return messageType + " - SOLICITACAO CONFIRMACAO PRE-AUTORIZACAO";
            case 35:
                return messageType + " - RESPOSTA CONFIRMACAO PRE-AUTORIZACAO";
            case 36:
                return messageType + " - SOLICITACAO CONSULTA VLRS TITULOS";
            case 37:
                return messageType + " - RESPOSTA CONSULTA VLRS TITULOS";
            case 38:
                return messageType + " - SOLICITACAO TMS";
            case 39:
                return messageType + " - RESPOSTA TMS";
            case 40:
                return messageType + " - SOLICITACAO CONSULTA LOJAS";
            case 41:
                return messageType + " - RESPOSTA CONSULTA LOJAS";
            case 42:
                return messageType + " - SOLICITACAO CONSULTA ULTIMAS TRANSACOES";
            case 43:
                return messageType + " - RESPOSTA CONSULTA ULTIMAS TRANSACOES";
            case 44:
                return messageType + " - SOLICITACAO DE CONSULTA DE PERGUNTAS TICKET LOG";
            case 45:
                return messageType + " - RESPOSTA DE CONSULTA DE PERGUNTAS TICKET LOG";
            case 46:
                return messageType + " - SOLICITACAO DE CONSULTA DE SALDO TICKET LOG";
            case 47:
                return messageType + " - RESPOSTA DE CONSULTA DE SALDO TICKET LOG";
            case 48:
                return messageType + " - SOLICITACAO DESFAZIMENTO DE CONFIRMACAO DE PRE-AUTORIZACAO";
            case 49:
                return messageType + " - RESPOSTA DESFAZIMENTO DE CONFIRMACAO DE PRE-AUTORIZACAO";
            case 50:
                return messageType + " - SOLICITACAO DE CRIACAO DE QRCODE";
            case 51:
                return messageType + " - RESPOSTA DE CRIACAO DE QRCODE";
            case 52:
                return messageType + " - SOLICITACAO DE INVALIDACAO DE QRCODE";
            case 53:
                return messageType + " - RESPOSTA DE INVALIDACAO DE QRCODE";
            case 54:
                return messageType + " - SOLICITACAO DE CONSULTA DE QRCODE";
            case 55:
                return messageType + " - RESPOSTA DE CONSULTA DE QRCODE";
            case 56:
                return messageType + " - SOLICITACAO DE CRIACAO DE QRCODE PIX";
            case 57:
                return messageType + " - RESPOSTA DE CRIACAO DE QRCODE PIX";
            case 58:
                return messageType + " - SOLICITACAO DE INVALIDACAO DE QRCODE PIX";
            case 59:
                return messageType + " - RESPOSTA DE INVALIDACAO DE QRCODE PIX";
            case 60:
                return messageType + " - SOLICITACAO DE CONSULTA DE QRCODE PIX";
            case 61:
                return messageType + " - RESPOSTA DE CONSULTA DE QRCODE PIX";
            case 62:
                return messageType + " - SOLICITACAO DE CRIACAO DE QRCODE SAQUE TECBAN";
            case 63:
                return messageType + " - RESPOSTA DE CRIACAO DE QRCODE SAQUE TECBAN";
            case 64:
                return messageType + " - SOLICITACAO DE INVALIDACAO DE QRCODE SAQUE TECBAN";
            case 65:
                return messageType + " - RESPOSTA DE INVALIDACAO DE QRCODE SAQUE TECBAN";
            case 66:
                return messageType + " - SOLICITACAO DE CONSULTA DE QRCODE SAQUE TECBAN";
            case 67:
                return messageType + " - RESPOSTA DE CONSULTA DE QRCODE SAQUE TECBAN";
            case 68:
                return messageType + " - SOLICITACAO DE CONFIRMACAO DE QRCODE SAQUE TECBAN";
            case 69:
                return messageType + " - RESPOSTA DE CONFIRMACAO DE QRCODE SAQUE TECBAN";
            case 70:
                return messageType + " - SOLICITACAO DE PAGAMENTO DE CONTAS";
            case 71:
                return messageType + " - RESPOSTA DE SOLICITACAO DE PAGAMENTO DE CONTAS";
            case 72:
                return messageType + " - SOLICITACAO DE CONSULTA PAGAMENTO DE CONTAS";
            case 73:
                return messageType + " - RESPOSTA DE SOLICITACAO DE CONSULTA DE PAGAMENTO DE CONTAS";
            default:
                return "-1 - DESCONHECIDO";
        }
    }

    /**
     * Passes the message type straight to cMsg.closeMessage, which acts on the same state the
     * setters have been filling.
     */
    public void closeMessage(int messageType) throws Exception {
        cMsg.closeMessage(messageType);
    }

    /**
     * Reads 8-bit field 29. When the field is absent it throws rather than returning a default,
     * like the other checked getters, so callers needing optional behaviour test isFieldActive
     * first.
     */
    public int getAcquirerCode() throws Exception {
        if (this.isFieldActive(29) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_acquirer_id_not_found_in_message));
        return this.cMsg.getField8Bits(29);
    }

    /**
     * Reads 8-bit field 26, the same field setAcquirerMasterKeyIndex writes.
     */
    public int getAcquirerMasterKeyIndex() throws Exception {
        if (this.isFieldActive(26) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_service_not_found_in_message));
        return this.cMsg.getField8Bits(26);
    }

    /**
     * Returns field 61 as text. It is a different field from the 16-bit response code that
     * getResponseCode reads from field 39.
     */
    public String getAcquirerResponseCode() throws Exception {
        if (this.isFieldActive(61) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_result_code_not_found_in_message));
        return this.cMsg.getFieldString(61);
    }

    /**
     * Returns the raw bytes of field 62. printAllFields shows at most the first twenty characters
     * of this field, so dumps never contain the full tables.
     */
    public byte[] getAcquirerTables() throws Exception {
        if (this.isFieldActive(62) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_acquirer_tables_not_found_in_message));
        return this.cMsg.getFieldBinary(62);
    }

    /**
     * Text field 44, the same field setAdditionalReceiptMessage writes.
     */
    public String getAdditionalReceiptMessage() throws Exception {
        if (this.isFieldActive(44) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_additional_receipt_message));
        return this.cMsg.getFieldString(44);
    }

    /**
     * Text field 27, paired with setAidTableComplement.
     */
    public String getAidTableComplement() throws Exception {
        if (this.isFieldActive(27) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_aid_table_complement_not_found_in_message));
        return this.cMsg.getFieldString(27);
    }

    /**
     * Raw bytes of field 19, paired with setApnsList.
     */
    public byte[] getApnsList() throws Exception {
        if (this.isFieldActive(19) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_apns_list_not_found_in_message));
        return this.cMsg.getFieldBinary(19);
    }

    /**
     * Text field 119, written by setApplicationName.
     */
    public String getApplicationName() throws Exception {
        if (this.isFieldActive(119) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_application_name_not_found_in_message));
        return this.cMsg.getFieldString(119);
    }

    /**
     * Reads field 118 through the string accessor.
     */
    public String getArqc() throws Exception {
        if (this.isFieldActive(118) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_arqc_not_found_in_message));
        return this.cMsg.getFieldString(118);
    }

    /**
     * Text field 38, written by setAuthorizationCode.
     */
    public String getAuthorizationCode() throws Exception {
        if (this.isFieldActive(38) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_authorization_code_not_found_in_message));
        return this.cMsg.getFieldString(38);
    }

    /**
     * Raw bytes of field 66, written by setAuxiliaryCustomerReceipt.
     */
    public byte[] getAuxiliaryCustomerReceipt() throws Exception {
        if (this.isFieldActive(66) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_customer_auxiliary_receipt_not_found_in_message));
        return this.cMsg.getFieldBinary(66);
    }

    /**
     * Text field 65, paired with setAuxiliaryMessage1.
     */
    public String getAuxiliaryMessage1() throws Exception {
        if (this.isFieldActive(65) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_auxiliary_message_1_not_found_in_message));
        return this.cMsg.getFieldString(65);
    }

    /**
     * Raw bytes of field 138, written by setBillPaymentData.
     */
    public byte[] getBillPaymentData() throws Exception {
        if (this.isFieldActive(138) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_bill_payment_data_in_message));
        return this.cMsg.getFieldBinary(138);
    }

    /**
     * 8-bit field 69, the one setBrandCode writes.
     */
    public int getBrandCode() throws Exception {
        if (this.isFieldActive(69) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_brand_id_not_found_in_message));
        return this.cMsg.getField8Bits(69);
    }

    /**
     * Text field 96. printAllFields always shows this field as '****', whatever its content.
     */
    public String getCancellationPassword() throws Exception {
        if (this.isFieldActive(96) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_cancellation_password_not_found_in_message));
        return this.cMsg.getFieldString(96);
    }

    /**
     * 8-bit field 12, written by setCaptureType.
     */
    public int getCaptureType() throws Exception {
        if (this.isFieldActive(12) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_capture_type_not_found_in_message));
        return this.cMsg.getField8Bits(12);
    }

    /**
     * Raw bytes of field 17; no setter here writes this field.
     */
    public byte[] getCaptureTypeList() throws Exception {
        if (this.isFieldActive(17) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_capture_type_list_not_found_in_message));
        return this.cMsg.getFieldBinary(17);
    }

    /**
     * Text field 103, paired with setCardBalance.
     */
    public String getCardBalance() throws Exception {
        if (this.isFieldActive(103) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_card_balance_not_found_in_message));
        return this.cMsg.getFieldString(103);
    }

    /**
     * Reads 16-bit field 14 and zero-pads it to four digits, so a stored 312 comes back as "0312".
     * %04d only sets a minimum width, so values of 10000 or more keep all their digits.
     */
    public String getCardExpirationDate() throws Exception {
        if (this.isFieldActive(14) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_card_expiration_date_not_found_in_message));
        return String.format("%04d", this.cMsg.getField16Bits(14));
    }

    /**
     * Reads field 2 as hex text and undoes the zero padding that setCardNumber adds.
     */
    public String getCardNumber() throws Exception {
        if (this.isFieldActive(2) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_card_not_found_in_message));
        String cn = this.cMsg.getFieldHex(2);
        // A null hex value is treated like an absent field and raises the same validation error.
        if (cn != null) {
            // Strips leading zeros but the lookahead keeps the final character.
            // "00001234567890123456" becomes "1234567890123456", while "0000" becomes "0" rather
            // than an empty string.
            cn = cn.replaceFirst("^0+(?!$)", "");
        } else {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_card_not_found_in_message));
        }
        return cn;
    }

    /**
     * Returns the document number from field 84 and records its type in cpfType as a side effect.
     */
    public String getCpfCnpj() throws Exception {
        // Reset before any check, so a call that throws leaves cpfType false instead of carrying
        // over the previous result.
        cpfType = false;
        if (this.isFieldActive(84) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_cpf_cnpj_not_found_in_message));
        byte[] ret = this.cMsg.getFieldBinary(84);
        // Requires at least nine bytes: one type byte plus at least eight characters. A field of
        // eight bytes or fewer throws the invalid-document error.
        if (ret.length > 8) {
            // first byte is the document type, 1 meaning CPF
            if (ret[0] == 1) {
                cpfType = true;
            }
            // Decodes every byte after the type byte as UTF-8. A 12-byte field starting with 1
            // yields an 11-character string and sets cpfType.
            return new String(ret, 1, ret.length - 1, "UTF-8");
        } else {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_cpf_cnpj_in_message));
        }
    }

    /**
     * 16-bit field 93, paired with setCustomerChannelId.
     */
    public int getCustomerChannelId() throws Exception {
        if (this.isFieldActive(93) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_channel_id_not_found_in_message));
        return this.cMsg.getField16Bits(93);
    }

    /**
     * Text field 67, written by setCustomerMobileNumber.
     */
    public String getCustomerMobileNumber() throws Exception {
        if (this.isFieldActive(67) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_customer_mobile_number_not_found_in_message));
        return this.cMsg.getFieldString(67);
    }

    /**
     * Text field 30. printAllFields cuts this field to six characters when it is longer.
     */
    public String getCustomerName() throws Exception {
        if (this.isFieldActive(30) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_customer_name_not_found_in_message));
        return this.cMsg.getFieldString(30);
    }

    /**
     * Raw bytes of field 64, written by setCustomerReceipt.
     */
    public byte[] getCustomerReceipt() throws Exception {
        if (this.isFieldActive(64) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_customer_receipt_not_found_in_message));
        return this.cMsg.getFieldBinary(64);
    }

    /**
     * Raw bytes of field 111. It sits inside the 106 to 111 range that printAllFields prints as
     * length only.
     */
    public byte[] getDataEncryptionParameters() throws Exception {
        if (this.isFieldActive(111)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_encryption_parameters_not_found_in_message));
        return this.cMsg.getFieldBinary(111);
    }

    /**
     * Text field 55, written by setEmvTags.
     */
    public String getEmvTags() throws Exception {
        if (this.isFieldActive(55) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_emv_tags_not_found_in_message));
        return this.cMsg.getFieldString(55);
    }

    /**
     * Text field 71, written by setExtraData.
     */
    public String getExtraData() throws Exception {
        if (this.isFieldActive(71) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_extra_data_not_found_in_message));
        return this.cMsg.getFieldString(71);
    }

    /**
     * Raw bytes of field 70, which is distinct from the text field 71 that getExtraData reads.
     */
    public byte[] getExtraDataInformation() throws Exception {
        if (this.isFieldActive(70) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_extra_data_type_not_found_in_message));
        return this.cMsg.getFieldBinary(70);
    }

    /**
     * 16-bit field 124, paired with setFilePart.
     */
    public int getFilePart() throws Exception {
        if (this.isFieldActive(124) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_file_update_part_code_not_found_in_message));
        return this.cMsg.getField16Bits(124);
    }

    /**
     * 8-bit field 121; no setter here writes it.
     */
    public int getFileType() throws Exception {
        if (this.isFieldActive(121) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_file_update_type_not_found_in_message));
        return this.cMsg.getField8Bits(121);
    }

    /**
     * 32-bit field 123, paired with setFileUpdateCode.
     */
    public int getFileUpdateCode() throws Exception {
        if (this.isFieldActive(123) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_file_update_code_not_found_in_message));
        return this.cMsg.getField32Bits(123);
    }

    /**
     * 16-bit field 122; only a reader exists here.
     */
    public int getFileVersion() throws Exception {
        if (this.isFieldActive(122) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_file_update_version_not_found_in_message));
        return this.cMsg.getField16Bits(122);
    }

    /**
     * Returns the full 64-bit field 114 as a long.
     */
    public long getGeneralParameters1() throws Exception {
        if (this.isFieldActive(114) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_general_parameters_1_not_found_in_message));
        return this.cMsg.getField64Bits(114);
    }

    /**
     * Returns the full 64-bit field 115 as a long, mirroring getGeneralParameters1.
     */
    public long getGeneralParameters2() throws Exception {
        if (this.isFieldActive(115) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_general_parameters_2_not_found_in_message));
        return this.cMsg.getField64Bits(115);
    }

    /**
     * Raw bytes of field 126, written by setGenericData. printAllFields shows only its length.
     */
    public byte[] getGenericData() throws Exception {
        if (this.isFieldActive(126) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_files_version_list_not_found_in_message));
        return this.cMsg.getFieldBinary(126);
    }

    /**
     * 16-bit field 128, paired with setHostRc.
     */
    public int getHostRc() throws Exception {
        if (this.isFieldActive(128) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_host_rc_not_found_in_message));
        return this.cMsg.getField16Bits(128);
    }

    /**
     * Reads 64-bit field 15 and zero-pads it to at least twelve digits, so 123 becomes
     * "000000000123".
     */
    public String getHostTimestamp() throws Exception {
        if (this.isFieldActive(15) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_host_timestamp_not_found_in_message));
        return String.format("%012d", this.cMsg.getField64Bits(15));
    }

    /**
     * Raw bytes of field 47, the field setAcquirerIndexKeys writes.
     */
    public byte[] getIndexKeysAcquirer() throws Exception {
        if (this.isFieldActive(47) == false ) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_acquirer_index_keys_not_found_in_message));
        return this.cMsg.getFieldBinary(47);
    }

    /**
     * 16-bit field 5, written by setInstallmentsNumber.
     */
    public int getInstallmentsNumber() throws Exception {
        if (this.isFieldActive(5) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_installments_number_not_found_in_message));
        return this.cMsg.getField16Bits(5);
    }

    /**
     * Returns field 53 as hex text, the form setKsn writes. printAllFields masks this field.
     */
    public String getKsn() throws Exception {
        if (this.isFieldActive(53) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_ksn_not_found_in_message));
        return this.cMsg.getFieldHex(53);
    }

    /**
     * Text field 50, paired with setLastMerchantLoggedTerminal.
     */
    public String getLastMerchantLoggedTerminal() throws Exception {
        if (this.isFieldActive(50) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_last_session_data_not_found_in_message));
        return this.cMsg.getFieldString(50);
    }

    /**
     * 16-bit field 92, paired with setLastSoftwareVersionTms.
     */
    public int getLastSoftwareVersionTms() throws Exception {
        if (this.isFieldActive(92) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_last_tms_software_version_not_found_in_message));
        return this.cMsg.getField16Bits(92);
    }

    /**
     * Raw bytes of field 131, written by setMerchantAcquirersList.
     */
    public byte[] getMerchantAcquirersList() throws Exception {
        if (this.isFieldActive(131) == false ) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_merchant_acquirers_list_not_found_in_message));
        return this.cMsg.getFieldBinary(131);
    }

    /**
     * 16-bit field 80, written by setMerchantChannelId.
     */
    public int getMerchantChannelId() throws Exception {
        if (this.isFieldActive(80)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_channel_id_merchant_not_found_in_message));
        return this.cMsg.getField16Bits(80);
    }

    /**
     * Text field 33, paired with setMerchantData.
     */
    public String getMerchantData() throws Exception {
        if (this.isFieldActive(33) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_merchant_data_not_found_in_message));
        return this.cMsg.getFieldString(33);
    }

    /**
     * Text field 42. setMerchantId stores an int there as decimal text, so this returns the
     * digits, e.g. "1234".
     */
    public String getMerchantId() throws Exception {
        if (this.isFieldActive(42) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_merchant_id_not_found_in_message));
        return this.cMsg.getFieldString(42);
    }

    /**
     * Raw bytes of field 63, written by setMerchantReceipt.
     */
    public byte[] getMerchantReceipt() throws Exception {
        if (this.isFieldActive(63) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_merchant_receipt_not_found_in_message));
        return this.cMsg.getFieldBinary(63);
    }

    /**
     * Unchecked: returns whatever cMsg currently holds, with no field validation.
     */
    public byte[] getMessage() {
        return this.cMsg.getMessage();
    }

    /**
     * 8-bit field 60, paired with setMessageAttempt.
     */
    public int getMessageAttempt() throws Exception {
        if (this.isFieldActive(60) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_message_attempt_not_found_in_message));
        return this.cMsg.getField8Bits(60);
    }

    /**
     * Unchecked pass-through. printAllFields feeds this value to getMessageTypeDescription for its
     * header line.
     */
    public int getMessageType() {
        return this.cMsg.getMessageType();
    }

    /**
     * 32-bit field 48, written by setMmlCode.
     */
    public int getMmlCode() throws Exception {
        if (this.isFieldActive(48) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_mml_not_found_in_message));
        return this.cMsg.getField32Bits(48);
    }

    /**
     * Text field 31, written by setNsuAcquirer.
     */
    public String getNsuAcquirer() throws Exception {
        if (this.isFieldActive(31) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_nsu_acquirer_not_found_in_message));
        return this.cMsg.getFieldString(31);
    }

    /**
     * 64-bit field 127, written by setNsuBridge.
     */
    public long getNsuBridge() throws Exception {
        if (this.isFieldActive(127) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_bridge_nsu_not_found_in_message));
        return this.cMsg.getField64Bits(127);
    }

    /**
     * Text field 32, written by setNsuTef.
     */
    public String getNsuTef() throws Exception {
        if (this.isFieldActive(32) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_nsu_tef_not_found_in_message));
        return this.cMsg.getFieldString(32);
    }

    /**
     * 16-bit field 11, written by setNsuTransaction.
     */
    public int getNsuTransaction() throws Exception {
        if (this.isFieldActive(11) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_transaction_nsu_not_found_in_message));
        return this.cMsg.getField16Bits(11);
    }

    /**
     * 32-bit field 46, written by setNsuTransactionHost.
     */
    public int getNsuTransactionHost() throws Exception {
        if (this.isFieldActive(46) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_transaction_status_not_found_in_message));
        return this.cMsg.getField32Bits(46);
    }

    /**
     * Raw bytes of field 107; the required-tags counterpart for the first generate is field 106.
     */
    public byte[] getOptionalEmvTagsListFirstGenerate() throws Exception {
        if (this.isFieldActive(107) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_first_generate_optional_tags_list_not_found_in_message));
        return this.cMsg.getFieldBinary(107);
    }

    /**
     * Raw bytes of field 109; the required-tags counterpart for the second generate is field 108.
     */
    public byte[] getOptionalEmvTagsListSecondGenerate() throws Exception {
        if (this.isFieldActive(109) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_second_generate_optional_tags_list_not_found_in_message));
        return this.cMsg.getFieldBinary(109);
    }

    /**
     * 8-bit field 3, written by setPaymentMethod.
     */
    public int getPaymentMethod() throws Exception {
        if (this.isFieldActive(3) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_payment_method_not_found_in_message));
        return this.cMsg.getField8Bits(3);
    }

    /**
     * Raw bytes of field 16; no setter here writes it.
     */
    public byte[] getPaymentMethodList() throws Exception {
        if (this.isFieldActive(16) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_payment_method_list_not_found_in_message));
        return this.cMsg.getFieldBinary(16);
    }

    /**
     * Text field 68, paired with setPaymentMethodText.
     */
    public String getPaymentMethodText() throws Exception {
        if (this.isFieldActive(68) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_payment_method_text_not_found_in_message));
        return this.cMsg.getFieldString(68);
    }

    /**
     * Raw bytes of field 110, written by setPinEncryptionParameters.
     */
    public byte[] getPinEncryptionParameters() throws Exception {
        if (this.isFieldActive(110)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_pin_encryption_parameters_not_found_in_message));
        return this.cMsg.getFieldBinary(110);
    }

    /**
     * Reads field 51 through the hex accessor.
     */
    public String getPreAuthorizationExpirationDate() throws Exception {
        if (this.isFieldActive(51) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_pre_authorization_expiration_date_not_found_in_message));
        return this.cMsg.getFieldHex(51);
    }

    /**
     * Text field 10, written by setProcessingCode.
     */
    public String getProcessingCode() throws Exception {
        if (this.isFieldActive(10) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_processing_code_not_found_in_message));
        return this.cMsg.getFieldString(10);
    }

    /**
     * Raw bytes of field 116, written by setProductBinList. printAllFields prints only its length.
     */
    public byte[] getProductBinList() throws Exception {
        if (this.isFieldActive(116) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_product_bin_list_not_found_in_message));
        return this.cMsg.getFieldBinary(116);
    }

    /**
     * Raw bytes of field 112; only a reader exists here.
     */
    public byte[] getProductParameters() throws Exception {
        if (this.isFieldActive(112)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_product_parameters_not_found_in_message));
        return this.cMsg.getFieldBinary(112);
    }

    /**
     * Text field 137, written by setQrcodeAdditionalData.
     */
    public String getQrcodeAdditionalData() throws Exception {
        if (this.isFieldActive(137) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_qrcode_fields_not_found_in_message));
        return this.cMsg.getFieldString(137);
    }

    /**
     * Text field 129, written by setQrcodeFields.
     */
    public String getQrcodeFields() throws Exception {
        if (this.isFieldActive(129) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_qrcode_fields_not_found_in_message));
        return this.cMsg.getFieldString(129);
    }

    /**
     * Raw bytes of field 106, the first of the 106 to 111 range that printAllFields hides.
     */
    public byte[] getRequiredEmvTagsListFirstGenerate() throws Exception {
        if (this.isFieldActive(106)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_first_generate_required_tags_list_not_found_in_message));
        return this.cMsg.getFieldBinary(106);
    }

    /**
     * Raw bytes of field 108, the required-tags list for the second generate.
     */
    public byte[] getRequiredEmvTagsListSecondGenerate() throws Exception {
        if (this.isFieldActive(108) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_second_generate_required_tags_list_not_found_in_message));
        return this.cMsg.getFieldBinary(108);
    }

    /**
     * Returns 16-bit field 39 as a plain int. printAllFields shows values above 255 as two
     * characters, but this getter does not; 12341 comes back as 12341.
     */
    public int getResponseCode() throws Exception {
        if (this.isFieldActive(39) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_result_code_not_found_in_message));
        return this.cMsg.getField16Bits(39);
    }

    /**
     * Text field 104, written by setSelectedAid.
     */
    public String getSelectedAid() throws Exception {
        if (this.isFieldActive(104) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_selected_aid_not_found_in_message));
        return this.cMsg.getFieldString(104);
    }

    /**
     * 16-bit field 25, written by setServiceCode.
     */
    public int getServiceCode() throws Exception {
        if (this.isFieldActive(25) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_service_not_found_in_message));
        return this.cMsg.getField16Bits(25);
    }

    /**
     * Text field 34, written by setSoftDescriptor.
     */
    public String getSoftDescriptor() throws Exception {
        if (this.isFieldActive(34) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_soft_descriptor_not_found_in_message));
        return this.cMsg.getFieldString(34);
    }

    /**
     * 16-bit field 8, written by setSoftwareVersion.
     */
    public int getSoftwareVersion() throws Exception {
        if (this.isFieldActive(8) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_software_version_not_found_in_message));
        return this.cMsg.getField16Bits(8);
    }

    /**
     * Text field 24; no setter here writes it.
     */
    public String getStartChipOptionalTags() throws Exception {
        if (this.isFieldActive(24)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_start_go_on_chip_optional_tags_not_found_in_message));
        return this.cMsg.getFieldString(24);
    }

    /**
     * Text field 22; only a reader exists here.
     */
    public String getStartChipParameters() throws Exception {
        if (this.isFieldActive(22)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_start_go_on_chip_parameters_not_found_in_message));
        return this.cMsg.getFieldString(22);
    }

    /**
     * Raw bytes of field 9, written by setTablesVersion.
     */
    public byte[] getTablesVersion() throws Exception {
        if (this.isFieldActive(9)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_tables_version_not_found_in_message));
        return this.cMsg.getFieldBinary(9);
    }

    /**
     * Raw bytes of field 23; no setter here writes it.
     */
    public byte[] getTemporaryKeys() throws Exception {
        if (this.isFieldActive(23)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_start_go_on_chip_tags_not_found_in_message));
        return this.cMsg.getFieldBinary(23);
    }

    /**
     * Raw bytes of field 18; only a reader exists here.
     */
    public byte[] getTerminalFeatureList() throws Exception {
        if (this.isFieldActive(18) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_terminal_feature_list_not_found_in_message));
        return this.cMsg.getFieldBinary(18);
    }

    /**
     * Text field 43; no setter here writes it.
     */
    public String getTerminalIdBridge() throws Exception {
        if (this.isFieldActive(43) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_bridge_terminal_id_not_found_in_message));
        return this.cMsg.getFieldString(43);
    }

    /**
     * 64-bit field 4 returned as a long, paired with setTransactionAmount.
     */
    public long getTransactionAmount() throws Exception {
        if (this.isFieldActive(4) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_transaction_amount_not_found_in_message));
        return this.cMsg.getField64Bits(4);
    }

    /**
     * Raw bytes of field 59, written by setTransactionParameters.
     */
    public byte[] getTransactionParameters() throws Exception {
        if (this.isFieldActive(59) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_transaction_parameters_not_found_in_message));
        return this.cMsg.getFieldBinary(59);
    }

    /**
     * 8-bit field 89, written by setTransactionStatus.
     */
    public int getTransactionStatus() throws Exception {
        if (this.isFieldActive(89) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_transaction_status_not_found_in_message));
        return this.cMsg.getField8Bits(89);
    }

    /**
     * Reads 64-bit field 7 and zero-pads it to at least fourteen digits, so 123 becomes
     * "00000000000123".
     */
    public String getTransactionTimestamp() throws Exception {
        if (this.isFieldActive(7) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_transaction_timestamp_not_found_in_message));
        return String.format("%014d", this.cMsg.getField64Bits(7));
    }

    /**
     * Raw bytes of field 78, written by setTransactionsSummary.
     */
    public byte[] getTransactionsSummary() throws Exception {
        if (this.isFieldActive(78) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_sales_summary_not_found_in_message));
        return this.cMsg.getFieldBinary(78);
    }

    /**
     * Any nonzero byte in field 21 counts as true. The paired setter writes only 1 or 0.
     */
    public boolean isCaptureCardCancellation() throws Exception {
        if (this.isFieldActive(21)== false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_capture_card_on_cancellation_not_found_in_message));
        return (this.cMsg.getField8Bits(21) != 0);
    }

    /**
     * Field 13 is true for any nonzero value, matching the 1 or 0 that setCapturedTransaction
     * writes.
     */
    public boolean isCapturedTransaction() throws Exception {
        if (this.isFieldActive(13) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_captured_transaction_not_found_in_message));
        return (this.cMsg.getField8Bits(13) != 0);
    }

    /**
     * Only the exact value 1 in field 105 counts as true; 2 or any other nonzero value gives
     * false.
     */
    public boolean isEmvTagsListByAid() throws Exception {
        if (this.isFieldActive(105) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_tags_list_by_aid_not_found_in_message));
        return (this.cMsg.getField8Bits(105) == 1);
    }

    /**
     * The single gate used by the checked getters and by printAllFields. Its answer changes with
     * openMessage, the setters and turnFieldOn or turnFieldOff.
     */
    public boolean isFieldActive(int fieldId) throws Exception {
        return cMsg.isFieldActive(fieldId);
    }

    /**
     * Shares field 79 with isTerminalReseted. Value 1 means first use, value 2 means reset, and
     * any other value, such as 0, makes both methods return false.
     */
    public boolean isFirstTerminalUse() throws Exception {
        if (this.isFieldActive(79) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_is_reseted_terminal_not_found_in_message));
        return (this.cMsg.getField8Bits(79) == 1);
    }

    /**
     * True for any nonzero value in field 102. setPrivateLabelCard writes 1 or 0.
     */
    public boolean isPrivateLabelCard() throws Exception {
        if (this.isFieldActive(102) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_is_card_private_label_not_found_in_message));
        return (this.cMsg.getField8Bits(102) != 0);
    }

    /**
     * Does not throw when field 94 is absent; it returns false. The && short-circuits, so
     * getField8Bits is never called on a missing field. setRestartTerminal writes the 1 this
     * method looks for.
     */
    public boolean isRestartTerminal() throws Exception {
        return this.isFieldActive(94) && (this.cMsg.getField8Bits(94) == 1);
    }

    /**
     * Only the value 1 in field 57 means true.
     */
    public boolean isTerminalMultiEC() throws Exception {
        if (this.isFieldActive(57) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_is_multi_ec_terminal_not_found_in_message));
        return (this.cMsg.getField8Bits(57) == 1);
    }

    /**
     * True only for value 2 in field 79, so it can never be true at the same time as
     * isFirstTerminalUse.
     */
    public boolean isTerminalReseted() throws Exception {
        if (this.isFieldActive(79) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_is_reseted_terminal_not_found_in_message));
        return (this.cMsg.getField8Bits(79) == 2);
    }

    /**
     * Reads 8-bit field 95; any nonzero value counts as true.
     */
    public boolean isValidateCancellationPassword() throws Exception {
        if (this.isFieldActive(95) == false) throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_captured_transaction_not_found_in_message));
        return (this.cMsg.getField8Bits(95) != 0);
    }

    /**
     * Hands the received bytes and the unpacked flag to cMsg. Afterwards the getters and
     * isFieldActive answer from the same wrapped instance.
     */
    public boolean openMessage(byte[] messageData, boolean unpacked) throws Exception {
        return this.cMsg.openMessage(messageData, unpacked);
    }

    /**
     * Produces a field-by-field dump of the current message, in either console or list form.
     * Values that could expose card or credential data are masked, truncated or reduced to their
     * length.
     */
    public List<String> printAllFields(boolean console) throws Exception {
        // Stays null in console mode; it is created only when lines are collected into a list.
        List<String> listRes = null;
        // With console true, every line goes to System.out and nothing is collected. With console
        // false, the same lines are appended to listRes instead.
        if (console) {//saida console
            System.out.println("**************************************** PRINT MSG **********************************[INI]******");
            System.out.println("MsgType = " + getMessageTypeDescription(getMessageType()));
        } else {//saida lista de String
            listRes = new ArrayList<String>();
            listRes.add("**************************************** PRINT MSG **********************************[INI]******");
            listRes.add("MsgType = " + getMessageTypeDescription(getMessageType()));
        }
        // Visits field numbers 1 through FieldMasks.getFieldMax() minus one. Inactive fields
        // produce no line at all.
        for (int i = 1; i < FieldMasks.getFieldMax(); i++) {
            if (isFieldActive(i) == true) {
                // Appended only after the six-character prefix of fields 35 and 45, so the hidden
                // remainder shows as dots.
                String linha = "....................'";
                // The field's data type comes from FieldMasks, not from the getters above. It
                // decides which ALEMessage accessor is used to read the value for printing.
                switch (FieldMasks.getFieldMask(i).getDataType()) {
                    case A: case N:
                    case AN: case ANS:
                    case AX: {
                        // Field 6, which setCVV2 writes, shows its length only; the value is
                        // replaced by asterisks.
                        if (i == 6) {
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - ****'");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - ****'");
                        } else if (i == 35 || i == 45) {
                            // Fields 35 and 45, written by setTrk2 and setTrk1, reveal only their
                            // first six characters. substring(0, 6) needs at least six characters
                            // in the field.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + (cMsg.getFieldString(i).substring(0, 6)) + linha);
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + (cMsg.getFieldString(i).substring(0, 6)) + linha);
                        } else if (i == 30) {
                            // Field 30 is cut to six characters plus dots when longer, so
                            // "ABCDEFGHIJ" prints as 'ABCDEF......'. Six characters or fewer print
                            // unchanged.
                            if (cMsg.getFieldString(i).length() > 6) {
                                if (console)
                                    System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + (cMsg.getFieldString(i).substring(0, 6)) + "......'");
                                else
                                    listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + (cMsg.getFieldString(i).substring(0, 6)) + "......'");
                            } else {
                                if (console)
                                    System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + cMsg.getFieldString(i) + "'");
                                else
                                    listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + cMsg.getFieldString(i) + "'");
                            }
                        } else if (i == 62) {
                            // Field 62 is cut to its first twenty characters plus dots; shorter
                            // values print whole.
                            if (cMsg.getFieldString(i).length() > 20) {
                                if (console)
                                    System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + (cMsg.getFieldString(i).substring(0, 20)) + "......'");
                                else
                                    listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + (cMsg.getFieldString(i).substring(0, 20)) + "......'");
                            } else {
                                if (console)
                                    System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + cMsg.getFieldString(i) + "'");
                                else
                                    listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + cMsg.getFieldString(i) + "'");
                            }
                        } else if (i == 96) {
                            // Field 96, the cancellation password, keeps its length but prints
                            // '****' as the value.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '****'");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '****'");
                        } else if (i == 74 || i == 75 || i == 101 || i == 116 || i == 117 || i == 125 || i == 126) {
                            // These list, receipt and bulk-data fields show only their length,
                            // which keeps large payloads out of the dump.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")" + " - '...........'");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")" + " - '...........'");

                        } else if (i >= 106 && i <= 111) {

                            // Fields 106 to 111 inclusive, the EMV tag lists and encryption
                            // parameters, are likewise reduced to their length.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")" + " - '...........'");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")" + " - '...........'");

                        } else if (i == 82) {
                            // Field 82 prints its length and no value placeholder.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")");
                        } else if (i == 83) {
                            // Field 83, which setToken writes, hides even its length behind
                            // asterisks.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (*****)");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (*****)");
                        } else {
                            // Any other text-type field prints its full value.
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")" + " - '" + cMsg.getFieldString(i) + "'");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ")" + " - '" + cMsg.getFieldString(i) + "'");
                        }
                        break;
                    }
                    // Hex fields are read through getFieldHex, and their printed length is taken
                    // from that hex text rather than from getFieldLength.
                    case HEX: {
                        String bin = cMsg.getFieldHex(i);
                        // Fields 2, 52, 53 and 54 hold data from setCardNumber, setCardPin, setKsn
                        // and setEncryptedPartCardNumber. They print '****' while still showing
                        // their length.
                        String shown = (i == 2 || i == 52 || i == 53 || i == 54) ? "****" : bin;
                        if (console)
                            System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", bin.length()) + ")" + " - '" + shown + "'");
                        else
                            listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", bin.length()) + ")" + " - '" + shown + "'");
                        break;
                    }
                    // 8-bit fields print their numeric value without masking.
                    case NUM_8BITS: {
                        if (console) {
                            System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Integer.toString(cMsg.getField8Bits(i)) + "'");
                        } else {
                            listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Integer.toString(cMsg.getField8Bits(i)) + "'");
                        }
                        break;
                    }
                    case NUM_16BITS: {
                        // Field 14, the card expiration date, is masked in the 16-bit branch.
                        if (i == 14) {
                            if (console)
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - ****'");
                            else
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - ****'");
                        } else if (i == 39) {
                            // Field 39 above 255 is printed as two characters. For example, 12341
                            // is 0x3035, and its high byte 0x30 and low byte 0x35 become "05".
                            if (cMsg.getField16Bits(i) > 255) {
                                // values above 255 hold a two-character code, high byte first
                                ByteBuffer buffer = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
                                buffer.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian
                                buffer.putShort((short) cMsg.getField16Bits(i));
                                // A little-endian putShort stores the low byte at index 0. Reading
                                // index 1 first therefore puts the high byte first in the text.
                                char byte0 = (char) buffer.get(1);
                                char byte1 = (char) buffer.get(0);
                                StringBuilder sb = new StringBuilder(Short.SIZE / Byte.SIZE);
                                sb.append(byte0);
                                sb.append(byte1);
                                if (console)
                                    System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + sb.toString() + "'");
                                else
                                    listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + sb.toString() + "'");
                            } else {
                                // Response codes of 255 or below print as a plain decimal number.
                                if (console)
                                    System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + Integer.toString(cMsg.getField16Bits(i)) + "'");
                                else
                                    listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - '" + Integer.toString(cMsg.getField16Bits(i)) + "'");
                            }
                        } else {
                            // Every other 16-bit field prints its decimal value.
                            if (console) {
                                System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Integer.toString(cMsg.getField16Bits(i)) + "'");
                            } else {
                                listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Integer.toString(cMsg.getField16Bits(i)) + "'");
                            }
                        }
                        break;
                    }
                    // 32-bit fields print as signed ints.
                    case NUM_32BITS: {
                        if (console)
                            System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Integer.toString(cMsg.getField32Bits(i)) + "'");
                        else
                            listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Integer.toString(cMsg.getField32Bits(i)) + "'");
                        break;
                    }
                    // 64-bit fields print their long value, unformatted, unlike the zero-padded
                    // timestamp getters.
                    case NUM_64BITS: {
                        if (console)
                            System.out.println("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Long.toString(cMsg.getField64Bits(i)) + "'");
                        else
                            listRes.add("field[" + String.format("%03d", i) + "] - ON  - (" + String.format("%03d", cMsg.getFieldLength(i)) + ") - " + "'" + Long.toString(cMsg.getField64Bits(i)) + "'");
                        break;
                    }
                    // Any data type not listed here produces no line, even when the field is
                    // active.
                    default:
                        break;
                }
            }
        }
        // The closing marker goes to the same destination as the header.
        if (console)//saida console
            System.out.println("**************************************** PRINT MSG **********************************[FIM]******");
        else//saida lista de String
            listRes.add("**************************************** PRINT MSG **********************************[FIM]******");
        // Returns null in console mode; otherwise the list holds the header, one line per printed
        // field and the footer.
        return listRes;
    }

    public void setAcquirerCode(int value) throws Exception {
        // the acquirer code is always sent as 0
        this.cMsg.setField8Bits(29, 0, true);
    }

    /**
     * Writes the key index bytes to field 47, the same field getIndexKeysAcquirer reads.
     */
    public void setAcquirerIndexKeys(byte[] value) throws Exception {
        this.cMsg.setField(47, value, true);
    }

    /**
     * Stores the index in 8-bit field 26.
     */
    public void setAcquirerMasterKeyIndex(int value) throws Exception {
        this.cMsg.setField8Bits(26, value, true);
    }

    /**
     * Stores the text in field 61; getAcquirerResponseCode reads it back.
     */
    public void setAcquirerResponseCode(String value) throws Exception {
        this.cMsg.setField(61, value, true);
    }

    /**
     * Writes field 62, which printAllFields truncates in dumps.
     */
    public void setAcquirerTables(byte[] value) throws Exception {
        this.cMsg.setField(62, value, true);
    }

    /**
     * Text into field 44.
     */
    public void setAdditionalReceiptMessage(String value) throws Exception {
        this.cMsg.setField(44, value, true);
    }

    /**
     * Text into field 27.
     */
    public void setAidTableComplement(String value) throws Exception {
        this.cMsg.setField(27, value, true);
    }

    /**
     * Bytes into field 19.
     */
    public void setApnsList(byte[] value) throws Exception {
        this.cMsg.setField(19, value, true);
    }

    /**
     * Text into field 119.
     */
    public void setApplicationName(String applicationName) throws Exception {
        this.cMsg.setField(119, applicationName, true);
    }

    /**
     * Passes raw bytes for field 118, while getArqc reads that field through the string accessor.
     */
    public void setArqc(byte[] arqc) throws Exception {
        this.cMsg.setField(118, arqc, true);
    }

    /**
     * Text into field 38.
     */
    public void setAuthorizationCode(String value) throws Exception {
        this.cMsg.setField(38, value, true);
    }

    /**
     * Bytes into field 66.
     */
    public void setAuxiliaryCustomerReceipt(byte[] value) throws Exception {
        this.cMsg.setField(66, value, true);
    }

    /**
     * Text into field 65.
     */
    public void setAuxiliaryMessage1(String value) throws Exception {
        this.cMsg.setField(65, value, true);
    }

    /**
     * Bytes into field 138.
     */
    public void setBillPaymentData(byte[] value) throws Exception {
        this.cMsg.setField(138, value, true);
    }

    /**
     * Stores the code in 8-bit field 69.
     */
    public void setBrandCode(int value) throws Exception {
        this.cMsg.setField8Bits(69, value, true);
    }

    /**
     * Field 6 is masked by printAllFields, so its value never reaches a dump.
     */
    public void setCVV2(String code) throws Exception {
        this.cMsg.setField(6, code, true);
    }

    /**
     * Field 96 is always masked as '****' in printAllFields.
     */
    public void setCancellationPassword(String value) throws Exception {
        this.cMsg.setField(96, value, true);
    }

    /**
     * Encodes the boolean as 1 or 0, which isCaptureCardCancellation reads back as a nonzero test.
     */
    public void setCaptureCardCancellation(boolean value) throws Exception {
        this.cMsg.setField8Bits(21, value ? 1 : 0, true);
    }

    /**
     * 8-bit field 12.
     */
    public void setCaptureType(int value) throws Exception {
        this.cMsg.setField8Bits(12, value, true);
    }

    /**
     * Encodes the boolean as 1 or 0 in field 13.
     */
    public void setCapturedTransaction(boolean value) throws Exception {
        this.cMsg.setField8Bits(13, value ? 1 : 0, true);
    }

    /**
     * Text into field 103.
     */
    public void setCardBalance(String value) throws Exception {
        this.cMsg.setField(103, value, true);
    }

    /**
     * Stores the short in 16-bit field 14. getCardExpirationDate pads it back to four digits.
     */
    public void setCardExpirationDate(short value) throws Exception {
        this.cMsg.setField16Bits(14, value, true);
    }

    /**
     * Left-pads to twenty characters with '0' before writing hex. "1234567890123456" is sent as
     * "00001234567890123456", and getCardNumber strips those zeros again. Input longer than twenty
     * characters is left as is.
     */
    public void setCardNumber(String cardNumber) throws Exception {
        this.cMsg.setFieldHex(2, StringUtils.leftPad(cardNumber, 20, "0"), true);
    }

    /**
     * The PIN goes into hex field 52, which printAllFields masks.
     */
    public void setCardPin(String cardPin) throws Exception {
        this.cMsg.setFieldHex(52, cardPin, true);
    }

    /**
     * 16-bit field 36.
     */
    public void setCardSequenceNumber(int value) throws Exception {
        this.cMsg.setField16Bits(36, value, true);
    }

    /**
     * Bytes into field 76.
     */
    public void setChipBrandTableList(byte[] brandTableList) throws Exception {
        this.cMsg.setField(76, brandTableList, true);
    }

    /**
     * Encodes the boolean as 1 or 0 in field 77.
     */
    public void setChipPinBlocked(boolean cardPinBlocked) throws Exception {
        this.cMsg.setField8Bits(77, cardPinBlocked ? 1 : 0, true);
    }

    /**
     * 16-bit field 93, read back by getCustomerChannelId.
     */
    public void setCustomerChannelId(int value) throws Exception {
        this.cMsg.setField16Bits(93, value, true);
    }

    /**
     * Text into field 67.
     */
    public void setCustomerMobileNumber(String value) throws Exception {
        this.cMsg.setField(67, value, true);
    }

    /**
     * Text into field 30; printAllFields shows only its first six characters when longer.
     */
    public void setCustomerName(String value) throws Exception {
        this.cMsg.setField(30, value, true);
    }

    /**
     * Bytes into field 64.
     */
    public void setCustomerReceipt(byte[] value) throws Exception {
        this.cMsg.setField(64, value, true);
    }

    /**
     * Text into field 55.
     */
    public void setEmvTags(String value) throws Exception {
        this.cMsg.setField(55, value, true);
    }

    /**
     * Hex into field 54, which printAllFields masks.
     */
    public void setEncryptedPartCardNumber(String value) throws Exception {
        this.cMsg.setFieldHex(54, value, true);
    }

    /**
     * Text into field 71, read back by getExtraData.
     */
    public void setExtraData(String normalizeAmount) throws Exception {
        this.cMsg.setField(71, normalizeAmount, true);
    }

    /**
     * The only setter that forwards the caller's pack flag; all the typed setters pass true.
     */
    public void setField(int fieldId, byte[] fieldData, Boolean pack) throws Exception {
        this.cMsg.setField(fieldId, fieldData, pack);
    }

    /**
     * 16-bit field 124.
     */
    public void setFilePart(int value) throws Exception {
        this.cMsg.setField16Bits(124, value, true);
    }

    /**
     * Bytes into field 125, which printAllFields reduces to its length.
     */
    public void setFilePartChecksum(byte[] checksum) throws Exception {
        this.cMsg.setField(125, checksum, true);
    }

    /**
     * 32-bit field 123, read back by getFileUpdateCode.
     */
    public void setFileUpdateCode(int value) throws Exception {
        this.cMsg.setField32Bits(123, value, true);
    }

    /**
     * Bytes into field 126, read back by getGenericData.
     */
    public void setGenericData(byte[] genericData) throws Exception {
        this.cMsg.setField(126, genericData, true);
    }

    /**
     * 16-bit field 128.
     */
    public void setHostRc(int value) throws Exception {
        this.cMsg.setField16Bits(128, value, true);
    }

    /**
     * 16-bit field 5.
     */
    public void setInstallmentsNumber(int value) throws Exception {
        this.cMsg.setField16Bits(5, value, true);
    }

    /**
     * Hex into field 53, which getKsn reads as hex and printAllFields masks.
     */
    public void setKsn(String value) throws Exception {
        this.cMsg.setFieldHex(53, value, true);
    }

    /**
     * Stores the int in 16-bit field 113.
     */
    public void setLast4DigitsCard(int value) throws Exception {
        this.cMsg.setField16Bits(113, value, true);
    }

    /**
     * Text into field 50.
     */
    public void setLastMerchantLoggedTerminal(String value) throws Exception {
        this.cMsg.setField(50, value, true);
    }

    /**
     * 16-bit field 92.
     */
    public void setLastSoftwareVersionTms(int value) throws Exception {
        this.cMsg.setField16Bits(92, value, true);
    }

    /**
     * Bytes into field 74, shown as length only in dumps.
     */
    public void setMagneticStripeBrandListCredit(byte[] value) throws Exception {
        this.cMsg.setField(74, value, true);
    }

    /**
     * Bytes into field 75, shown as length only in dumps.
     */
    public void setMagneticStripeBrandListDebit(byte[] value) throws Exception {
        this.cMsg.setField(75, value, true);
    }

    /**
     * Bytes into field 131.
     */
    public void setMerchantAcquirersList(byte[] value) throws Exception {
        this.cMsg.setField(131, value, true);
    }

    /**
     * 16-bit field 80.
     */
    public void setMerchantChannelId(int value) throws Exception {
        this.cMsg.setField16Bits(80, value, true);
    }

    /**
     * Text into field 33.
     */
    public void setMerchantData(String value) throws Exception {
        this.cMsg.setField(33, value, true);
    }

    /**
     * Converts the int to decimal text before storing it, so 1234 becomes "1234" and a negative
     * value keeps its leading '-'.
     */
    public void setMerchantId(int merchantId) throws Exception {
        this.cMsg.setField(42, String.valueOf(merchantId), true);
    }

    /**
     * Bytes into field 120.
     */
    public void setMerchantPassword(byte[] merchantPassword) throws Exception {
        this.cMsg.setField(120, merchantPassword, true);
    }

    /**
     * 16-bit field 88.
     */
    public void setMerchantPhoneAreaCode(int value) throws Exception {
        this.cMsg.setField16Bits(88, value, true);
    }

    /**
     * 16-bit field 87.
     */
    public void setMerchantPhoneCountryCode(int value) throws Exception {
        this.cMsg.setField16Bits(87, value, true);
    }

    /**
     * Bytes into field 63.
     */
    public void setMerchantReceipt(byte[] value) throws Exception {
        this.cMsg.setField(63, value, true);
    }

    /**
     * 8-bit field 60.
     */
    public void setMessageAttempt(int value) throws Exception {
        this.cMsg.setField8Bits(60, value, true);
    }

    /**
     * 32-bit field 48.
     */
    public void setMmlCode(int value) throws Exception {
        this.cMsg.setField32Bits(48, value, true);
    }

    /**
     * Text into field 31.
     */
    public void setNsuAcquirer(String nsuAcquirer) throws Exception {
        this.cMsg.setField(31, nsuAcquirer, true);
    }

    /**
     * 64-bit field 127.
     */
    public void setNsuBridge(long nsuBridge) throws Exception {
        this.cMsg.setField64Bits(127, nsuBridge, true);
    }

    /**
     * Text into field 32.
     */
    public void setNsuTef(String nsuTef) throws Exception {
        this.cMsg.setField(32, nsuTef, true);
    }

    /**
     * 16-bit field 11.
     */
    public void setNsuTransaction(int nsuTransaction) throws Exception {
        this.cMsg.setField16Bits(11, nsuTransaction, true);
    }

    /**
     * 32-bit field 46.
     */
    public void setNsuTransactionHost(int value) throws Exception {
        this.cMsg.setField32Bits(46, value, true);
    }

    /**
     * Encodes the boolean as 1 or 0 in field 99.
     */
    public void setOnlyOnlinePin(boolean onlineOnly) throws Exception {
        this.cMsg.setField8Bits(99, onlineOnly ? 1 : 0, true);
    }

    /**
     * Hex text into field 90.
     */
    public void setOriginalMessageId(String value) throws Exception {
        this.cMsg.setFieldHex(90, value, true);
    }

    /**
     * 64-bit field 58, separate from the current amount in field 4.
     */
    public void setOriginalTransactionAmount(long originalTransactionAmount) throws Exception {
        this.cMsg.setField64Bits(58, originalTransactionAmount, true);
    }

    /**
     * 8-bit field 3.
     */
    public void setPaymentMethod(int value) throws Exception {
        this.cMsg.setField8Bits(3, value, true);
    }

    /**
     * Text into field 68.
     */
    public void setPaymentMethodText(String value) throws Exception {
        this.cMsg.setField(68, value, true);
    }

    /**
     * Bytes into field 110.
     */
    public void setPinEncryptionParameters(byte[] pinEncryptionParameters) throws Exception {
        this.cMsg.setField(110, pinEncryptionParameters, true);
    }

    /**
     * Stores the index in 8-bit field 28.
     */
    public void setPinIndex(int formatIndex) throws Exception {
        this.cMsg.setField8Bits(28, formatIndex, true);
    }

    /**
     * Bytes into field 73.
     */
    public void setPinKeyInformation(byte[] pinKeyInformation) throws Exception {
        this.cMsg.setField(73, pinKeyInformation, true);
    }

    /**
     * Bytes into field 72.
     */
    public void setPinSizeInformation(byte[] pinSizeInformation) throws Exception {
        this.cMsg.setField(72, pinSizeInformation, true);
    }

    /**
     * Writes field 51 through the string setter, while getPreAuthorizationExpirationDate reads it
     * through the hex accessor.
     */
    public void setPreAuthorizationExpirationDate(String value) throws Exception {
        this.cMsg.setField(51, value, true);
    }

    /**
     * Encodes the boolean as 1 or 0 in field 102.
     */
    public void setPrivateLabelCard(boolean cardPrivateLabel) throws Exception {
        this.cMsg.setField8Bits(102, cardPrivateLabel ? 1 : 0, true);
    }

    /**
     * Text into field 10.
     */
    public void setProcessingCode(String processingCode) throws Exception {
        this.cMsg.setField(10, processingCode, true);
    }

    /**
     * Bytes into field 116.
     */
    public void setProductBinList(byte[] productBinList) throws Exception {
        this.cMsg.setField(116, productBinList, true);
    }

    /**
     * Bytes into field 117, shown as length only in dumps.
     */
    public void setProductList(byte[] value) throws Exception {
        this.cMsg.setField(117, value, true);
    }

    /**
     * Text into field 137.
     */
    public void setQrcodeAdditionalData(String qrcodeAdditionalData) throws Exception {
        this.cMsg.setField(137, qrcodeAdditionalData, true);
    }

    /**
     * Text into field 129.
     */
    public void setQrcodeFields(String qrcodeFields) throws Exception {
        this.cMsg.setField(129, qrcodeFields, true);
    }

    /**
     * 16-bit field 39. Values above 255 are printed as two characters by printAllFields.
     */
    public void setResponseCode(int value) throws Exception {
        this.cMsg.setField16Bits(39, value, true);
    }

    /**
     * Always writes 1, the only value isRestartTerminal treats as true.
     */
    public void setRestartTerminal() throws Exception {
        this.cMsg.setField8Bits(94, 1, true);
    }

    /**
     * Text into field 104.
     */
    public void setSelectedAid(String selectedAid) throws Exception {
        this.cMsg.setField(104, selectedAid, true);
    }

    /**
     * 16-bit field 25.
     */
    public void setServiceCode(int serviceCode) throws Exception {
        this.cMsg.setField16Bits(25, serviceCode, true);
    }

    /**
     * Encodes the boolean as 1 or 0 in 8-bit field 100.
     */
    public void setSignatureIndex(boolean cardPinBlocked) throws Exception {
        this.cMsg.setField8Bits(100, cardPinBlocked ? 1 : 0, true);
    }

    /**
     * Text into field 34.
     */
    public void setSoftDescriptor(String softDescriptor) throws Exception {
        this.cMsg.setField(34, softDescriptor, true);
    }

    /**
     * 16-bit field 8.
     */
    public void setSoftwareVersion(int softwareVersion) throws Exception {
        this.cMsg.setField16Bits(8, softwareVersion, true);
    }

    /**
     * Bytes into field 9.
     */
    public void setTablesVersion(byte[] tablesVersion) throws Exception {
        this.cMsg.setField(9, tablesVersion, true);
    }

    /**
     * Text into field 20.
     */
    public void setTerminalCrashCode(String crashCode) throws Exception {
        this.cMsg.setField(20, crashCode, true);
    }

    /**
     * Text into field 41.
     */
    public void setTerminalSerialNumber(String terminalSerialNumber) throws Exception {
        this.cMsg.setField(41, terminalSerialNumber, true);
    }

    /**
     * 8-bit field 98.
     */
    public void setTerminalType(int value) throws Exception {
        this.cMsg.setField8Bits(98, value, true);
    }

    /**
     * Field 83 is hidden in dumps, down to its length.
     */
    public void setToken(String value) throws Exception {
        this.cMsg.setField(83, value, true);
    }

    /**
     * 64-bit field 4, read back by getTransactionAmount.
     */
    public void setTransactionAmount(long transactionAmount) throws Exception {
        this.cMsg.setField64Bits(4, transactionAmount, true);
    }

    /**
     * Bytes into field 59.
     */
    public void setTransactionParameters(byte[] value) throws Exception {
        this.cMsg.setField(59, value, true);
    }

    /**
     * 8-bit field 89.
     */
    public void setTransactionStatus(int value) throws Exception {
        this.cMsg.setField8Bits(89, value, true);
    }

    /**
     * 64-bit field 7. getTransactionTimestamp pads it to fourteen digits when reading.
     */
    public void setTransactionTimestamp(long value) throws Exception {
        this.cMsg.setField64Bits(7, value, true);
    }

    /**
     * Bytes into field 78.
     */
    public void setTransactionsSummary(byte[] value) throws Exception {
        this.cMsg.setField(78, value, true);
    }

    /**
     * Field 45 is shown only by its first six characters in dumps.
     */
    public void setTrk1(String track1) throws Exception {
        this.cMsg.setField(45, track1, true);
    }

    /**
     * Field 35 is shown only by its first six characters in dumps.
     */
    public void setTrk2(String track2) throws Exception {
        this.cMsg.setField(35, track2, true);
    }

    /**
     * Text into field 40.
     */
    public void setTrk3(String track3) throws Exception {
        this.cMsg.setField(40, track3, true);
    }

    /**
     * Clearing a field makes its checked getter throw and removes it from printAllFields output.
     */
    public void turnFieldOff(int fieldId) throws Exception {
        this.cMsg.turnFieldOff(fieldId);
    }

    /**
     * Marks a field active without writing a value. After this, isFieldActive passes and the
     * getters read whatever the field holds.
     */
    public void turnFieldOn(int fieldId) throws Exception {
        this.cMsg.turnFieldOn(fieldId);
    }
}
