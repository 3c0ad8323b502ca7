/*
 * Creates the SDK's SQLite database through SQLiteOpenHelper. The constructor only records the
 * file name and schema version. The first call that opens the database on a device without the
 * file runs onCreate, which executes every statement of CREATE_STATEMENTS in array order. The
 * tables hold the merchant session, terminal tables, last transaction, product parameters, BIN
 * products, encryption keys, extra data, NSU values, AID complements, BIN general and card-group
 * tables, and EMV tags. The column sets of the session, terminal table, product parameter and
 * extra data tables match the fields of the entity classes one to one.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.ralvelio.a900.internal.dataaccess.entities.AidTableComplementEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinGeneralTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.CardGroupTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.EmvTagsEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.EncryptionKeysEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.NsuTransactionEntity;

/**
 * The SDK database: the tables read and written by the *DbHelper classes of this package
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * File name inside the app's databases directory. Changing it makes the helper create a new,
	 * empty database next to the old file, which is left as it was.
	 */
	private static final String DATABASE_NAME = "ralvelio_a900.db";
	/**
	 * SQLiteOpenHelper stores this as the file's user version and compares it on open. A higher
	 * value calls onUpgrade, and a lower one calls onDowngrade, whose default implementation
	 * throws, so this number must never go down.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Statements run top to bottom, so each CREATE INDEX comes after the table it indexes, and
	 * moving one above its table makes onCreate fail. Booleans are INTEGER columns since SQLite
	 * has no boolean type, and INTEGER holds up to 64 bits, enough for Java longs such as amounts
	 * and timestamps. Tables declared without INTEGER PRIMARY KEY, such as tb_product_parameters
	 * and the AID complement table, still get SQLite's hidden rowid, and nothing in their
	 * definitions prevents duplicate rows. Each composite index serves queries that filter on its
	 * leading columns, for example on the BIN range start, then the end.
	 */
	private static final String[] CREATE_STATEMENTS = {
		"CREATE TABLE tb_merchant_session (_id INTEGER PRIMARY KEY, merchant_id INTEGER, merchant_name TEXT, "
				+ "channel_id INTEGER, channel_name TEXT, cpf_cnpj TEXT, address TEXT, city TEXT, acquirer_id INTEGER, "
				+ "acquirer_master_key_index INTEGER, acquirer_merchant_id TEXT, acquirer_terminal_id TEXT, "
				+ "validate_cancellation_password INTEGER, merchant_category_code TEXT, country_initials TEXT, "
				+ "currency_code TEXT, emv_tags_by_id INTEGER)",

		"CREATE TABLE tb_terminal_table (_id INTEGER PRIMARY KEY, acquirer_id INTEGER, table_index INTEGER, "
				+ "version TEXT, content TEXT)",

		"CREATE TABLE " + LastTransactionEntity.TABLE_NAME + " ("
				+ LastTransactionEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_RALVELIO + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_TERMINAL_TIMESTAMP + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_HOST_TIMESTAMP + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_HOST_CANCELLATION_TIMESTAMP + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_AMOUNT + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_AMOUNT_CANCELLATION + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_ORIGINAL_AMOUNT + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_PRE_AUTH_CONFIRMATION_TIMESTAMP + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_TERMINAL + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_CANCELLATION_TERMINAL + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_HOST + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_CANCELLATION_HOST + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_TOTAL_INSTALLMENTS + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_PAYMENT_METHOD + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_BRAND + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_STATUS + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_CAPTURE_TYPE + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_PIN_VALIDATION_TYPE + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_CAPTURED_TRANSACTION + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_TRANSACTION_WITH_CHIP + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_TRANSACTION_WITH_SIGNATURE + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_PIN_CAPTURED + " INTEGER, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_ACQUIRER + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_CANCELLATION_ACQUIRER + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_AUTHORIZATION_CODE + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_AUTHORIZATION_CODE_CANCELLATION + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_CARD_NUMBER + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_CARD_NAME + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_AID + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_APPLICATION_NAME + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_EXTRA_DATA + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_ARQC + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_PRE_AUTH_EXPIRATION_DATE + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_AUTH_CODE_PRE_AUTH_CONFIRMATION + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_PRE_AUTH_CONFIRMATION_ACQUIRER + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_MERCHANT_RECEIPT + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_CUSTOMER_RECEIPT + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_NSU_QRCODE + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_BILL_PAYMENT_PAYMENT_NSU + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_BILL_PAYMENT_TYPEABLE_LINE + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_BILL_PAYMENT_AUTHENTICATION + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_BILL_PAYMENT_EFFECTIVE_DATE + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_BILL_PAYMENT_RECEIPT_ACCESS_URL + " TEXT, "
				+ LastTransactionEntity.COLUMN_NAME_BILL_PAYMENT_RECEIPT_ACCESS_PROTOCOL + " TEXT)",

		"CREATE TABLE tb_product_parameters (product_code INTEGER, product_type INTEGER, emv_chip_allowed INTEGER, "
				+ "magnetic_stripe_allowed INTEGER, manual_entry_allowed INTEGER, magnetic_stripe_allowed_for_emv_chip_card INTEGER, "
				+ "magnetic_fallback_allowed INTEGER, manual_fallback_allowed INTEGER, manual_entry_requests_card_expiration INTEGER, "
				+ "manual_entry_requests_cvv INTEGER, emv_chip_magnetic_stripe_request_cvv INTEGER, "
				+ "nonexistent_unreadable_cvv_allowed INTEGER, card_requests_pin INTEGER, trans_in_one_inst_allowed INTEGER, "
				+ "trans_in_inst_without_interest_allowed INTEGER, trans_in_inst_with_interest_allowed INTEGER, "
				+ "cartao_valor_mode INTEGER, should_use_ralvelio_receipt INTEGER, should_use_contactless_without_password INTEGER, "
				+ "contactless_allowed INTEGER, contactless_maximum_amount_without_password INTEGER)",

		"CREATE TABLE " + BinProductEntity.TABLE_NAME + " ("
				+ BinProductEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ BinProductEntity.COLUMN_NAME_BIN_RANGE_START + " INTEGER, "
				+ BinProductEntity.COLUMN_NAME_BIN_RANGE_END + " INTEGER, "
				+ BinProductEntity.COLUMN_NAME_BRAND + " INTEGER, "
				+ BinProductEntity.COLUMN_NAME_PRODUCT_LIST + " TEXT)",
		"CREATE INDEX " + BinProductEntity.INDEX_NAME_INDEX_1 + " ON " + BinProductEntity.TABLE_NAME + " ("
				+ BinProductEntity.COLUMN_NAME_BIN_RANGE_START + ", " + BinProductEntity.COLUMN_NAME_BIN_RANGE_END + ")",

		"CREATE TABLE " + EncryptionKeysEntity.TABLE_NAME + " ("
				+ EncryptionKeysEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ EncryptionKeysEntity.COLUMN_NAME_INDEX + " INTEGER, "
				+ EncryptionKeysEntity.COLUMN_NAME_KEY + " TEXT, "
				+ EncryptionKeysEntity.COLUMN_NAME_KEY_TYPE + " INTEGER, "
				+ EncryptionKeysEntity.COLUMN_NAME_SIZE + " INTEGER, "
				+ EncryptionKeysEntity.COLUMN_NAME_ENCRYPTION_TYPE + " INTEGER, "
				+ EncryptionKeysEntity.COLUMN_NAME_ACQUIRER + " INTEGER)",
		"CREATE INDEX " + EncryptionKeysEntity.INDEX_NAME_INDEX_1 + " ON " + EncryptionKeysEntity.TABLE_NAME + " ("
				+ EncryptionKeysEntity.COLUMN_NAME_KEY_TYPE + ", " + EncryptionKeysEntity.COLUMN_NAME_ACQUIRER + ", "
				+ EncryptionKeysEntity.COLUMN_NAME_ENCRYPTION_TYPE + ")",

		"CREATE TABLE tb_extra_data (_id INTEGER PRIMARY KEY, field_type INTEGER, field_size INTEGER, title TEXT, subtitle TEXT)",

		"CREATE TABLE " + NsuTransactionEntity.TABLE_NAME + " ("
				+ NsuTransactionEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ NsuTransactionEntity.COLUMN_NAME_NSU_TRANSACTION + " INTEGER)",

		"CREATE TABLE " + AidTableComplementEntity.TABLE_NAME + " ("
				+ AidTableComplementEntity.COLUMN_NAME_AID_INDEX + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_TARGET_PERCENTAGE + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_MAX_TARGET_PERCENTAGE + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_THRESHOLD_VALUE + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_CONTACTLESS_TERMINAL_CAPABILITIES + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_CONTACTLESS_ADDITIONAL_TERMINAL_CAPABILITIES + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_SUPPORT_CARDHOLDER_DEVICE_VERIFICATION + " TEXT, "
				+ AidTableComplementEntity.COLUMN_NAME_CONTACTLESS_MOBILE_TRANSACTION_LIMIT + " TEXT)",

		"CREATE TABLE " + BinGeneralTableEntity.TABLE_NAME + " ("
				+ BinGeneralTableEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ BinGeneralTableEntity.COLUMN_NAME_BIN + " TEXT, "
				+ BinGeneralTableEntity.COLUMN_NAME_VERSION + " INTEGER, "
				+ BinGeneralTableEntity.COLUMN_NAME_CONTENT + " TEXT)",
		"CREATE INDEX " + BinGeneralTableEntity.INDEX_NAME_INDEX_1 + " ON " + BinGeneralTableEntity.TABLE_NAME + " ("
				+ BinGeneralTableEntity.COLUMN_NAME_BIN + ")",

		"CREATE TABLE " + CardGroupTableEntity.TABLE_NAME + " ("
				+ CardGroupTableEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ CardGroupTableEntity.COLUMN_NAME_CARD_GROUP_IDENTIFIER + " TEXT, "
				+ CardGroupTableEntity.COLUMN_NAME_BIN_GENERAL_TABLE_ID + " INTEGER, "
				+ CardGroupTableEntity.COLUMN_NAME_BIN + " TEXT, "
				+ CardGroupTableEntity.COLUMN_NAME_VERSION + " INTEGER, "
				+ CardGroupTableEntity.COLUMN_NAME_CONTENT + " TEXT)",
		"CREATE INDEX " + CardGroupTableEntity.INDEX_NAME_INDEX_1 + " ON " + CardGroupTableEntity.TABLE_NAME + " ("
				+ CardGroupTableEntity.COLUMN_NAME_BIN + ", " + CardGroupTableEntity.COLUMN_NAME_CARD_GROUP_IDENTIFIER + ")",

		"CREATE TABLE " + EmvTagsEntity.TABLE_NAME + " ("
				+ EmvTagsEntity.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
				+ EmvTagsEntity.COLUMN_NAME_ACQUIRER_ID + " INTEGER, "
				+ EmvTagsEntity.COLUMN_NAME_AID_INDEX + " INTEGER, "
				+ EmvTagsEntity.COLUMN_NAME_TAGS + " TEXT, "
				+ EmvTagsEntity.COLUMN_NAME_TAGS_TYPE + " INTEGER)",
		"CREATE INDEX " + EmvTagsEntity.INDEX_NAME_INDEX_1 + " ON " + EmvTagsEntity.TABLE_NAME + " ("
				+ EmvTagsEntity.COLUMN_NAME_ACQUIRER_ID + ", " + EmvTagsEntity.COLUMN_NAME_AID_INDEX + ", "
				+ EmvTagsEntity.COLUMN_NAME_TAGS_TYPE + ")",
	};

	/**
	 * A null CursorFactory selects the default cursor. No database is opened or created here; that
	 * happens on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DbHelper(Context context) {
		// Passes the fixed name and version to SQLiteOpenHelper, so a DbHelper built with any
		// Context refers to the same database file for the app.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called once, when the database file is first created. SQLiteOpenHelper runs it inside a
	 * transaction and sets the version only after it returns. A failing statement therefore rolls
	 * back every table made before it, and onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// execSQL runs one statement per call, which is why each table and index is a separate
		// array element.
		for (String statement : CREATE_STATEMENTS) {
			// The statements carry no IF NOT EXISTS, so they rely on running only against an empty
			// database, which onCreate provides.
			db.execSQL(statement);
		}
	}

	/**
	 * The body is empty, so a higher DATABASE_VERSION marks the database as upgraded without
	 * adding, dropping or changing any table. New statements in CREATE_STATEMENTS reach only
	 * databases created afterwards.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
