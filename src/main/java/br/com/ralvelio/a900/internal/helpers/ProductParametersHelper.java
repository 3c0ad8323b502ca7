/*
 * Decodes a packed byte array of product parameters into a list of ProductParametersEntity
 * objects, one per 18-byte record, with the records read back to back. Each record holds a
 * little-endian 2-byte product code, a 1-byte product type, an 8-byte little-endian feature
 * bitmask, three skipped bytes and a 4-byte little-endian amount. The bitmask is then turned into
 * boolean flags on the entity. A single running offset walks the whole array, so a trailing
 * partial record ends the pass with an ArrayIndexOutOfBoundsException rather than being skipped.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class ProductParametersHelper {

    /**
     * A null array yields null. An array whose length is a multiple of 18 yields length/18
     * entities in input order; for example, 36 bytes give two.
     */
    public static List<ProductParametersEntity> readList(final byte[] parameterContent) {

        if (parameterContent == null) {
            return null;
        }

        List <ProductParametersEntity> productParametersEntityList = new ArrayList<>();
        int index = 0;

        // The do-while runs its body before it checks the length, so an empty array fails at the
        // first read instead of returning an empty list.
        do {
            // Each field is copied into a fresh buffer set to little-endian, so the bytes {0x34,
            // 0x12} give product code 0x1234.
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // put bytes into the ByteBuffer
            for (int i = index; i < (index + 2); i++) {
                byteBuffer.put(parameterContent[i]);
            }
            //get short value back from buffer
            short productCode = byteBuffer.getShort(0);

            index += 2;

            // The type byte goes through ConversionHelper.byteToInt and is later narrowed to short
            // for the entity.
            int tipoProduto = ConversionHelper.byteToInt(parameterContent[index]);
            index++;


            byteBuffer = ByteBuffer.allocate(8);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // put bytes into the ByteBuffer
            for (int i = index; i < (index + 8); i++) {
                byteBuffer.put(parameterContent[i]);
            }
            //get long value back from buffer
            long featuresLongValue = byteBuffer.getLong(0);

            index += 8;

            //reservado ---> 1 byte
            index++;

            //reservado ---> 1 byte
            index++;

            //reservado ---> 1 byte
            index++;

            // The amount sits at record bytes 14 to 17, after the three reserved bytes at 11 to
            // 13, which are skipped unread. getInt reads it as signed, so a raw value above
            // 0x7FFFFFFF arrives negative even after widening to long.
            byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // put bytes into the ByteBuffer
            for (int i = index; i < (index + 4); i++) {
                byteBuffer.put(parameterContent[i]);
            }
            //get int value back from buffer
            long contactlessMaximumAmountWithoutPassword = byteBuffer.getInt(0);

            index = index + 4;

            ProductParametersEntity productParametersEntity = new ProductParametersEntity();
            productParametersEntity.setProductCode(productCode);
            productParametersEntity.setProductType((short) tipoProduto);

            productParametersEntity.setContactlessMaximumAmountWithoutPassword(contactlessMaximumAmountWithoutPassword);

            // BitSet.valueOf on a one-element long array maps bit n to the n-th least significant
            // bit of the mask, so a mask of 0x5 sets only the flags for bits 0 and 2. Bit 1 and
            // bits 19 to 63 are never read.
            BitSet bitSetFeatures = BitSet.valueOf(new long[]{featuresLongValue});

            productParametersEntity.setNonexistentOrUnreadableCVVAllowed(bitSetFeatures.get(0));

            //bit 1 Reservado

            productParametersEntity.setEmvChipAndMagneticStripeRequestCVV(bitSetFeatures.get(2));

            productParametersEntity.setManualEntryRequestsCVV(bitSetFeatures.get(3));

            productParametersEntity.setManualFallbackAllowed(bitSetFeatures.get(4));

            productParametersEntity.setMagneticFallbackAllowed(bitSetFeatures.get(5));

            productParametersEntity.setEmvChipAllowed(bitSetFeatures.get(6));

            productParametersEntity.setManualEntryAllowed(bitSetFeatures.get(7));

            productParametersEntity.setMagneticStripeAllowed(bitSetFeatures.get(8));

            productParametersEntity.setMagneticStripeAllowedForEmvChipCard(bitSetFeatures.get(9));

            productParametersEntity.setManualEntryRequestsCardExpiration(bitSetFeatures.get(10));

            productParametersEntity.setCardRequestsPin(bitSetFeatures.get(11));

            productParametersEntity.setTransactionInOneInstallmentAllowed(bitSetFeatures.get(12));

            productParametersEntity.setTransactionInInstallmentsWithoutInterestAllowed(bitSetFeatures.get(13));

            productParametersEntity.setTransactionInInstallmentsWithInterestAllowed(bitSetFeatures.get(14));

            productParametersEntity.setCartaoValorMode(bitSetFeatures.get(15));

            productParametersEntity.setShouldUseRalvelioReceipt((bitSetFeatures.get(16)));

            productParametersEntity.setContactlessAllowed(bitSetFeatures.get(17));

            productParametersEntity.setShouldUseContactlessWithoutPassword(bitSetFeatures.get(18));

            productParametersEntityList.add(productParametersEntity);

        } while (index < parameterContent.length);

        return productParametersEntityList;
    }
}
