/*
 * Creates the database through DbHelper under Robolectric, then checks its schema and the helpers
 * that read and write it. The tests cover the table count, a round trip of session and
 * last-transaction rows, and the lookups on BIN ranges, product parameters and EMV tag lists. Each
 * read goes through a fresh helper instance, so every assertion reflects what was stored in the
 * database and not the objects that were inserted.
 */
package br.com.ralvelio.a900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.enums.AidTagsType;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.EmvTagsEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.DbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EmvTagsDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.ProductParametersDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The tables DbHelper creates, as the *DbHelper classes write and query them. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTablesTest {

    /**
     * Every helper in these tests is built on this one application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createsTheTwelveTables() {
        SQLiteDatabase database = new DbHelper(context).getReadableDatabase();
        // Only names beginning with tb_ are counted, which leaves out tables the platform adds
        // itself, such as android_metadata.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tb_%'", null);
        // Adding or dropping a table in DbHelper changes this count, and the test has to follow.
        assertEquals(12, cursor.getCount());
        cursor.close();
        database.close();
    }

    @Test
    public void rowsComeBackAsWritten() throws Exception {
        SessionEntity session = new SessionEntity();
        session.setId(1);
        session.setMerchantId(1001);
        session.setMerchantName("MERCADO");
        session.setAcquirerMasterKeyIndex(21);
        session.setEmvTagsById(true);
        session.setCurrencyCode("986");
        // The insert goes through one helper and the select through another instance, so the
        // values must come from the database, not from helper state.
        new SessionDbHelper(context).insert(session);
        SessionEntity stored = new SessionDbHelper(context).selectSession();
        assertEquals(1001, stored.getMerchantId());
        assertEquals(21, stored.getAcquirerMasterKeyIndex());
        assertTrue(stored.isEmvTagsById());
        assertEquals("986", stored.getCurrencyCode());

        LastTransactionEntity last = new LastTransactionEntity();
        last.setId(1);
        // 123456789012 is beyond the int range, so the column must keep the full long value.
        last.setNsuRalvelio(123456789012L);
        last.setAmount(1999);
        last.setBrand(Brand.fromValue(1));
        // The status enum is stored and must come back as the same constant.
        last.setStatus(TransactionStatusInquiryResponse.PENDING);
        last.setBillPaymentEffectiveDate(20240131L);
        new LastTransactionDbHelper(context).insert(last);
        LastTransactionEntity lastStored = new LastTransactionDbHelper(context).selectLastTransaction();
        assertEquals(123456789012L, lastStored.getNsuRalvelio());
        assertEquals(1999, lastStored.getAmount());
        assertEquals(TransactionStatusInquiryResponse.PENDING, lastStored.getStatus());
        assertEquals(20240131L, lastStored.getBillPaymentEffectiveDate());
    }

    @Test
    public void queriesSelectByTheirKeys() throws Exception {
        // bin ranges compare as numbers, the highest brand wins
        BinProductDbHelper binProducts = new BinProductDbHelper(context);
        // The ranges overlap: 450000–459999 lies inside 400000–499999, so BIN 455000 matches both
        // and brand 2, the higher one, must win; 410000 matches only the first range and gets
        // brand 1.
        binProducts.insert(binRange(400000, 499999, 1));
        binProducts.insert(binRange(450000, 459999, 2));
        // Compared as text, "1000000000" sorts before "900000000", so the lookup of 1000000000
        // finds brand 3 only when the bounds are compared as numbers.
        binProducts.insert(binRange(900000000, 1100000000, 3));
        assertEquals(2, binProducts.selectByBin(455000).getBrand());
        assertEquals(1, binProducts.selectByBin(410000).getBrand());
        assertEquals(3, binProducts.selectByBin(1000000000).getBrand());
        // 500000 lies past every range, and the lookup returns null rather than an empty entity.
        assertNull(binProducts.selectByBin(500000));

        ProductParametersDbHelper productParameters = new ProductParametersDbHelper(context);
        productParameters.insert(product((short) 0, true));
        productParameters.insert(product((short) 7, false));
        // Code 9 was never inserted, so the list query returns only the row for 7 and passes over
        // the unknown code without error.
        List<ProductParametersEntity> selected = productParameters.selectByCodeList(Arrays.asList((short) 7, (short) 9));
        assertEquals(1, selected.size());
        assertEquals(7, selected.get(0).getProductCode());
        assertTrue(productParameters.selectByCode((short) 0).isContactlessAllowed());

        EmvTagsDbHelper emvTags = new EmvTagsDbHelper(context);
        emvTags.insert(tags(3, AidTagsType.REQUIRED_FIRST_GENERATE, "9F26"));
        emvTags.insert(tags(3, AidTagsType.OPTIONAL_FIRST_GENERATE, "9F33"));
        // The lookup key is AID index, acquirer (21, set by tags()) and tag type; both rows share
        // AID 3 and differ only by type, so the type alone picks the 9F33 row.
        assertEquals("9F33", emvTags.selectByAidIndexAndType(3, 21, AidTagsType.OPTIONAL_FIRST_GENERATE.getValue()).getTags());
        assertNull(emvTags.selectByAidIndexAndType(4, 21, AidTagsType.REQUIRED_FIRST_GENERATE.getValue()));
        // After deleteAll, even the key that matched before returns null.
        emvTags.deleteAll();
        assertNull(emvTags.selectByAidIndexAndType(3, 21, AidTagsType.REQUIRED_FIRST_GENERATE.getValue()));
    }

    /**
     * Builds a BIN range row with only its bounds and brand set.
     */
    private static BinProductEntity binRange(long start, long end, int brand) {
        BinProductEntity entity = new BinProductEntity();
        entity.setBinRangeStart(start);
        entity.setBinRangeEnd(end);
        entity.setBrand(brand);
        return entity;
    }

    private static ProductParametersEntity product(short code, boolean contactless) {
        ProductParametersEntity entity = new ProductParametersEntity();
        entity.setProductCode(code);
        entity.setContactlessAllowed(contactless);
        return entity;
    }

    /**
     * Every tag row gets acquirer 21, the acquirer passed to each lookup above.
     */
    private static EmvTagsEntity tags(int aidIndex, AidTagsType type, String tags) {
        EmvTagsEntity entity = new EmvTagsEntity();
        entity.setAidIndex(aidIndex);
        entity.setAcquirerId(21);
        entity.setTagsType(type.getValue());
        entity.setTags(tags);
        return entity;
    }
}
