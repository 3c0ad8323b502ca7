/*
 * Holds one public-key table record: a Builder gathers seven fields through chained informa calls,
 * and build hands the builder to the private constructor, which copies each field. The record then
 * offers only getters. Unset ints read 0 and unset arrays read null, and nothing checks lengths or
 * ranges, so publicKeyChecksum is stored as given and never computed from the exponent or modulus.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

public class TabelaCAPK {

    private int identificadorRedeCredenciadora;
    private int indiceRegistroTabela;
    private byte[] registeredApplicationProviderIdentifier;
    private byte[] certificationAuthorityPublicKeyIndex;
    private byte[] publicKeyExponent;
    private byte[] publicKeyModulus;
    private byte[] publicKeyChecksum;

    /**
     * Copies references, not arrays: exponent, modulus and checksum stay the caller's objects, so
     * editing them after build changes this record.
     */
    private TabelaCAPK(Builder builder) {
        this.identificadorRedeCredenciadora = builder.identificadorRedeCredenciadora;
        this.indiceRegistroTabela = builder.indiceRegistroTabela;
        this.registeredApplicationProviderIdentifier = builder.registeredApplicationProviderIdentifier;
        this.certificationAuthorityPublicKeyIndex = builder.certificationAuthorityPublicKeyIndex;
        this.publicKeyExponent = builder.publicKeyExponent;
        this.publicKeyModulus = builder.publicKeyModulus;
        this.publicKeyChecksum = builder.publicKeyChecksum;
    }

    public int obtemIdentificadorRedeCredenciadora() {
        return identificadorRedeCredenciadora;
    }

    public int obtemIndiceRegistroTabela() {
        return indiceRegistroTabela;
    }

    public byte[] obtemRegisteredApplicationProviderIdentifier() {
        return registeredApplicationProviderIdentifier;
    }

    public byte[] obtemCertificationAuthorityPublicKeyIndex() {
        return certificationAuthorityPublicKeyIndex;
    }

    public byte[] obtemPublicKeyExponent() {
        return publicKeyExponent;
    }

    /**
     * Returns the stored array itself, or null; its length is whatever the caller supplied.
     */
    public byte[] obtemPublicKeyModulus() {
        return publicKeyModulus;
    }

    public byte[] obtemPublicKeyChecksum() {
        return publicKeyChecksum;
    }

    /**
     * Reusable: each setter replaces one field and returns this, and the last call for a field
     * wins.
     */
    public static class Builder {

        private int identificadorRedeCredenciadora;
        private int indiceRegistroTabela;
        private byte[] registeredApplicationProviderIdentifier;
        private byte[] certificationAuthorityPublicKeyIndex;
        private byte[] publicKeyExponent;
        private byte[] publicKeyModulus;
        private byte[] publicKeyChecksum;

        public Builder informaIdentificadorRedeCredenciadora(int identificadorRedeCredenciadora) {
            this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
            return this;
        }

        public Builder informaIndiceRegistroTabela(int indiceRegistroTabela) {
            this.indiceRegistroTabela = indiceRegistroTabela;
            return this;
        }

        /**
         * Takes bytes of any length, including null.
         */
        public Builder informaRegisteredApplicationProviderIdentifier(byte[] registeredApplicationProviderIdentifier) {
            this.registeredApplicationProviderIdentifier = registeredApplicationProviderIdentifier;
            return this;
        }

        public Builder informaCertificationAuthorityPublicKeyIndex(byte[] certificationAuthorityPublicKeyIndex) {
            this.certificationAuthorityPublicKeyIndex = certificationAuthorityPublicKeyIndex;
            return this;
        }

        public Builder informaPublicKeyExponent(byte[] publicKeyExponent) {
            this.publicKeyExponent = publicKeyExponent;
            return this;
        }

        public Builder informaPublicKeyModulus(byte[] publicKeyModulus) {
            this.publicKeyModulus = publicKeyModulus;
            return this;
        }

        public Builder informaPublicKeyChecksum(byte[] publicKeyChecksum) {
            this.publicKeyChecksum = publicKeyChecksum;
            return this;
        }

        /**
         * Each call makes a new record from the current fields. Two records from one builder share
         * its array instances, so a change made through one is seen by the other.
         */
        public TabelaCAPK build() {
            return new TabelaCAPK(this);
        }
    }
}
