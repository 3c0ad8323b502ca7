/*
 * Gathers the inputs of a buffer encryption command and can only be built through its Builder. The
 * Builder's constructor demands the data block, the cryptography mode and the key index. The CBC
 * flag, DUKPT variant, working key and CBC initialization vector are optional chained settings.
 * build copies everything into the outer object, which exposes only getters, and the result
 * arrives through EncryptBufferCallback as a SaidaComandoEncryptBuffer.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;

public class EntradaComandoEncryptBuffer {
    /**
     * The declaration order puts DAT3 last, so ordinal() gives 0 for DAT1, 1 for DAT2, 2 for DAT4,
     * 3 for DAT5 and 4 for DAT3. Any mapping based on ordinal has to account for that order.
     */
    public enum VarianteDUKPT {
        VARIANTE_DAT1,VARIANTE_DAT2,VARIANTE_DAT4,VARIANTE_DAT5,VARIANTE_DAT3
    }

    private byte[] blocoDados;
    private ModoCriptografia modoCriptografia;
    /**
     * Defaults to false, both here and in the Builder, when informaModoBlocoCBC is never called.
     */
    private boolean modoBlocoCBC = false;

    private VarianteDUKPT varianteDUKPT;
    private int indiceChave;

    private byte[] workingKey;

    private byte[] vetorInicializacaoCBC;

    /**
     * Takes a snapshot of the builder's fields. The array fields share the same objects the
     * builder holds.
     */
    private EntradaComandoEncryptBuffer(Builder builder) {
        blocoDados = builder.blocoDados;
        modoCriptografia = builder.modoCriptografia;
        modoBlocoCBC = builder.modoBlocoCBC;

        varianteDUKPT = builder.varianteDUKPT;
        indiceChave = builder.indiceChave;

        workingKey = builder.workingKey;

        vetorInicializacaoCBC = builder.vetorInicializacaoCBC;
    }

    public byte[] obtemBlocoDados() {
        return blocoDados;
    }

    public ModoCriptografia obtemModoCriptografia() {
        return modoCriptografia;
    }

    public boolean modoBlocoCBC() {
        return modoBlocoCBC;
    }

    public VarianteDUKPT obtemVarianteDUKPT() {
        return varianteDUKPT;
    }

    public int obtemIndiceChave() {
        return indiceChave;
    }

    public byte[] obtemWorkingKey() {
        return workingKey;
    }

    public byte[] obtemVetorInicializacaoCBC() {
        return vetorInicializacaoCBC;
    }

    public static class Builder {
        private byte[]              blocoDados;
        private ModoCriptografia modoCriptografia;
        private boolean modoBlocoCBC = false;

        private VarianteDUKPT varianteDUKPT;
        private int indiceChave;

        private byte[] workingKey;

        private byte[] vetorInicializacaoCBC;

        /**
         * The three required values go through this constructor. The optional ones stay null, or
         * false for the CBC flag, unless their informa methods are chained before build.
         */
        public Builder(byte[] blocoDados, ModoCriptografia modoCriptografia, int indiceChave) {
            this.blocoDados = blocoDados;
            this.modoCriptografia = modoCriptografia;
            this.indiceChave = indiceChave;
        }

        public Builder informaModoBlocoCBC(boolean modoBlocoCBC) {
            this.modoBlocoCBC = modoBlocoCBC;
            return this;
        }

        public Builder informaVarianteDUKPT(VarianteDUKPT varianteDUKPT) {
            this.varianteDUKPT = varianteDUKPT;
            return this;
        }

        public Builder informaWorkingKey(byte[] workingKey) {
            this.workingKey = workingKey;
            return this;
        }

        public Builder informaVetorInicializacaoCBC(byte[] vetorInicializacaoCBC) {
            this.vetorInicializacaoCBC = vetorInicializacaoCBC;
            return this;
        }

        public EntradaComandoEncryptBuffer build() {
            return new EntradaComandoEncryptBuffer(this);
        }
    }

    public interface EncryptBufferCallback {
        void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer);
    }
}
