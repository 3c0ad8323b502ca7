package br.com.talrezo.ppcompandroid.util;

import android.content.Context;

import java.io.File;

public class Util {
    private static final byte SYN = 0x16;
    private static final byte ETB = 0x17;

    /*
    **    Enquadra um comando para o pinpad externo: <SYN> comando <ETB> CRC16 (polinomio 1021h, valor inicial 0,
    **    calculado sobre o comando e o <ETB>)
     */
    public static byte[] addProtocol(byte[] comando) {
        byte[] pacote = new byte[comando.length + 4];
        pacote[0] = SYN;
        System.arraycopy(comando, 0, pacote, 1, comando.length);
        pacote[comando.length + 1] = ETB;
        int crc = 0;
        for (int i = 1; i < comando.length + 2; i++) {
            crc ^= (pacote[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        pacote[comando.length + 2] = (byte) (crc >> 8);
        pacote[comando.length + 3] = (byte) crc;
        return pacote;
    }

    /*
    **    Cria a pasta de arquivos da biblioteca (onde fica, por exemplo, o keymap.dat)
     */
    public static void createFolder(Context context) {
        File pasta = context.getFilesDir();
        if (!pasta.exists()) {
            pasta.mkdirs();
        }
    }
}
