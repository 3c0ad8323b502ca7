/*
 * Stores one transaction record in the tb_last_transaction table and maps every field of
 * LastTransactionEntity to a column and back. The SQLite database comes from DbHelper. insert and
 * update build the same ContentValues set, storing enums as their int value and booleans as 1 or
 * 0. selectLastTransaction reverses that mapping, but only for the row whose _id is 1. deleteAll
 * empties the table, after which selectLastTransaction returns null until a row with _id 1 is
 * inserted again. Each method opens its own connection, runs one statement and closes it, so no
 * connection stays open between calls.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class LastTransactionDbHelper {

    //region Fields
    private Context context;
    /**
     * Source of every connection: each public method asks it for a writable or readable database
     * and closes that handle before returning.
     */
    private DbHelper helper;
    /**
     * Holds only the connection of the call in progress; each method reassigns it at the start and
     * closes it before returning, so it is not meant to be used between calls.
     */
    private SQLiteDatabase database;
    /**
     * Fully qualified class name passed into the localized error messages, so a failure report
     * names the entity type the operation was working on.
     */
    private static final String ENTITY_NAME = LastTransactionEntity.class.getName();
    //endregion

    //region Constructors

    public LastTransactionDbHelper(Context context) {
        // Kept for resource lookups, since every exception message below is built with
        // context.getString and ENTITY_NAME as its format argument.
        this.context = context;
        this.helper = new DbHelper(this.context);
    }

    //endregion

    //region Public Methods

    public void deleteAll() {
        this.database = this.helper.getWritableDatabase();
        // Removes every row, including the one with _id 1 that selectLastTransaction reads, so
        // that method returns null after this call until a new row with _id 1 is inserted.
        this.database.execSQL("DELETE FROM tb_last_transaction");
        this.database.close();
    }

    /**
     * Adds a new row built from every entity field. A null entity is rejected with
     * ValidationException before the database is opened, and a failed insert surfaces as
     * DatabaseException after the connection is closed.
     */
    public void insert(LastTransactionEntity entity) throws Exception {
        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }

        ContentValues values = new ContentValues();

        // _id comes from the entity instead of being generated, so the caller decides which row
        // this becomes; only id 1 is later found by selectLastTransaction.
        values.put("_id", entity.getId());
        values.put("nsu_ralvelio", entity.getNsuRalvelio());
        values.put("terminal_timestamp", entity.getTerminalTimestamp());
        values.put("host_timestamp", entity.getHostTimestamp());
        values.put("host_cancellation_timestamp", entity.getHostTimestampCancellation());
        values.put("amount", entity.getAmount());
        values.put("amount_cancellation", entity.getAmountCancellation());
        values.put("nsu_terminal", entity.getNsuTerminal());
        values.put("nsu_cancellation_terminal", entity.getNsuTerminalCancellation());
        values.put("nsu_host", entity.getNsuHost());
        values.put("nsu_cancellation_host", entity.getNsuHostCancellation());
        values.put("nsu_acquirer", entity.getNsuAcquirer());
        values.put("nsu_cancellation_acquirer", entity.getNsuAcquirerCancellation());
        values.put("authorization_code", entity.getAuthorizationCode());
        values.put("authorization_code_cancellation", entity.getAuthorizationCodeCancellation());
        values.put("card_number", entity.getCardNumber());
        values.put("card_name", entity.getCardName());
        values.put("aid", entity.getAid());
        values.put("application_name", entity.getApplicationName());
        values.put("extra_data", entity.getExtraData());
        values.put("total_installments", entity.getTotalInstallments());
        // Enum columns are written only when the enum is set, as the enum's int value, which
        // selectLastTransaction turns back with fromValue; a null enum leaves the column out, so
        // the new row gets whatever the table defines for it.
        if (entity.getPaymentMethod() != null) {
            values.put("payment_method", entity.getPaymentMethod().value);
        }
        if (entity.getBrand() != null) {
            values.put("brand", entity.getBrand().value);
        }
        if (entity.getStatus() != null) {
            values.put("status", entity.getStatus().value);
        }
        if (entity.getCaptureType() != null) {
            values.put("capture_type", entity.getCaptureType().value);
        }
        if (entity.getPinValidationType() != null) {
            values.put("pin_validation_type", entity.getPinValidationType().value);
        }
        // Booleans become 1 or 0 because SQLite has no boolean type; on reading, only a stored 1
        // counts as true.
        values.put("captured_transaction", entity.isCapturedTransaction() ? 1 : 0);
        values.put("transaction_with_chip", entity.isTransactionWithChip() ? 1 : 0);
        values.put("transaction_with_signature", entity.isTransactionWithSignature() ? 1 : 0);
        values.put("pin_captured", entity.isPinCaptured() ? 1 : 0);
        values.put("arqc", entity.getArqc());
        values.put("pre_auth_expiration_date", entity.getPreAuthorizationExpirationDate());
        values.put("auth_code_pre_auth_confirmation", entity.getAuthCodePreAuthorizationConfirmation());
        values.put("nsu_pre_auth_confirmation_acquirer", entity.getNsuPreAuthorizationConfirmationAcquirer());
        values.put("original_amount", entity.getOriginalAmount());
        values.put("pre_auth_confirmation_timestamp", entity.getPreAuthorizationConfirmationTimestamp());
        values.put("merchant_receipt", entity.getMerchantReceipt());
        values.put("customer_receipt", entity.getCustomerReceipt());
        values.put("nsu_qrcode", entity.getNsuQrcode());
        values.put("bill_payment_payment_nsu", entity.getBillPaymentPaymentNSU());
        values.put("bill_payment_typeable_line", entity.getBillPaymentTypeableLine());
        values.put("bill_payment_authentication", entity.getBillPaymentAuthentication());
        values.put("bill_payment_effective_date", entity.getBillPaymentEffectiveDate());
        values.put("bill_payment_receipt_access_url", entity.getBillPaymentReceiptAccessUrl());
        values.put("bill_payment_receipt_access_protocol", entity.getBillPaymentReceiptAccessProtocol());

        // The connection is closed right after the insert and before the result is checked, so the
        // error path below needs no cleanup.
        this.database = this.helper.getWritableDatabase();
        long insertId = this.database.insert("tb_last_transaction", null, values);
        this.database.close();

        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so this check
        // turns that result into a DatabaseException carrying the entity name.
        if (insertId == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
        }
    }

    /**
     * Rebuilds a LastTransactionEntity from the row whose _id is 1, or returns null when no such
     * row exists, for example right after deleteAll. Rows with any other _id are never returned by
     * this method.
     */
    public LastTransactionEntity selectLastTransaction() {
        // Lists every column the mapping below reads; a name missing here would make
        // getColumnIndexOrThrow throw IllegalArgumentException for that column.
        String[] selectedColumns = new String[]{
                "_id",
                "nsu_ralvelio",
                "terminal_timestamp",
                "host_timestamp",
                "host_cancellation_timestamp",
                "amount",
                "amount_cancellation",
                "nsu_terminal",
                "nsu_cancellation_terminal",
                "nsu_host",
                "nsu_cancellation_host",
                "nsu_acquirer",
                "nsu_cancellation_acquirer",
                "authorization_code",
                "authorization_code_cancellation",
                "card_number",
                "card_name",
                "aid",
                "application_name",
                "extra_data",
                "total_installments",
                "payment_method",
                "brand",
                "status",
                "capture_type",
                "pin_validation_type",
                "captured_transaction",
                "transaction_with_chip",
                "transaction_with_signature",
                "pin_captured",
                "arqc",
                "pre_auth_expiration_date",
                "auth_code_pre_auth_confirmation",
                "nsu_pre_auth_confirmation_acquirer",
                "original_amount",
                "pre_auth_confirmation_timestamp",
                "merchant_receipt",
                "customer_receipt",
                "nsu_qrcode",
                "bill_payment_payment_nsu",
                "bill_payment_typeable_line",
                "bill_payment_authentication",
                "bill_payment_effective_date",
                "bill_payment_receipt_access_url",
                "bill_payment_receipt_access_protocol"
        };

        // Stays null unless a matching row is found, which is the empty result the caller
        // receives.
        LastTransactionEntity entity = null;
        String whereClause = "_id = ?";
        // The lookup is fixed to _id 1, so the table is read as a single-record store however many
        // rows it holds.
        String[] whereArgs = new String[]{"1"};

        this.database = this.helper.getReadableDatabase();
        Cursor cursor = this.database.query("tb_last_transaction", selectedColumns, whereClause, whereArgs, null, null, null, null);

        // A count above zero means at least one row has _id 1, and moveToFirst then positions the
        // cursor on the first of them before any column is read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            entity = new LastTransactionEntity();
            // Each numeric column is read with getInt or getLong to match what its setter takes,
            // e.g. amount with getLong and nsu_terminal with getInt.
            entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            entity.setNsuRalvelio(cursor.getLong(cursor.getColumnIndexOrThrow("nsu_ralvelio")));
            entity.setTerminalTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("terminal_timestamp")));
            entity.setHostTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("host_timestamp")));
            entity.setHostTimestampCancellation(cursor.getLong(cursor.getColumnIndexOrThrow("host_cancellation_timestamp")));
            entity.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("amount")));
            entity.setAmountCancellation(cursor.getLong(cursor.getColumnIndexOrThrow("amount_cancellation")));
            entity.setNsuTerminal(cursor.getInt(cursor.getColumnIndexOrThrow("nsu_terminal")));
            entity.setNsuTerminalCancellation(cursor.getInt(cursor.getColumnIndexOrThrow("nsu_cancellation_terminal")));
            entity.setNsuHost(cursor.getInt(cursor.getColumnIndexOrThrow("nsu_host")));
            entity.setNsuHostCancellation(cursor.getInt(cursor.getColumnIndexOrThrow("nsu_cancellation_host")));
            // Acquirer NSUs are read as text, unlike the terminal and host NSUs above, which are
            // read as ints.
            entity.setNsuAcquirer(cursor.getString(cursor.getColumnIndexOrThrow("nsu_acquirer")));
            entity.setNsuAcquirerCancellation(cursor.getString(cursor.getColumnIndexOrThrow("nsu_cancellation_acquirer")));
            entity.setAuthorizationCode(cursor.getString(cursor.getColumnIndexOrThrow("authorization_code")));
            entity.setAuthorizationCodeCancellation(cursor.getString(cursor.getColumnIndexOrThrow("authorization_code_cancellation")));
            entity.setCardNumber(cursor.getString(cursor.getColumnIndexOrThrow("card_number")));
            entity.setCardName(cursor.getString(cursor.getColumnIndexOrThrow("card_name")));
            entity.setAid(cursor.getString(cursor.getColumnIndexOrThrow("aid")));
            entity.setApplicationName(cursor.getString(cursor.getColumnIndexOrThrow("application_name")));
            entity.setExtraData(cursor.getString(cursor.getColumnIndexOrThrow("extra_data")));
            entity.setTotalInstallments(cursor.getInt(cursor.getColumnIndexOrThrow("total_installments")));
            // Enum columns hold the int value written by insert or update and are turned back into
            // constants by each enum's fromValue.
            entity.setPaymentMethod(PaymentMethod.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("payment_method"))));
            entity.setBrand(Brand.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("brand"))));
            entity.setStatus(TransactionStatusInquiryResponse.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("status"))));
            entity.setCaptureType(CaptureType.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("capture_type"))));
            entity.setPinValidationType(PinValidationType.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("pin_validation_type"))));
            // Only a stored 1 reads as true; 0 or any other number reads as false.
            entity.setCapturedTransaction(cursor.getInt(cursor.getColumnIndexOrThrow("captured_transaction")) == 1);
            entity.setTransactionWithChip(cursor.getInt(cursor.getColumnIndexOrThrow("transaction_with_chip")) == 1);
            entity.setTransactionWithSignature(cursor.getInt(cursor.getColumnIndexOrThrow("transaction_with_signature")) == 1);
            entity.setPinCaptured(cursor.getInt(cursor.getColumnIndexOrThrow("pin_captured")) == 1);
            entity.setArqc(cursor.getString(cursor.getColumnIndexOrThrow("arqc")));
            entity.setPreAuthorizationExpirationDate(cursor.getString(cursor.getColumnIndexOrThrow("pre_auth_expiration_date")));
            entity.setAuthCodePreAuthorizationConfirmation(cursor.getString(cursor.getColumnIndexOrThrow("auth_code_pre_auth_confirmation")));
            entity.setNsuPreAuthorizationConfirmationAcquirer(cursor.getString(cursor.getColumnIndexOrThrow("nsu_pre_auth_confirmation_acquirer")));
            entity.setOriginalAmount(cursor.getLong(cursor.getColumnIndexOrThrow("original_amount")));
            entity.setPreAuthorizationConfirmationTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("pre_auth_confirmation_timestamp")));
            entity.setMerchantReceipt(cursor.getString(cursor.getColumnIndexOrThrow("merchant_receipt")));
            entity.setCustomerReceipt(cursor.getString(cursor.getColumnIndexOrThrow("customer_receipt")));
            entity.setNsuQrcode(cursor.getString(cursor.getColumnIndexOrThrow("nsu_qrcode")));
            entity.setBillPaymentPaymentNSU(cursor.getString(cursor.getColumnIndexOrThrow("bill_payment_payment_nsu")));
            entity.setBillPaymentTypeableLine(cursor.getString(cursor.getColumnIndexOrThrow("bill_payment_typeable_line")));
            entity.setBillPaymentAuthentication(cursor.getString(cursor.getColumnIndexOrThrow("bill_payment_authentication")));
            // This column is read as text and then parsed, so the stored value must be a decimal
            // long: a stored 42 becomes 42L, while a null or non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            entity.setBillPaymentEffectiveDate(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("bill_payment_effective_date"))));
            entity.setBillPaymentReceiptAccessUrl(cursor.getString(cursor.getColumnIndexOrThrow("bill_payment_receipt_access_url")));
            entity.setBillPaymentReceiptAccessProtocol(cursor.getString(cursor.getColumnIndexOrThrow("bill_payment_receipt_access_protocol")));
            cursor.close();
        }

        // The connection is closed on both paths, whether or not a row was found.
        this.database.close();

        return entity;
    }

    /**
     * Overwrites the row whose _id equals entity.getId() with every field of the entity. A null
     * entity is rejected with ValidationException before the database is opened.
     */
    public void update(LastTransactionEntity entity) throws Exception {
        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
        }

        ContentValues values = new ContentValues();
        // _id is written too, but it equals the WHERE argument below, so the matched row keeps its
        // key.
        values.put("_id", entity.getId());
        values.put("nsu_ralvelio", entity.getNsuRalvelio());
        values.put("terminal_timestamp", entity.getTerminalTimestamp());
        values.put("host_timestamp", entity.getHostTimestamp());
        values.put("host_cancellation_timestamp", entity.getHostTimestampCancellation());
        values.put("amount", entity.getAmount());
        values.put("amount_cancellation", entity.getAmountCancellation());
        values.put("nsu_terminal", entity.getNsuTerminal());
        values.put("nsu_cancellation_terminal", entity.getNsuTerminalCancellation());
        values.put("nsu_host", entity.getNsuHost());
        values.put("nsu_cancellation_host", entity.getNsuHostCancellation());
        values.put("nsu_acquirer", entity.getNsuAcquirer());
        values.put("nsu_cancellation_acquirer", entity.getNsuAcquirerCancellation());
        values.put("authorization_code", entity.getAuthorizationCode());
        values.put("authorization_code_cancellation", entity.getAuthorizationCodeCancellation());
        values.put("card_number", entity.getCardNumber());
        values.put("card_name", entity.getCardName());
        values.put("aid", entity.getAid());
        values.put("application_name", entity.getApplicationName());
        values.put("extra_data", entity.getExtraData());
        values.put("total_installments", entity.getTotalInstallments());
        // A null enum is left out of the values, so that column keeps its previously stored value
        // instead of being cleared; for example, updating with a null brand keeps the brand saved
        // before.
        if (entity.getPaymentMethod() != null) {
            values.put("payment_method", entity.getPaymentMethod().value);
        }
        if (entity.getBrand() != null) {
            values.put("brand", entity.getBrand().value);
        }
        if (entity.getStatus() != null) {
            values.put("status", entity.getStatus().value);
        }
        if (entity.getCaptureType() != null) {
            values.put("capture_type", entity.getCaptureType().value);
        }
        if (entity.getPinValidationType() != null) {
            values.put("pin_validation_type", entity.getPinValidationType().value);
        }
        values.put("captured_transaction", entity.isCapturedTransaction() ? 1 : 0);
        values.put("transaction_with_chip", entity.isTransactionWithChip() ? 1 : 0);
        values.put("transaction_with_signature", entity.isTransactionWithSignature() ? 1 : 0);
        values.put("pin_captured", entity.isPinCaptured() ? 1 : 0);
        values.put("arqc", entity.getArqc());
        values.put("pre_auth_expiration_date", entity.getPreAuthorizationExpirationDate());
        values.put("auth_code_pre_auth_confirmation", entity.getAuthCodePreAuthorizationConfirmation());
        values.put("nsu_pre_auth_confirmation_acquirer", entity.getNsuPreAuthorizationConfirmationAcquirer());
        values.put("original_amount", entity.getOriginalAmount());
        values.put("pre_auth_confirmation_timestamp", entity.getPreAuthorizationConfirmationTimestamp());
        values.put("merchant_receipt", entity.getMerchantReceipt());
        values.put("customer_receipt", entity.getCustomerReceipt());
        values.put("nsu_qrcode", entity.getNsuQrcode());
        values.put("bill_payment_payment_nsu", entity.getBillPaymentPaymentNSU());
        values.put("bill_payment_typeable_line", entity.getBillPaymentTypeableLine());
        values.put("bill_payment_authentication", entity.getBillPaymentAuthentication());
        values.put("bill_payment_effective_date", entity.getBillPaymentEffectiveDate());
        values.put("bill_payment_receipt_access_url", entity.getBillPaymentReceiptAccessUrl());
        values.put("bill_payment_receipt_access_protocol", entity.getBillPaymentReceiptAccessProtocol());

        // The row is matched by the entity's own id, e.g. id 1 gives whereArgs {"1"}.
        // SQLiteDatabase.update returns how many rows changed, so an id with no stored row changes
        // nothing and raises no exception.
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(entity.getId())};

        this.database = this.helper.getWritableDatabase();
        long result = this.database.update("tb_last_transaction", values, whereClause, whereArgs);
        this.database.close();

        // Only a result of -1 is turned into a DatabaseException with the entity name.
        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
        }
    }
    //endregion
}
