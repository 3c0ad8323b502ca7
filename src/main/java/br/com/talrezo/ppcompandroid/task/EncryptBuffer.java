/*
 * Encrypts a data block on the pinpad on a background thread and reports a
 * SaidaComandoEncryptBuffer to the callback given to the constructor. doInBackground builds the
 * PP_EncryptBuffer input from the requested mode and stores the return code and raw output in
 * fields. onPostExecute, on the UI thread, reads those fields and splits DUKPT output into KSN and
 * ciphertext. Because the state of each run lives in fields, an instance serves one execution.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.constants.Retornos;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class EncryptBuffer extends AsyncTask<EntradaComandoEncryptBuffer,
        Void, SaidaComandoEncryptBuffer> {

    private int encryptResult;
    private PPCompAndroid ppCompAndroid;
    /**
     * The mode code sent to the pinpad: 0 for DES and 1 for 3DES with MK/WK, 2 for DUKPT DES and 3
     * for DUKPT 3DES, or 5 when CBC is requested for either DUKPT mode. onPostExecute uses 2, 3
     * and 5 to choose DUKPT parsing.
     */
    private int modoCriptografia;
    private EntradaComandoEncryptBuffer.EncryptBufferCallback encryptBufferCallback;
    private byte[] vbOutput;
    private String output;
    private int sizeDataIn;

    public EncryptBuffer(EntradaComandoEncryptBuffer.EncryptBufferCallback encryptBufferCallback) {
        this.encryptBufferCallback = encryptBufferCallback;
        this.ppCompAndroid = PPCompDevice.getPPCompAndroid();
    }

    @Override
    protected SaidaComandoEncryptBuffer doInBackground(EntradaComandoEncryptBuffer... entradaEncryptBuffers) {

        // The buffer is pre-filled with spaces, so bytes the pinpad does not write decode as
        // spaces.
        vbOutput = new byte[1024];

        Arrays.fill((vbOutput), ((byte) 0x20));

        StringBuilder inputEncrypt = new StringBuilder();

        // If the requested mode matches neither branch below, the mode stays 0 and an empty input
        // string is sent.
        modoCriptografia = 0;

        if (entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_3DES ||
                entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_DES) {

            if (entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_DES) {
                modoCriptografia = 0;
            }

            if (entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.MK_WK_3DES) {
                modoCriptografia = 1;
            }

            inputEncrypt.append(String.format("%d", modoCriptografia));
            inputEncrypt.append(String.format("%02d", entradaEncryptBuffers[0].obtemIndiceChave()));
            // ISO-8859-1 maps each byte to one character. The working key is left-justified to 32
            // characters and the block right-justified to 16, and neither is cut.
            inputEncrypt.append(String.format("%-32s", new String(entradaEncryptBuffers[0].obtemWorkingKey(), StandardCharsets.ISO_8859_1)));
            inputEncrypt.append(String.format("%16s", new String(entradaEncryptBuffers[0].obtemBlocoDados(), StandardCharsets.ISO_8859_1)));

        }

        if (entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.DUKPT_3DES ||
                entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.DUKPT_DES) {

            modoCriptografia = 2;

            if (entradaEncryptBuffers[0].obtemModoCriptografia() == ModoCriptografia.DUKPT_3DES) {
                modoCriptografia = 3;
            }

            if (entradaEncryptBuffers[0].modoBlocoCBC()) {
                modoCriptografia = 5;
            }

            // sizeDataIn is set only on this DUKPT path; for MK/WK it stays 0, so the size check
            // below always passes.
            sizeDataIn = new String(entradaEncryptBuffers[0].obtemBlocoDados(), StandardCharsets.ISO_8859_1).length();

            inputEncrypt.append(String.format("%d", modoCriptografia));
            inputEncrypt.append(String.format("%02d", entradaEncryptBuffers[0].obtemIndiceChave()));
            // The byte count is half the hex length: 32 hex characters give "016".
            inputEncrypt.append(String.format("%03d", (sizeDataIn / 2)));
            inputEncrypt.append(new String(entradaEncryptBuffers[0].obtemBlocoDados(), StandardCharsets.ISO_8859_1));

        }

        // Blocks of 1000 characters or more (500 bytes, the smallest count that would not fit
        // three digits once halved beyond 999 characters) are rejected with the PP_INVPARM
        // ordinal, and the pinpad is not called.
        if (sizeDataIn < 1000) {
            encryptResult = ppCompAndroid.PP_EncryptBuffer(inputEncrypt.toString(), vbOutput);
        } else {
            encryptResult = Retornos.PP_INVPARM.ordinal();
        }

        SaidaComandoEncryptBuffer saidaComandoEncryptBuffer = new SaidaComandoEncryptBuffer();

        // output is set only when the code is 0; otherwise it stays null, and onPostExecute reads
        // it only when the code parses to OK.
        if (encryptResult == 0) {
            output = new String(vbOutput, 0, vbOutput.length, StandardCharsets.ISO_8859_1);
        }

        return saidaComandoEncryptBuffer;
    }

    @Override
    protected void onPostExecute(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer) {

        saidaComandoEncryptBuffer.informaResultadoOperacao(RetornoPinpad.parseCodigoRetorno(encryptResult));

        if (RetornoPinpad.parseCodigoRetorno(encryptResult) == CodigosRetorno.OK) {

            if (modoCriptografia == 2 || modoCriptografia == 3 || modoCriptografia == 5) {

                // DUKPT output holds a 20-character KSN, a three-digit byte count at 20-22, and
                // then twice that many hex characters of ciphertext from 23. A count of "008"
                // takes characters 23 to 38.
                saidaComandoEncryptBuffer.informaKSN(output.substring(0, 20).getBytes());

                int outLength = Integer.parseInt(output.substring(20, 23));

                saidaComandoEncryptBuffer.informaDadosCriptografados((output.substring(23, 23 + (outLength * 2))).getBytes());

            } else {
                // For MK/WK modes, the first 16 output characters are the encrypted block.
                saidaComandoEncryptBuffer.informaDadosCriptografados((output.substring(0, 16)).getBytes());
            }

            saidaComandoEncryptBuffer.informaResultadoOperacao(RetornoPinpad.parseCodigoRetorno(encryptResult));

        }

        // The callback runs for every outcome, and on failure it carries only the result code.
        encryptBufferCallback.comandoEncryptBufferEncerrado(saidaComandoEncryptBuffer);

        super.onPostExecute(saidaComandoEncryptBuffer);
    }

}
