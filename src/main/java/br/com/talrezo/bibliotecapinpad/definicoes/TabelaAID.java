/*
 * Holds one record of the AID table whose fields have no setters: the private constructor copies
 * all 38 fields from a Builder, and the outer class offers getters alone. Callers create a
 * Builder, chain informa calls in any order, then call build, which passes the builder itself to
 * the constructor. Fields never informed keep Java defaults, 0 for int and null for byte[], String
 * and Character, since no step checks presence, length or range. Byte arrays travel by reference
 * from setter to builder to record to getter, so caller, builder and record share the same array
 * objects.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

public class TabelaAID {

    /**
     * Plain ints with no range check; two records built with the same
     * identificadorRedeCredenciadora and indiceRegistroTabela are not told apart by this class,
     * and an unset value reads as 0.
     */
    private int identificadorRedeCredenciadora;
    private int indiceRegistroTabela;
    /**
     * Kept as raw bytes of any length, and null if informaApplicationIdentifier is never called.
     */
    private byte[] applicationIdentifier;
    /**
     * An int with no allowed-value set here, so any number the caller informs is carried through.
     */
    private int tipoAplicacaoCartao;
    /**
     * String fields such as this one, merchantIdentifier and terminalIdentification are stored as
     * given, with no trimming, padding or length check.
     */
    private String etiquetaDefaultAplicacao;
    /**
     * Three independent version slots: informing one leaves the others null, and nothing compares
     * or orders them.
     */
    private byte[] terminalApplicationVer1;
    private byte[] terminalApplicationVer2;
    private byte[] terminalApplicationVer3;
    /**
     * Country code, currency code and currency exponent are separate ints; nothing ties the
     * exponent to the currency code, and an unset value reads back as 0, which looks the same as
     * an explicit 0.
     */
    private int terminalCountryCode;
    private int transactionCurrencyCode;
    private int transactionCurrencyExponent;
    private String merchantIdentifier;
    private int merchantCategoryCode;
    private String terminalIdentification;
    /**
     * Contact capability and action-code arrays; each has a separate ...Contactless field further
     * down, and the builder never fills one from the other.
     */
    private byte[] terminalCapababilities;
    private byte[] additionalTerminalCapabilities;
    /**
     * Taken as is; an unset value reads as 0.
     */
    private int terminalType;
    private byte[] terminalDefaultActionCode;
    private byte[] terminalDenialActionCode;
    private byte[] terminalOnlineActionCode;
    /**
     * A limit held as raw bytes, not a number, so its encoding is whatever the caller supplies,
     * and this class compares it with nothing.
     */
    private byte[] terminalFloorLimit;
    /**
     * Boxed Character, so a value never informed is null, and unboxing the getter result into a
     * char then throws NullPointerException. The same holds for the other Character fields.
     */
    private Character transactionCategoryCode;
    private Character contactlessZeroAction;
    private Character contactlessMode;
    /**
     * Three contactless limits stored as separate arrays; no check relates them to each other or
     * to terminalFloorLimit.
     */
    private byte[] contactlessTransactionLimit;
    private byte[] contactlessFloorLimit;
    private byte[] contactlessCvmRequiredLimit;
    /**
     * Opaque version bytes; no parsing happens here.
     */
    private byte[] magStripeApplicationVersionNumber;
    /**
     * The two default ...DataObjectList arrays are kept opaque, and their content is neither
     * parsed nor validated by this class.
     */
    private byte[] defaultTransactionCertificateDataObjectList;
    private byte[] defaultDynamicDataAuthenticationDataObjectList;
    /**
     * Contactless counterparts of the action codes and capabilities; any of them may be null while
     * its contact twin is set, and the getters apply no fallback.
     */
    private byte[] terminalDefaultActionCodeContactless;
    private byte[] terminalDenialActionCodeContactless;
    private byte[] terminalOnlineActionCodeContactless;
    private byte[] terminalCapababilitiesContactless;
    private Character mobileCVMSupport;
    private byte[] additionalTerminalCapabilitiesContactless;
    /**
     * Separate from contactlessTransactionLimit; informing one leaves the other unchanged.
     */
    private byte[] contactlessTransactionLimitMobile;
    private Character contactlessIssuerScriptsSupport;

    /**
     * Private, so Builder.build is the only way to make a record. Each field is copied one to one,
     * so later builder calls that reassign an int, String or Character leave this record
     * unchanged.
     */
    private TabelaAID(Builder builder) {
        this.identificadorRedeCredenciadora = builder.identificadorRedeCredenciadora;
        this.indiceRegistroTabela = builder.indiceRegistroTabela;
        // Assigns the reference, not a copy: writing into the caller's array after build changes
        // what obtemApplicationIdentifier returns. The same holds for every byte[] field below.
        this.applicationIdentifier = builder.applicationIdentifier;
        this.tipoAplicacaoCartao = builder.tipoAplicacaoCartao;
        this.etiquetaDefaultAplicacao = builder.etiquetaDefaultAplicacao;
        this.terminalApplicationVer1 = builder.terminalApplicationVer1;
        this.terminalApplicationVer2 = builder.terminalApplicationVer2;
        this.terminalApplicationVer3 = builder.terminalApplicationVer3;
        this.terminalCountryCode = builder.terminalCountryCode;
        this.transactionCurrencyCode = builder.transactionCurrencyCode;
        this.transactionCurrencyExponent = builder.transactionCurrencyExponent;
        this.merchantIdentifier = builder.merchantIdentifier;
        this.merchantCategoryCode = builder.merchantCategoryCode;
        this.terminalIdentification = builder.terminalIdentification;
        this.terminalCapababilities = builder.terminalCapababilities;
        this.additionalTerminalCapabilities = builder.additionalTerminalCapabilities;
        this.terminalType = builder.terminalType;
        this.terminalDefaultActionCode = builder.terminalDefaultActionCode;
        this.terminalDenialActionCode = builder.terminalDenialActionCode;
        this.terminalOnlineActionCode = builder.terminalOnlineActionCode;
        this.terminalFloorLimit = builder.terminalFloorLimit;
        this.transactionCategoryCode = builder.transactionCategoryCode;
        this.contactlessZeroAction = builder.contactlessZeroAction;
        this.contactlessMode = builder.contactlessMode;
        this.contactlessTransactionLimit = builder.contactlessTransactionLimit;
        this.contactlessFloorLimit = builder.contactlessFloorLimit;
        this.contactlessCvmRequiredLimit = builder.contactlessCvmRequiredLimit;
        this.magStripeApplicationVersionNumber = builder.magStripeApplicationVersionNumber;
        this.defaultTransactionCertificateDataObjectList = builder.defaultTransactionCertificateDataObjectList;
        this.defaultDynamicDataAuthenticationDataObjectList = builder.defaultDynamicDataAuthenticationDataObjectList;
        this.terminalDefaultActionCodeContactless = builder.terminalDefaultActionCodeContactless;
        this.terminalDenialActionCodeContactless = builder.terminalDenialActionCodeContactless;
        this.terminalOnlineActionCodeContactless = builder.terminalOnlineActionCodeContactless;
        this.terminalCapababilitiesContactless = builder.terminalCapababilitiesContactless;
        this.mobileCVMSupport = builder.mobileCVMSupport;
        this.additionalTerminalCapabilitiesContactless = builder.additionalTerminalCapabilitiesContactless;
        this.contactlessTransactionLimitMobile = builder.contactlessTransactionLimitMobile;
        this.contactlessIssuerScriptsSupport = builder.contactlessIssuerScriptsSupport;
    }

    /**
     * Returns 0 when never informed, which cannot be told apart from an explicit 0.
     */
    public int obtemIdentificadorRedeCredenciadora() {
        return identificadorRedeCredenciadora;
    }

    public int obtemIndiceRegistroTabela() {
        return indiceRegistroTabela;
    }

    /**
     * Returns the stored array itself, so a caller that edits it edits this record; returns null
     * if never informed.
     */
    public byte[] obtemApplicationIdentifier() {
        return applicationIdentifier;
    }

    public int obtemTipoAplicacaoCartao() {
        return tipoAplicacaoCartao;
    }

    /**
     * May return null; no default label is substituted.
     */
    public String obtemEtiquetaDefaultAplicacao() {
        return etiquetaDefaultAplicacao;
    }

    public byte[] obtemTerminalApplicationVer1() {
        return terminalApplicationVer1;
    }

    public byte[] obtemTerminalApplicationVer2() {
        return terminalApplicationVer2;
    }

    public byte[] obtemTerminalApplicationVer3() {
        return terminalApplicationVer3;
    }

    public int obtemTerminalCountryCode() {
        return terminalCountryCode;
    }

    public int obtemTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    /**
     * Read apart from obtemTransactionCurrencyCode; this class scales no amounts with it.
     */
    public int obtemTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public String obtemMerchantIdentifier() {
        return merchantIdentifier;
    }

    public int obtemMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public String obtemTerminalIdentification() {
        return terminalIdentification;
    }

    public byte[] obtemTerminalCapababilities() {
        return terminalCapababilities;
    }

    public byte[] obtemAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public int obtemTerminalType() {
        return terminalType;
    }

    public byte[] obtemTerminalDefaultActionCode() {
        return terminalDefaultActionCode;
    }

    public byte[] obtemTerminalDenialActionCode() {
        return terminalDenialActionCode;
    }

    public byte[] obtemTerminalOnlineActionCode() {
        return terminalOnlineActionCode;
    }

    /**
     * Raw bytes or null, and callers decode them.
     */
    public byte[] obtemTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    /**
     * Null when never informed; check before unboxing to char.
     */
    public Character obtemTransactionCategoryCode() {
        return transactionCategoryCode;
    }

    public Character obtemContactlessZeroAction() {
        return contactlessZeroAction;
    }

    public Character obtemContactlessMode() {
        return contactlessMode;
    }

    /**
     * Returns the stored array, or null; its length and encoding are whatever the caller supplied.
     */
    public byte[] obtemContactlessTransactionLimit() {
        return contactlessTransactionLimit;
    }

    public byte[] obtemContactlessFloorLimit() {
        return contactlessFloorLimit;
    }

    public byte[] obtemContactlessCvmRequiredLimit() {
        return contactlessCvmRequiredLimit;
    }

    public byte[] obtemMagStripeApplicationVersionNumber() {
        return magStripeApplicationVersionNumber;
    }

    public byte[] obtemDefaultTransactionCertificateDataObjectList() {
        return defaultTransactionCertificateDataObjectList;
    }

    public byte[] obtemDefaultDynamicDataAuthenticationDataObjectList() {
        return defaultDynamicDataAuthenticationDataObjectList;
    }

    /**
     * Independent of obtemTerminalDefaultActionCode; a null here does not fall back to the contact
     * value.
     */
    public byte[] obtemTerminalDefaultActionCodeContactless() {
        return terminalDefaultActionCodeContactless;
    }

    public byte[] obtemTerminalDenialActionCodeContactless() {
        return terminalDenialActionCodeContactless;
    }

    public byte[] obtemTerminalOnlineActionCodeContactless() {
        return terminalOnlineActionCodeContactless;
    }

    /**
     * Separate from obtemTerminalCapababilities, and either may be null on its own.
     */
    public byte[] obtemTerminalCapababilitiesContactless() {
        return terminalCapababilitiesContactless;
    }

    public Character obtemMobileCVMSupport() {
        return mobileCVMSupport;
    }

    public byte[] obtemAdditionalTerminalCapabilitiesContactless() {
        return additionalTerminalCapabilitiesContactless;
    }

    public byte[] obtemContactlessTransactionLimitMobile() {
        return contactlessTransactionLimitMobile;
    }

    /**
     * Like every other Character getter, it may return null.
     */
    public Character obtemContactlessIssuerScriptsSupport() {
        return contactlessIssuerScriptsSupport;
    }

    /**
     * Mutable and reusable: each setter overwrites one field and returns this for chaining, and
     * build may be called many times, each call producing a new record from the current values.
     */
    public static class Builder {
        /**
         * Mirrors the outer fields one for one and is read directly by the outer constructor.
         * Adding a field means a new line here, a setter, an outer field, a getter and a
         * constructor assignment; missing the constructor line leaves the outer field at its
         * default.
         */
        private int identificadorRedeCredenciadora;
        private int indiceRegistroTabela;
        private byte[] applicationIdentifier;
        private int tipoAplicacaoCartao;
        private String etiquetaDefaultAplicacao;
        private byte[] terminalApplicationVer1;
        private byte[] terminalApplicationVer2;
        private byte[] terminalApplicationVer3;
        private int terminalCountryCode;
        private int transactionCurrencyCode;
        private int transactionCurrencyExponent;
        private String merchantIdentifier;
        private int merchantCategoryCode;
        private String terminalIdentification;
        private byte[] terminalCapababilities;
        private byte[] additionalTerminalCapabilities;
        private int terminalType;
        private byte[] terminalDefaultActionCode;
        private byte[] terminalDenialActionCode;
        private byte[] terminalOnlineActionCode;
        private byte[] terminalFloorLimit;
        private Character transactionCategoryCode;
        private Character contactlessZeroAction;
        private Character contactlessMode;
        private byte[] contactlessTransactionLimit;
        private byte[] contactlessFloorLimit;
        private byte[] contactlessCvmRequiredLimit;
        private byte[] magStripeApplicationVersionNumber;
        private byte[] defaultTransactionCertificateDataObjectList;
        private byte[] defaultDynamicDataAuthenticationDataObjectList;
        private byte[] terminalDefaultActionCodeContactless;
        private byte[] terminalDenialActionCodeContactless;
        private byte[] terminalOnlineActionCodeContactless;
        private byte[] terminalCapababilitiesContactless;
        private Character mobileCVMSupport;
        private byte[] additionalTerminalCapabilitiesContactless;
        private byte[] contactlessTransactionLimitMobile;
        private Character contactlessIssuerScriptsSupport;

        /**
         * Calling a setter twice keeps only the last value, and no setter validates its argument.
         */
        public Builder informaIdentificadorRedeCredenciadora(int identificadorRedeCredenciadora) {
            this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
            return this;
        }

        public Builder informaIndiceRegistroTabela(int indiceRegistroTabela) {
            this.indiceRegistroTabela = indiceRegistroTabela;
            return this;
        }

        /**
         * Stores the caller's array reference; passing null clears a value informed earlier.
         */
        public Builder informaApplicationIdentifier(byte[] applicationIdentifier) {
            this.applicationIdentifier = applicationIdentifier;
            return this;
        }

        public Builder informaTipoAplicacaoCartao(int tipoAplicacaoCartao) {
            this.tipoAplicacaoCartao = tipoAplicacaoCartao;
            return this;
        }

        public Builder informaEtiquetaDefaultAplicacao(String etiquetaDefaultAplicacao) {
            this.etiquetaDefaultAplicacao = etiquetaDefaultAplicacao;
            return this;
        }

        /**
         * Fills only slot 1; slots 2 and 3 keep their own values or null.
         */
        public Builder informaTerminalApplicationVer1(byte[] terminalApplicationVer1) {
            this.terminalApplicationVer1 = terminalApplicationVer1;
            return this;
        }

        public Builder informaTerminalApplicationVer2(byte[] terminalApplicationVer2) {
            this.terminalApplicationVer2 = terminalApplicationVer2;
            return this;
        }

        public Builder informaTerminalApplicationVer3(byte[] terminalApplicationVer3) {
            this.terminalApplicationVer3 = terminalApplicationVer3;
            return this;
        }

        /**
         * Takes any int, including negatives; nothing checks it against a code list.
         */
        public Builder informaTerminalCountryCode(int terminalCountryCode) {
            this.terminalCountryCode = terminalCountryCode;
            return this;
        }

        public Builder informaTransactionCurrencyCode(int transactionCurrencyCode) {
            this.transactionCurrencyCode = transactionCurrencyCode;
            return this;
        }

        /**
         * Not cross-checked with informaTransactionCurrencyCode, and the two can be informed in
         * either order.
         */
        public Builder informaTransactionCurrencyExponent(int transactionCurrencyExponent) {
            this.transactionCurrencyExponent = transactionCurrencyExponent;
            return this;
        }

        public Builder informaMerchantIdentifier(String merchantIdentifier) {
            this.merchantIdentifier = merchantIdentifier;
            return this;
        }

        public Builder informaMerchantCategoryCode(int merchantCategoryCode) {
            this.merchantCategoryCode = merchantCategoryCode;
            return this;
        }

        public Builder informaTerminalIdentification(String terminalIdentification) {
            this.terminalIdentification = terminalIdentification;
            return this;
        }

        /**
         * Stores the reference; informaTerminalCapababilitiesContactless sets a different field.
         */
        public Builder informaTerminalCapababilities(byte[] terminalCapababilities) {
            this.terminalCapababilities = terminalCapababilities;
            return this;
        }

        public Builder informaAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities) {
            this.additionalTerminalCapabilities = additionalTerminalCapabilities;
            return this;
        }

        public Builder informaTerminalType(int terminalType) {
            this.terminalType = terminalType;
            return this;
        }

        public Builder informaTerminalDefaultActionCode(byte[] terminalDefaultActionCode) {
            this.terminalDefaultActionCode = terminalDefaultActionCode;
            return this;
        }

        public Builder informaTerminalDenialActionCode(byte[] terminalDenialActionCode) {
            this.terminalDenialActionCode = terminalDenialActionCode;
            return this;
        }

        public Builder informaTerminalOnlineActionCode(byte[] terminalOnlineActionCode) {
            this.terminalOnlineActionCode = terminalOnlineActionCode;
            return this;
        }

        public Builder informaTerminalFloorLimit(byte[] terminalFloorLimit) {
            this.terminalFloorLimit = terminalFloorLimit;
            return this;
        }

        /**
         * Accepts null, which the built record returns unchanged.
         */
        public Builder informaTransactionCategoryCode(Character transactionCategoryCode) {
            this.transactionCategoryCode = transactionCategoryCode;
            return this;
        }

        public Builder informaContactlessZeroAction(Character contactlessZeroAction) {
            this.contactlessZeroAction = contactlessZeroAction;
            return this;
        }

        public Builder informaContactlessMode(Character contactlessMode) {
            this.contactlessMode = contactlessMode;
            return this;
        }

        /**
         * The order of the limit setters does not matter, since each writes only its own field.
         */
        public Builder informaContactlessTransactionLimit(byte[] contactlessTransactionLimit) {
            this.contactlessTransactionLimit = contactlessTransactionLimit;
            return this;
        }

        public Builder informaContactlessFloorLimit(byte[] contactlessFloorLimit) {
            this.contactlessFloorLimit = contactlessFloorLimit;
            return this;
        }

        public Builder informaContactlessCvmRequiredLimit(byte[] contactlessCvmRequiredLimit) {
            this.contactlessCvmRequiredLimit = contactlessCvmRequiredLimit;
            return this;
        }

        /**
         * Stored by reference with no length check.
         */
        public Builder informaMagStripeApplicationVersionNumber(byte[] magStripeApplicationVersionNumber) {
            this.magStripeApplicationVersionNumber = magStripeApplicationVersionNumber;
            return this;
        }

        public Builder informaDefaultTransactionCertificateDataObjectList(byte[] defaultTransactionCertificateDataObjectList) {
            this.defaultTransactionCertificateDataObjectList = defaultTransactionCertificateDataObjectList;
            return this;
        }

        public Builder informaDefaultDynamicDataAuthenticationDataObjectList(byte[] defaultDynamicDataAuthenticationDataObjectList) {
            this.defaultDynamicDataAuthenticationDataObjectList = defaultDynamicDataAuthenticationDataObjectList;
            return this;
        }

        /**
         * Informing a contactless action code does not touch terminalDefaultActionCode, and the
         * reverse also holds.
         */
        public Builder informaTerminalDefaultActionCodeContactless(byte[] terminalDefaultActionCodeContactless) {
            this.terminalDefaultActionCodeContactless = terminalDefaultActionCodeContactless;
            return this;
        }

        public Builder informaTerminalDenialActionCodeContactless(byte[] terminalDenialActionCodeContactless) {
            this.terminalDenialActionCodeContactless = terminalDenialActionCodeContactless;
            return this;
        }

        public Builder informaTerminalOnlineActionCodeContactless(byte[] terminalOnlineActionCodeContactless) {
            this.terminalOnlineActionCodeContactless = terminalOnlineActionCodeContactless;
            return this;
        }

        public Builder informaTerminalCapababilitiesContactless(byte[] terminalCapababilitiesContactless) {
            this.terminalCapababilitiesContactless = terminalCapababilitiesContactless;
            return this;
        }

        /**
         * Boxed, so null is allowed and survives build.
         */
        public Builder informaMobileCVMSupport(Character mobileCVMSupport) {
            this.mobileCVMSupport = mobileCVMSupport;
            return this;
        }

        public Builder informaAdditionalTerminalCapabilitiesContactless(byte[] additionalTerminalCapabilitiesContactless) {
            this.additionalTerminalCapabilitiesContactless = additionalTerminalCapabilitiesContactless;
            return this;
        }

        /**
         * Writes only contactlessTransactionLimitMobile, never contactlessTransactionLimit.
         */
        public Builder informaContactlessTransactionLimitMobile(byte[] contactlessTransactionLimitMobile) {
            this.contactlessTransactionLimitMobile = contactlessTransactionLimitMobile;
            return this;
        }

        /**
         * Like the rest, it returns this, so build can follow directly in the chain.
         */
        public Builder informaContactlessIssuerScriptsSupport(Character contactlessIssuerScriptsSupport) {
            this.contactlessIssuerScriptsSupport = contactlessIssuerScriptsSupport;
            return this;
        }

        /**
         * Creates a new TabelaAID on each call. Example: build, then informaTerminalType(5), then
         * build again gives two records with different terminalType. Both still share the same
         * applicationIdentifier array if it was not re-informed.
         */
        public TabelaAID build() {
            return new TabelaAID(this);
        }
    }
}
