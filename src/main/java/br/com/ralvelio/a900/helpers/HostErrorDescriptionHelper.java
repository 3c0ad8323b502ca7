/*
 * Translates a numeric error code from the host into a user-facing message taken from the app's
 * string resources. The single static method starts from the general-error string and replaces it
 * only when the code matches a listed case. Several codes share one message, and any code not
 * listed, including zero or negative values, falls through to the general error. No state is kept
 * between calls, so it can be called wherever a Context is available.
 */
package br.com.ralvelio.a900.helpers;

import android.content.Context;

import br.com.ralvelio.a900.R;

/**
 * Holds only a static mapping method, so there is no instance to create or state to prepare before
 * calling it.
 */
public class HostErrorDescriptionHelper {

    /**
     * Text is resolved through context.getString, so the result follows the resource configuration
     * of the given Context, such as its locale. Context must not be null, because it is used
     * before the switch is reached. For example, hostCode 121 returns the insuficient_funds
     * string, while 999 matches no case and returns the general error unchanged.
     */
    public static String hostErrorCodeToString(Context context, int hostCode) {
        // Loaded before the switch so it acts as the default branch: a matched case overwrites it
        // with a second lookup, and an unmatched code returns it as is.
        String hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_general_error);

        // Case labels are in no particular order, so search the whole switch before adding a code.
        // Java rejects a repeated label at compile time, so each code can map to only one
        // resource, although one resource can serve many codes.
        switch (hostCode) {
            // Codes 5 and 1 share the internal-error message and cannot be told apart from the
            // returned text.
            case 5:
            case 1:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_internal_error);
                break;
            // Codes 7 and 65 both report an invalid capture type for the transaction.
            case 7:
            case 65:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_capture_type_for_transaction);
                break;
            // These eleven codes all return the connection-problem resource ending in adq. That
            // resource is separate from the one ending in gtw, used for codes 45, 184, 206, 233
            // and 208, so editing one leaves the other group's text as it was.
            case 20:
            case 60:
            case 64:
            case 131:
            case 132:
            case 209:
            case 119:
            case 179:
            case 204:
            case 203:
            case 168:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_connection_problems_adq);
                break;
            case 9:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_merchant_or_terminal);
                break;
            case 10:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_merchant_to_terminal);
                break;
            // Code 106 here and code 77 further down both map to invalid_token, so a caller
            // reading only the returned text cannot tell which code arrived.
            case 106:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_token);
                break;
            case 11:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_merchant_not_active);
                break;
            case 77:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_token);
                break;
            case 16:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_transaction_type_for_merchant);
                break;
            case 13:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_terminal);
                break;
            case 14:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_terminal_not_active);
                break;
            // Code 17 and code 201 further down both return invalid_merchant_configurations, so
            // editing that string changes the message for both codes.
            case 17:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_merchant_configurations);
                break;
            case 32:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_email);
                break;
            case 33:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_phone_number_or_email_required);
                break;
            // Codes 19 and 21 share transaction_not_found. Code 103 uses the separate plural
            // resource transactions_not_found, and code 151 uses transaction_data_not_found.
            case 19:
            case 21:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_not_found);
                break;
            case 22:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_installment_type_not_allowed);
                break;
            case 30:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_amount_not_allowed);
                break;
            case 31:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_phone_number);
                break;
            case 62:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_brand_not_allowed);
                break;
            case 108:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_magstripe_transaction_not_allowed);
                break;
            // Codes 71 and 72 share the invalid-card-data message.
            case 71:
            case 72:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_card_data);
                break;
            case 55:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_brand);
                break;
            // These three codes all report that the merchant payment plan was not found.
            case 57:
            case 56:
            case 73:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_merchant_payment_plan_not_found);
                break;
            // Codes 74 and 78 share the generic transaction-not-allowed message. The blacklist
            // variant used for 97 and 100 is a different resource.
            case 74:
            case 78:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_not_allowed);
                break;
            // Expiry date codes 66 and 67 and CVV codes 68 and 69 each come in pairs that share
            // one message.
            case 66:
            case 67:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_card_expiration_date);
                break;
            case 68:
            case 69:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_cvv);
                break;
            // Codes 102 and 158 share invalid_password. Code 115 uses invalid_void_password and
            // code 157 uses multi_ec_password_not_defined, which are distinct strings.
            case 102:
            case 158:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_password);
                break;
            case 48:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_functionality_not_allowed);
                break;
            case 137:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_terminal_without_crypt_key);
                break;
            case 138:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_crypt_key);
                break;
            // This is the gtw counterpart of the adq connection group above. Keep these five codes
            // here when changing the text for either group.
            case 45:
            case 184:
            case 206:
            case 233:
            case 208:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_connection_problems_gtw);
                break;
            case 110:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_insuficient_merchant_funds);
                break;
            case 111:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_database_error);
                break;
            case 121:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_insuficient_funds);
                break;
            case 122:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_unavailable_issuer);
                break;
            case 134:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_merchants_not_found_for_terminal);
                break;
            case 135:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_installments);
                break;
            case 142:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_customer_account_not_specified);
                break;
            // Codes 183 and 219 share the timeout message. Code 236 near the end uses a different
            // resource, internal_timeout.
            case 183:
            case 219:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_timeout);
                break;
            case 115:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_void_password);
                break;
            case 143:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_withdraw_error);
                break;
            case 144:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_void_withdraw_error);
                break;
            // This resource is the same one used by code 17, so the two codes show identical text.
            case 201:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_merchant_configurations);
                break;
            case 148:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_operations_amount_not_found);
                break;
            case 147:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_getting_operations_amount);
                break;
            case 238:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_transaction_type);
                break;
            case 145:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_customers_same_ownership);
                break;
            case 146:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_repeated_transactions_same_customer);
                break;
            case 149:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_sending_receipt);
                break;
            case 151:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_data_not_found);
                break;
            case 160:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_different_merchants);
                break;
            case 35:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_already_voided);
                break;
            case 88:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_amount_greater_than_configured);
                break;
            case 87:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_amount_lower_than_configured);
                break;
            case 162:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_different_cards);
                break;
            // Codes 8 and 42 share one not-authorized message. The resource key is referenced
            // exactly as it is spelled in the generated R class, so renaming the string resource
            // requires updating this line.
            case 8:
            case 42:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_trasaction_not_authorized);
                break;
            case 157:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_multi_ec_password_not_defined);
                break;
            // Codes 86 and 229 both concern partial voids but point to two distinct resources,
            // partial_void_not_permited and partial_void_not_allowed, which can hold different
            // text.
            case 86:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_partial_void_not_permited);
                break;
            case 36:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_void_not_allowed);
                break;
            case 207:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_hsm);
                break;
            case 103:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transactions_not_found);
                break;
            case 161:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_original_transaction_is_not_pre_authorization);
                break;
            case 229:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_partial_void_not_allowed);
                break;
            case 89:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_customer_not_found);
                break;
            case 34:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_customer_data);
                break;
            case 98:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_repeated_transactions);
                break;
            // Codes 97 and 100 share the blacklist message.
            case 97:
            case 100:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_not_allowed_blacklist);
                break;
            case 107:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_customer_multi_channel);
                break;
            case 104:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_unable_get_spc_data);
                break;
            case 105:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_spc_operation);
                break;
            case 37:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_original_transaction_not_found);
                break;
            case 166:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_manual_entry_fallback_not_allowed);
                break;
            case 163:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_invalid_merchant_registration_data);
                break;
            case 164:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_tid_not_found_for_merchant);
                break;
            case 169:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_card_not_allowed_for_withdraw_operations);
                break;
            case 150:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_withdraw_receipt_phone_number_required);
                break;
            case 217:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_encryption_error);
                break;
            case 195:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_system_maintenance);
                break;
            // Codes 196 and 197 both return the reset-terminal message.
            case 196:
            case 197:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_reset_terminal);
                break;
            case 167:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_magstripe_fallback_not_allowed);
                break;
            case 214:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_expired_pre_authorization);
                break;
            // Codes 222 and 218 are the only ones mapped to the pix-prefixed resources, one for
            // the QR code inquiry and one for undoing a transaction.
            case 222:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_pix_inquiry_qrcode_error);
                break;
            case 218:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_pix_transaction_undo);
                break;
            case 224:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_contactless_transaction_amount_need_password);
                break;
            case 178:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_merchant_data_invalid_for_transaction);
                break;
            case 215:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_merchant_parameters_not_found);
                break;
            case 237:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_redo_not_allowed);
                break;
            case 236:
                hostMessage = context.getString(R.string.ralvelio_a920_sdk_host_error_internal_timeout);
                break;
        }
        // Every path assigns hostMessage from getString, either the default before the switch or
        // the matched case. The returned value is therefore always one of the resource strings.
        return hostMessage;
    }
}
