/*
 * Turns raw card reads into validated card details. Each constructor fills the PAN, holder name,
 * expiry and service code, from track 1 with track 2 as fallback or from values typed in, then
 * calls validatePan, which rejects a missing or short PAN, looks the first ten digits up through
 * BinProductDbHelper to set privateLabel, and applies CardHelper's check-digit test to the other
 * cards. The PIN and chip flags are derived from the service code only afterwards, since the PIN
 * rule falls back to privateLabel. Getters expose the PAN and tracks whole, masked or truncated,
 * and toString hides both.
 */
package br.com.ralvelio.a900.vo;

import android.content.Context;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.util.Utilities;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardData implements Serializable {

    /**
     * emvCard and needPassword come from serviceCode in the track-based constructors and stay
     * false for manual entry; privateLabel is set by validatePan.
     */
    private boolean emvCard;
    private boolean needPassword;
    private boolean privateLabel;

    private SaidaComandoGetCard.TipoCartaoLido cardType;
    private CaptureType captureType;

    private String track1;
    private String track2;
    private String track3;
    private String serviceCode;
    /**
     * Holds only digits and dots, because every parser strips all other characters; once a
     * constructor returns it has at least 12 characters.
     */
    private String pan;
    private String cardHolderName;
    private String bin;
    private String cvv;
    private String proprietaryCardGroupIdentifier;
    private Date cardExpirationDate;
    private String applicationName;
    private int panSequenceNumber;

    /**
     * The short pinpad constructor stores -1, -1 and null here; the track and manual constructors
     * leave 0, 0 and null.
     */
    private int aidAccreditId;
    private byte[] aidApplicationId;
    private int aidTableIndex;

    public CardData(Context context, SaidaComandoGetCard.DadosCartao cardData, SaidaComandoGetCard.TipoCartaoLido cardType) throws CardValidationException {
        this(context, cardData, cardType, -1, -1, null);
    }

    public CardData(Context context, SaidaComandoGetCard.DadosCartao cardData, SaidaComandoGetCard.TipoCartaoLido cardType, int aidAccreditId, int aidTableIndex, byte[] aidApplicationId) throws CardValidationException {

        track1 = cardData.obtemTrilha1();
        track2 = cardData.obtemTrilha2();
        track3 = cardData.obtemTrilha3();

        // Track 2 is read only when track 1 is missing, too short or in neither layout; its result
        // is not checked, so a card that neither parser fills reaches validatePan with a null PAN
        // and is rejected.
        if (!parseTrack1(track1)) {
            parseTrack2(track2);
        }

        // Runs after parsing because it reads pan, and before the flag checks because
        // checkIfCardNeedPassword falls back to privateLabel.
        validatePan(context);

        if (pan.length() >= 6) {
            bin = pan.substring(0, 6);
        }

        panSequenceNumber = cardData.obtemPanSequenceNumber();

        // Only track 1 supplies a holder name; when it gave none or an empty one, the pinpad's
        // name is used trimmed, or an empty string if that is null.
        if (Utilities.STRINGS.isNullOrEmpty(cardHolderName)) {
            if (cardData.obtemNomePortador() != null) {
                cardHolderName = cardData.obtemNomePortador().trim();
            } else {
                cardHolderName = "";
            }
        }

        applicationName = cardData.obtemNomeAplicacao() != null ? cardData.obtemNomeAplicacao().trim() : "";

        needPassword = checkIfCardNeedPassword();
        emvCard = checkEmvCard();

        this.cardType = cardType;

        this.aidAccreditId = aidAccreditId;
        this.aidApplicationId = aidApplicationId;
        this.aidTableIndex = aidTableIndex;

        // Any read kind other than the contactless and magnetic ones, null included, maps to
        // EMV_CHIP.
        captureType = cardType == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO ?
                CaptureType.CONTACTLESS_EMV_CHIP :
                cardType == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO ?
                        CaptureType.CONTACTLESS_MAGNETIC_STRIPE :
                        cardType == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO ?
                                CaptureType.MAGNETIC_STRIPE :
                                CaptureType.EMV_CHIP;
    }

    /**
     * Same parsing order and validation as the pinpad path, but the caller chooses the capture
     * type, the application name is empty and no AID data or PAN sequence number is set.
     */
    public CardData(Context context, String track1, String track2, String track3, CaptureType captureType) throws CardValidationException {

        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;

        if (!parseTrack1(this.track1)) {
            parseTrack2(this.track2);
        }

        validatePan(context);

        if (pan.length() >= 6) {
            bin = pan.substring(0, 6);
        }

        needPassword = checkIfCardNeedPassword();
        emvCard = checkEmvCard();

        applicationName = "";
        this.captureType = captureType;
    }

    /**
     * Manual entry: the values are stored unparsed, so serviceCode, the tracks and the holder name
     * stay null and the PIN and chip flags stay false; validatePan is the only check.
     */
    public CardData(Context context, String pan, Date expirationDate, String cvv, CaptureType captureType) throws CardValidationException {

        cardExpirationDate = expirationDate;
        this.pan = pan;
        this.cvv = cvv;

        this.captureType = captureType;

        validatePan(context);

        if (this.pan.length() >= 6) {
            bin = this.pan.substring(0, 6);
        }
    }

    /**
     * No service code means not chip; otherwise the result is true when the first digit is 2 or 6,
     * or when the code is 721.
     */
    private boolean checkEmvCard() {
        if (serviceCode == null) {
            return false;
        }

        return serviceCode.charAt(0) == '2'
                || serviceCode.charAt(0) == '6'
                || serviceCode.equalsIgnoreCase("721");
    }

    /**
     * With no service code the result is privateLabel, so validatePan must run first. Otherwise
     * the third digit decides: 0, 3, 5, 6 or 7 give true, so 206 needs a password and 201 does
     * not.
     */
    private boolean checkIfCardNeedPassword() {
        if (serviceCode == null) {
            return privateLabel;
        }

        return serviceCode.charAt(2) == '0'
                || serviceCode.charAt(2) == '3'
                || serviceCode.charAt(2) == '5'
                || serviceCode.charAt(2) == '6'
                || serviceCode.charAt(2) == '7';
    }

    /**
     * Returns true when one of two layouts matched. With '^', the three parts are PAN, holder name
     * and a tail that starts with the expiry as yyMM and then the service code, so a tail of four
     * expiry digits followed by 201 gives service code 201; a tail of exactly 13 characters leaves
     * the service code unset.
     */
    private boolean parseTrack1(String track1) {

        boolean result = false;

        if (track1 == null || track1.length() <= 2) {
            return result;
        }

        String[] parsedTrack1ByMainSeparator = track1.split("\\^");

        if (parsedTrack1ByMainSeparator.length == 3) {

            pan = parsedTrack1ByMainSeparator[0].trim().replaceAll("[^\\d.]", "");
            cardHolderName = parsedTrack1ByMainSeparator[1].trim();

            // An unreadable or too short expiry becomes the current time instead of failing the
            // read; a tail of 24 or more characters also yields the group identifier from
            // positions 12 to 23.
            try {
                String date = parsedTrack1ByMainSeparator[2].substring(0, 4);
                cardExpirationDate = new SimpleDateFormat("yyMM").parse(date);

                if (parsedTrack1ByMainSeparator[2].length() >= 24) {
                    proprietaryCardGroupIdentifier = parsedTrack1ByMainSeparator[2].substring(12, 24);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                cardExpirationDate = Calendar.getInstance().getTime();
            }

            if (parsedTrack1ByMainSeparator[2].length() != 13) {
                serviceCode = parsedTrack1ByMainSeparator[2].substring(4, 7).trim();
            }

            result = true;

        } else if (parsedTrack1ByMainSeparator.length == 1) {

            // Without '^', the track must split on '%' into two parts whose second has at least 32
            // characters: name in positions 0 to 24, expiry as MMyy in 25 to 28, service code in
            // 29 to 31, and the group identifier in 37 to 48 when that part is long enough.
            String[] parsedTrack1BySecondarySeparator = track1.split("%");

            if (parsedTrack1BySecondarySeparator.length == 2 && parsedTrack1BySecondarySeparator[1].length() >= 32) {

                pan = parsedTrack1BySecondarySeparator[0].trim().replaceAll("[^\\d.]", "");
                cardHolderName = parsedTrack1BySecondarySeparator[1].substring(0, 25).trim();
                serviceCode = parsedTrack1BySecondarySeparator[1].substring(29, 32).trim();

                try {
                    String date = parsedTrack1BySecondarySeparator[1].substring(25, 29);
                    cardExpirationDate = new SimpleDateFormat("MMyy").parse(date);

                    if (parsedTrack1BySecondarySeparator[1].length() >= 49) {
                        proprietaryCardGroupIdentifier = parsedTrack1BySecondarySeparator[1].substring(37, 49);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    cardExpirationDate = Calendar.getInstance().getTime();
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Needs more than seven characters. When the track splits into exactly two parts around '=',
     * the left side is the PAN and the right side starts with the expiry as yyMM, followed by the
     * service code unless that side is exactly 13 characters long.
     */
    private boolean parseTrack2(String track2) {

        boolean result = false;

        if (track2 != null && track2.length() > 7) {

            String[] parsedTrack2 = track2.split("=");

            if (parsedTrack2.length == 2) {

                pan = parsedTrack2[0].trim().replaceAll("[^\\d.]", "");

                try {
                    String date = parsedTrack2[1].substring(0, 4);
                    cardExpirationDate = new SimpleDateFormat("yyMM").parse(date);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    cardExpirationDate = Calendar.getInstance().getTime();
                }

                if (parsedTrack2[1].length() != 13) {
                    serviceCode = track2.split("=")[1].substring(4, 7);
                }

                result = true;
            } else if (parsedTrack2.length == 1) {

                // Without '=', the first 16 digits become the PAN and digits 16 and 17 choose the
                // group identifier: 03 and 05 give fixed values, and 04 followed by 87654321 gives
                // 00, 87654321 and 00 joined as 008765432100.
                String onlyDigits = track2.trim().replaceAll("[^\\d.]", "");

                if (onlyDigits.length() >= 16) {
                    pan = onlyDigits.substring(0, 16);

                    if (onlyDigits.length() >= 18) {
                        String partialGroup = onlyDigits.substring(16, 18);

                        if (partialGroup.equalsIgnoreCase("03")) {
                            proprietaryCardGroupIdentifier = "000000000003";
                        } else if (partialGroup.equalsIgnoreCase("05")) {
                            proprietaryCardGroupIdentifier = "000000000005";
                        } else if (partialGroup.equalsIgnoreCase("04") && onlyDigits.length() >= 26) {
                            proprietaryCardGroupIdentifier = "00" + onlyDigits.substring(18, 26) + "00";
                        }
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Throws CardValidationException for a null PAN or one under 12 characters. The first ten
     * digits, read as a long, select a BinProductEntity; when none is found the card counts as not
     * private label and must pass the check-digit test.
     */
    private void validatePan(Context context) throws CardValidationException {
        if (pan == null) {
            throw new CardValidationException("Número do cartão não capturado.");
        }

        if (pan.length() < 12) {
            throw new CardValidationException("Número do cartão com tamanho inválido.");
        }

        BinProductEntity binProduct = new BinProductDbHelper(context).selectByBin(Long.parseLong(pan.substring(0, 10)));

        privateLabel = false;
        if (binProduct != null) {
            privateLabel = CardHelper.isPrivateLabel(Brand.fromValue(binProduct.getBrand()));
        }

        // Private label cards are exempt from the check digit validation
        if (!privateLabel && !CardHelper.isLastDigitValid(pan)) {
            throw new CardValidationException("Dígito verificador do cartão inválido.");
        }
    }

    public int getAidAccreditId() {
        return aidAccreditId;
    }

    public byte[] getAidApplicationId() {
        return aidApplicationId;
    }

    public int getAidTableIndex() {
        return aidTableIndex;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getBin() {
        return bin;
    }

    public CaptureType getCaptureType() {
        return captureType;
    }

    public Date getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public SaidaComandoGetCard.TipoCartaoLido getCardType() {
        return cardType;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * pan has at least 12 characters after construction, so taking the last four stays in range;
     * getMaskedPan puts **** before the same four.
     */
    public String getLast4Pan() {
        return pan.substring(pan.length() - 4, pan.length());
    }

    public String getMaskedPan() {
        return "****" + pan.substring(pan.length() - 4, pan.length());
    }

    public String getPan() {
        return pan;
    }

    public int getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public String getProprietaryCardGroupIdentifier() {
        return proprietaryCardGroupIdentifier;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    /**
     * Hands padRight the first six characters, the fill character '0' and the PAN's full length;
     * returns null when the PAN is empty or has six characters or fewer.
     */
    public String getTruncatedPan() {
        return !Utilities.STRINGS.isNullOrEmpty(pan) && pan.length() > 6 ? Utilities.STRINGS.padRight(pan.substring(0, 6), '0', pan.length()) : null;
    }

    /**
     * Each '^' becomes '@' before splitting, so an '@' already in the track also splits it. Only a
     * three-part result is rebuilt, keeping the first seven characters of the first part and
     * copying the other two whole.
     */
    public String getTruncatedTrack1() {
        if (!Utilities.STRINGS.isNullOrEmpty(track1)) {
            String[] track1Parts = track1.replace('^', '@').split("@");

            if (track1Parts.length == 3) {
                return Utilities.STRINGS.padRight(track1Parts[0].substring(0, 7), '0', track1Parts[0].length()) + "^" + track1Parts[1] + "^" + track1Parts[2];
            }
        }

        return null;
    }

    /**
     * Passes the six characters before '=' through padRight and copies the part after it
     * unchanged; returns null when the track is empty or does not split into exactly two parts.
     */
    public String getTruncatedTrack2() {
        if (!Utilities.STRINGS.isNullOrEmpty(track2)) {
            String[] track2Parts = track2.split("=");

            return track2Parts.length == 2 ? Utilities.STRINGS.padRight(track2Parts[0].substring(0, 6), '0', track2Parts[0].length()) + "=" + track2Parts[1] : null;
        } else {
            return null;
        }
    }

    public String getTruncatedTrack3() {
        return track3;
    }

    public boolean isEmvCard() {
        return emvCard;
    }

    public boolean isNeedPassword() {
        return needPassword;
    }

    public void setAidAccreditId(int aidAccreditId) {
        this.aidAccreditId = aidAccreditId;
    }

    public void setAidApplicationId(byte[] aidApplicationId) {
        this.aidApplicationId = aidApplicationId;
    }

    public void setAidTableIndex(int aidTableIndex) {
        this.aidTableIndex = aidTableIndex;
    }

    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setProprietaryCardGroupIdentifier(String proprietaryCardGroupIdentifier) {
        this.proprietaryCardGroupIdentifier = proprietaryCardGroupIdentifier;
    }

    /**
     * Tracks show as **** and the PAN as its masked form, while the other fields print as held.
     */
    @Override
    public String toString() {
        return "CardData{" +
                "track1='" + (track1 == null ? null : "****") + '\'' +
                ", track2='" + (track2 == null ? null : "****") + '\'' +
                ", track3='" + (track3 == null ? null : "****") + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", needPassword=" + needPassword +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", cardExpirationDate=" + cardExpirationDate +
                ", applicationName='" + applicationName + '\'' +
                ", pan='" + (pan == null ? null : getMaskedPan()) + '\'' +
                '}';
    }

}
