/*
 * Holds one revoked-certificate table record: two int identifiers and three byte arrays. It can
 * only be created through the nested Builder, because the constructor is private. A caller chains
 * the informa methods on a Builder and then calls build, which copies the builder's current values
 * into a new instance. The obtem methods then return those values and offer no way to change them.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

public class TabelaCertificadosRevogados {

    private int identificadorRedeCredenciadora;
    private int indiceRegistroTabela;

    private byte[] registeredApplicationProviderIdentifier;
    private byte[] certificationAuthorityPublicKeyIndex;
    private byte[] certificateSerialNumber;

    /**
     * Copies each builder field as it stands at this moment, so setting the builder again later
     * does not change an instance already built. The byte arrays are the same array objects the
     * builder holds, so changes to their contents afterwards show through both.
     */
    private TabelaCertificadosRevogados(Builder builder) {
        this.identificadorRedeCredenciadora = builder.identificadorRedeCredenciadora;
        this.indiceRegistroTabela = builder.indiceRegistroTabela;
        this.registeredApplicationProviderIdentifier = builder.registeredApplicationProviderIdentifier;
        this.certificationAuthorityPublicKeyIndex = builder.certificationAuthorityPublicKeyIndex;
        this.certificateSerialNumber = builder.certificateSerialNumber;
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

    public byte[] obtemCertificateSerialNumber() {
        return certificateSerialNumber;
    }

    /**
     * Any field left unset keeps its Java default: the two ints stay 0 and the three arrays stay
     * null. build runs no checks on them.
     */
    public static class Builder {
        private int identificadorRedeCredenciadora;
        private int indiceRegistroTabela;

        private byte[] registeredApplicationProviderIdentifier;
        private byte[] certificationAuthorityPublicKeyIndex;
        private byte[] certificateSerialNumber;

        public Builder informaIdentificadorRedeCredenciadora(int identificadorRedeCredenciadora) {
            this.identificadorRedeCredenciadora = identificadorRedeCredenciadora;
            return this;
        }

        public Builder informaIndiceRegistroTabela(int indiceRegistroTabela) {
            this.indiceRegistroTabela = indiceRegistroTabela;
            return this;
        }

        public Builder informaRegisteredApplicationProviderIdentifier(byte[] registeredApplicationProviderIdentifier) {
            this.registeredApplicationProviderIdentifier = registeredApplicationProviderIdentifier;
            return this;
        }

        public Builder informaCertificationAuthorityPublicKeyIndex(byte[] certificationAuthorityPublicKeyIndex) {
            this.certificationAuthorityPublicKeyIndex = certificationAuthorityPublicKeyIndex;
            return this;
        }

        public Builder informaCertificateSerialNumber(byte[] certificateSerialNumber) {
            this.certificateSerialNumber = certificateSerialNumber;
            return this;
        }

        /**
         * The builder can be reused; each call returns a fresh instance that reflects the fields
         * set so far.
         */
        public TabelaCertificadosRevogados build() {
            return new TabelaCertificadosRevogados(this);
        }
    }
}
