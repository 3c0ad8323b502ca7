/*
 * Holds one product's set of flags about card entry modes, CVV, expiration, PIN and installments,
 * together with a contactless amount limit and two short product ids. It travels between Android
 * components as a Parcelable. writeToParcel flattens every field in one fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * fields match the columns of tb_product_parameters in DbHelper.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductParametersEntity implements Parcelable
{
    /**
     * Parcelable requires this static CREATOR field. Android looks it up by name when unparceling,
     * so renaming or removing it makes reading the object from a Parcel throw
     * BadParcelableException.
     */
    public static final Creator<ProductParametersEntity> CREATOR = new Creator<ProductParametersEntity>()
    {
        @Override
        public ProductParametersEntity createFromParcel(Parcel in)
        {
            // Delegates to the private constructor, which must consume exactly the values that
            // writeToParcel produced.
            return new ProductParametersEntity(in);
        }

        @Override
        public ProductParametersEntity[] newArray(int size)
        {
            // Used when a Parcel holds an array of these objects. The slots start as null and are
            // then filled one by one through createFromParcel.
            return new ProductParametersEntity[size];
        }
    };

    /**
     * Every boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
     * back as true.
     */
    private boolean cardRequestsPin;
    private boolean cartaoValorMode;
    private boolean contactlessAllowed;
    /**
     * The only long field. It goes through writeLong and readLong, so its full 64-bit range
     * round-trips.
     */
    private long contactlessMaximumAmountWithoutPassword;
    private boolean emvChipAllowed;
    private boolean emvChipAndMagneticStripeRequestCVV;
    private boolean magneticFallbackAllowed;
    private boolean magneticStripeAllowed;
    private boolean magneticStripeAllowedForEmvChipCard;
    private boolean manualEntryAllowed;
    private boolean manualEntryRequestsCVV;
    private boolean manualEntryRequestsCardExpiration;
    private boolean manualFallbackAllowed;
    private boolean nonexistentOrUnreadableCVVAllowed;
    /**
     * Both shorts are widened to int when written and cast back on read, so each takes a full int
     * slot in the Parcel.
     */
    private short productCode;
    private short productType;
    private boolean shouldUseContactlessWithoutPassword;
    private boolean shouldUseRalvelioReceipt;
    private boolean transactionInInstallmentsWithInterestAllowed;
    private boolean transactionInInstallmentsWithoutInterestAllowed;
    private boolean transactionInOneInstallmentAllowed;

    /**
     * Public no-argument constructor for building an instance field by field with the setters. The
     * Parcel constructor is private and reached only through CREATOR.
     */
    public ProductParametersEntity()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three flags, the long, ten more flags, the
     * two ints, then five final flags. Parcel values carry no names, so changing the order or a
     * type on one side only shifts every later field and yields wrong values.
     */
    private ProductParametersEntity(Parcel in)
    {
        cardRequestsPin = in.readByte() != 0;
        cartaoValorMode = in.readByte() != 0;
        contactlessAllowed = in.readByte() != 0;
        contactlessMaximumAmountWithoutPassword = in.readLong();
        emvChipAllowed = in.readByte() != 0;
        emvChipAndMagneticStripeRequestCVV = in.readByte() != 0;
        magneticFallbackAllowed = in.readByte() != 0;
        magneticStripeAllowed = in.readByte() != 0;
        magneticStripeAllowedForEmvChipCard = in.readByte() != 0;
        manualEntryAllowed = in.readByte() != 0;
        manualEntryRequestsCVV = in.readByte() != 0;
        manualEntryRequestsCardExpiration = in.readByte() != 0;
        manualFallbackAllowed = in.readByte() != 0;
        nonexistentOrUnreadableCVVAllowed = in.readByte() != 0;
        // The (short) cast keeps the low 16 bits of the int, so any value that started as a short
        // comes back unchanged. For example, productCode 300 is written as int 300 and read back
        // as short 300.
        productCode = (short) in.readInt();
        productType = (short) in.readInt();
        shouldUseContactlessWithoutPassword = in.readByte() != 0;
        shouldUseRalvelioReceipt = in.readByte() != 0;
        transactionInInstallmentsWithInterestAllowed = in.readByte() != 0;
        transactionInInstallmentsWithoutInterestAllowed = in.readByte() != 0;
        transactionInOneInstallmentAllowed = in.readByte() != 0;
    }

    /**
     * No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR flag is reported.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes all 21 fields in the fixed order that the Parcel constructor mirrors. flags is
     * ignored because no nested Parcelable is written. A new field must be written and read at the
     * same position in both methods, or its value is not carried across.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // true becomes 1 and false becomes 0, the one-byte form that the constructor tests with !=
        // 0.
        dest.writeByte((byte) (cardRequestsPin ? 1 : 0));
        dest.writeByte((byte) (cartaoValorMode ? 1 : 0));
        dest.writeByte((byte) (contactlessAllowed ? 1 : 0));
        dest.writeLong(contactlessMaximumAmountWithoutPassword);
        dest.writeByte((byte) (emvChipAllowed ? 1 : 0));
        dest.writeByte((byte) (emvChipAndMagneticStripeRequestCVV ? 1 : 0));
        dest.writeByte((byte) (magneticFallbackAllowed ? 1 : 0));
        dest.writeByte((byte) (magneticStripeAllowed ? 1 : 0));
        dest.writeByte((byte) (magneticStripeAllowedForEmvChipCard ? 1 : 0));
        dest.writeByte((byte) (manualEntryAllowed ? 1 : 0));
        dest.writeByte((byte) (manualEntryRequestsCVV ? 1 : 0));
        dest.writeByte((byte) (manualEntryRequestsCardExpiration ? 1 : 0));
        dest.writeByte((byte) (manualFallbackAllowed ? 1 : 0));
        dest.writeByte((byte) (nonexistentOrUnreadableCVVAllowed ? 1 : 0));
        // Each short is widened to an int here, and the constructor narrows it back with a cast.
        dest.writeInt(productCode);
        dest.writeInt(productType);
        dest.writeByte((byte) (shouldUseContactlessWithoutPassword ? 1 : 0));
        dest.writeByte((byte) (shouldUseRalvelioReceipt ? 1 : 0));
        dest.writeByte((byte) (transactionInInstallmentsWithInterestAllowed ? 1 : 0));
        dest.writeByte((byte) (transactionInInstallmentsWithoutInterestAllowed ? 1 : 0));
        dest.writeByte((byte) (transactionInOneInstallmentAllowed ? 1 : 0));
    }

    public boolean isCardRequestsPin()
    {
        return cardRequestsPin;
    }

    public boolean isCartaoValorMode()
    {
        return cartaoValorMode;
    }

    public boolean isContactlessAllowed()
    {
        return contactlessAllowed;
    }

    public long getContactlessMaximumAmountWithoutPassword()
    {
        return contactlessMaximumAmountWithoutPassword;
    }

    public boolean isEmvChipAllowed()
    {
        return emvChipAllowed;
    }

    public boolean isEmvChipAndMagneticStripeRequestCVV()
    {
        return emvChipAndMagneticStripeRequestCVV;
    }

    public boolean isMagneticFallbackAllowed()
    {
        return magneticFallbackAllowed;
    }

    public boolean isMagneticStripeAllowed()
    {
        return magneticStripeAllowed;
    }

    public boolean isMagneticStripeAllowedForEmvChipCard()
    {
        return magneticStripeAllowedForEmvChipCard;
    }

    public boolean isManualEntryAllowed()
    {
        return manualEntryAllowed;
    }

    public boolean isManualEntryRequestsCVV()
    {
        return manualEntryRequestsCVV;
    }

    public boolean isManualEntryRequestsCardExpiration()
    {
        return manualEntryRequestsCardExpiration;
    }

    public boolean isManualFallbackAllowed()
    {
        return manualFallbackAllowed;
    }

    public boolean isNonexistentOrUnreadableCVVAllowed()
    {
        return nonexistentOrUnreadableCVVAllowed;
    }

    public short getProductCode()
    {
        return productCode;
    }

    public short getProductType()
    {
        return productType;
    }

    public boolean isShouldUseContactlessWithoutPassword()
    {
        return shouldUseContactlessWithoutPassword;
    }

    public boolean isShouldUseRalvelioReceipt()
    {
        return shouldUseRalvelioReceipt;
    }

    public boolean isTransactionInInstallmentsWithInterestAllowed()
    {
        return transactionInInstallmentsWithInterestAllowed;
    }

    public boolean isTransactionInInstallmentsWithoutInterestAllowed()
    {
        return transactionInInstallmentsWithoutInterestAllowed;
    }

    public boolean isTransactionInOneInstallmentAllowed()
    {
        return transactionInOneInstallmentAllowed;
    }

    /**
     * Setters only store values and no combination of flags is checked. For example,
     * manualEntryRequestsCVV can be true while manualEntryAllowed is false.
     */
    public void setCardRequestsPin(boolean cardRequestsPin)
    {
        this.cardRequestsPin = cardRequestsPin;
    }

    public void setCartaoValorMode(boolean cartaoValorMode)
    {
        this.cartaoValorMode = cartaoValorMode;
    }

    public void setContactlessAllowed(boolean contactlessAllowed)
    {
        this.contactlessAllowed = contactlessAllowed;
    }

    /**
     * Any long is accepted, including zero or negative values.
     */
    public void setContactlessMaximumAmountWithoutPassword(long contactlessMaximumAmountWithoutPassword)
    {
        this.contactlessMaximumAmountWithoutPassword = contactlessMaximumAmountWithoutPassword;
    }

    public void setEmvChipAllowed(boolean emvChipAllowed)
    {
        this.emvChipAllowed = emvChipAllowed;
    }

    public void setEmvChipAndMagneticStripeRequestCVV(boolean emvChipAndMagneticStripeRequestCVV)
    {
        this.emvChipAndMagneticStripeRequestCVV = emvChipAndMagneticStripeRequestCVV;
    }

    public void setMagneticFallbackAllowed(boolean magneticFallbackAllowed)
    {
        this.magneticFallbackAllowed = magneticFallbackAllowed;
    }

    public void setMagneticStripeAllowed(boolean magneticStripeAllowed)
    {
        this.magneticStripeAllowed = magneticStripeAllowed;
    }

    public void setMagneticStripeAllowedForEmvChipCard(boolean magneticStripeAllowedForEmvChipCard)
    {
        this.magneticStripeAllowedForEmvChipCard = magneticStripeAllowedForEmvChipCard;
    }

    public void setManualEntryAllowed(boolean manualEntryAllowed)
    {
        this.manualEntryAllowed = manualEntryAllowed;
    }

    public void setManualEntryRequestsCVV(boolean manualEntryRequestsCVV)
    {
        this.manualEntryRequestsCVV = manualEntryRequestsCVV;
    }

    public void setManualEntryRequestsCardExpiration(boolean manualEntryRequestsCardExpiration)
    {
        this.manualEntryRequestsCardExpiration = manualEntryRequestsCardExpiration;
    }

    public void setManualFallbackAllowed(boolean manualFallbackAllowed)
    {
        this.manualFallbackAllowed = manualFallbackAllowed;
    }

    public void setNonexistentOrUnreadableCVVAllowed(boolean nonexistentOrUnreadableCVVAllowed)
    {
        this.nonexistentOrUnreadableCVVAllowed = nonexistentOrUnreadableCVVAllowed;
    }

    /**
     * Setters take shorts, so a caller holding an int must cast it, which keeps only its low 16
     * bits: 70000 becomes 4464.
     */
    public void setProductCode(short productCode)
    {
        this.productCode = productCode;
    }

    public void setProductType(short productType)
    {
        this.productType = productType;
    }

    public void setShouldUseContactlessWithoutPassword(boolean shouldUseContactlessWithoutPassword)
    {
        this.shouldUseContactlessWithoutPassword = shouldUseContactlessWithoutPassword;
    }

    public void setShouldUseRalvelioReceipt(boolean shouldUseRalvelioReceipt)
    {
        this.shouldUseRalvelioReceipt = shouldUseRalvelioReceipt;
    }

    public void setTransactionInInstallmentsWithInterestAllowed(boolean transactionInInstallmentsWithInterestAllowed)
    {
        this.transactionInInstallmentsWithInterestAllowed = transactionInInstallmentsWithInterestAllowed;
    }

    public void setTransactionInInstallmentsWithoutInterestAllowed(boolean transactionInInstallmentsWithoutInterestAllowed)
    {
        this.transactionInInstallmentsWithoutInterestAllowed = transactionInInstallmentsWithoutInterestAllowed;
    }

    public void setTransactionInOneInstallmentAllowed(boolean transactionInOneInstallmentAllowed)
    {
        this.transactionInOneInstallmentAllowed = transactionInOneInstallmentAllowed;
    }
}
