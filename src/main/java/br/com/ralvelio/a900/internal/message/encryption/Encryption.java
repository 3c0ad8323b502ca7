package br.com.ralvelio.a900.internal.message.encryption;

import android.content.Context;

//
// Chaves de transporte 3DES (DESede, 24 bytes) dos pacotes ALE trocados com o switch,
// pelo índice de chave que segue o byte de indicadores do pacote.
//
public class Encryption
{
    private static Encryption instance = null;

    private static final byte[][] TRANSPORT_KEYS = {
            {
                    (byte) 0x52, (byte) 0x41, (byte) 0x4C, (byte) 0x56, (byte) 0x45, (byte) 0x4C, (byte) 0x49, (byte) 0x4F,
                    (byte) 0x13, (byte) 0x57, (byte) 0x9B, (byte) 0xDF, (byte) 0x02, (byte) 0x46, (byte) 0x8A, (byte) 0xCE,
                    (byte) 0xA9, (byte) 0x00, (byte) 0x5A, (byte) 0x9E, (byte) 0x37, (byte) 0xC1, (byte) 0x6D, (byte) 0xF2
            }
    };

    private Context context;

    private Encryption(Context context)
    {
        this.context = context;
    }

    public static Encryption getInstance(Context context)
    {
        if (Encryption.instance == null)
            Encryption.instance = new Encryption(context);

        return Encryption.instance;
    }

    public byte[] getKey(int keyIndex)
    {
        if (keyIndex < 0 || keyIndex >= TRANSPORT_KEYS.length)
            return null;

        return TRANSPORT_KEYS[keyIndex];
    }
}
