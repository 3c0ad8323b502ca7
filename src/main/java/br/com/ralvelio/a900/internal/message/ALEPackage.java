/*
 * Builds and parses a framed binary package. On send, the payload is deflated when that makes it
 * shorter, zero-padded and encrypted with 3DES in ECB mode under a key looked up by index,
 * prefixed by an MD5 digest, and wrapped in a header: a 4-byte little-endian length, an indicator
 * byte and the key index. getReceivedPackage reads the indicator bits and undoes those steps in
 * reverse order: checksum check, then decryption, then inflation. The helpers pass results to each
 * other through instance fields such as encryptedPackage, decryptedPackage and temp rather than
 * through return values, so calls on one instance must not overlap. Both public methods clear
 * these fields in a finally block.
 */
package br.com.ralvelio.a900.internal.message;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.message.encryption.Encryption;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ALEPackage
{
    private Context       context;
    /**
     * Bit flags set by activateBit and read by isBitActive: bit 0 means compression, bit 1
     * encryption and bit 2 checksum, so a compressed, encrypted, checksummed package carries 0x07.
     */
    private byte          indCompressCryptChecksum;

    private byte []       encryptedPackage;
    private byte []       decryptedPackage;
    private byte []       compressedPackage;
    private byte []       decompressedPackage;
    private boolean       isPackageCompressed;
    private byte []       formattedPackage;
    private byte []       packageWithChecksum;
    private byte []       originalPackage;
    private byte []       key3DES;
    private byte []       temp;
    private int           compressedMessageLength;
    private int           decompressedMessageLength;

    /**
     * Offset of the first byte after the 4-byte length and the indicator byte; the key-index byte
     * sits here when the package is encrypted.
     */
    private static final int      HEADER_MESSAGE_LENGTH_ALE = 5;
    private static final short    PKG_COMPRESSION_POSITION = 0;
    private static final short    PKG_ENCRYPTION_POSITION  = 1;
    private static final short    PKG_CHECKSUM_POSITION    = 2;
    private static final short    CHECKSUM_SIZE     = 16;
        
    public ALEPackage (Context context) throws Exception
    {
        this.context = context;
    }

    /**
     * Sets one bit without clearing the others; getPackageToSend resets the byte to 0 first, so
     * flags do not carry over from an earlier package.
     */
    private void activateBit(int bit)
    {
        indCompressCryptChecksum = (byte)(indCompressCryptChecksum |= (0x01 << bit));
    }

    /**
     * Expects parm_data at parm_offset to hold a 4-byte little-endian ciphertext length followed
     * by the ciphertext, as encrypt3DES writes it, and leaves the plaintext in decryptedPackage. A
     * missing key or a length that does not fit throws ValidationException.
     */
    private boolean decrypt3DES (byte [] parm_data, int parm_offset, int parm_indPublicKey) throws Exception
    {
        decryptedPackage = null;
        temp             = null;

        this.key3DES = Encryption.getInstance(context).getKey(parm_indPublicKey);
        if (this.key3DES == null)
            throw new ValidationException(
                context.getString(R.string.ralvelio_a920_sdk_internal_error_encryption_key_not_found, parm_indPublicKey));

        int dataLength = this.getMessageLength (parm_data, parm_offset);
        if (parm_data.length < (dataLength + 4))
            throw new ValidationException(
                context.getString(R.string.ralvelio_a920_sdk_internal_error_decrypting_message_invalid_length));

        byte [] tempData = new byte [dataLength];
        System.arraycopy (parm_data, (parm_offset + 4), tempData, 0, tempData.length);
        
        SecretKeySpec   key = new SecretKeySpec (this.key3DES, "DESede");
        // ECB without padding needs a ciphertext length that is a multiple of 8; doFinal throws
        // otherwise.
        Cipher          cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        
        cipher.init (Cipher.DECRYPT_MODE, key);
        this.temp = cipher.doFinal (tempData);
        
        // The plaintext starts with its own 4-byte little-endian length, so only those 4 bytes
        // plus that many more are kept and the zero padding is dropped: a 16-byte plaintext whose
        // prefix reads 9 yields 13 bytes.
        dataLength = getMessageLength(this.temp, 0) + 4;
        if (dataLength > this.temp.length)
            throw new ValidationException( context.getString(R.string.ralvelio_a920_sdk_internal_error_decrypting_message_invalid_length));

        this.decryptedPackage = new byte [dataLength];
        System.arraycopy (this.temp, 0, this.decryptedPackage, 0, dataLength);
        
        return true;
    }

    /**
     * Writes a 4-byte little-endian ciphertext length followed by the ciphertext into
     * encryptedPackage; any failure clears that field before rethrowing.
     */
    private boolean encrypt3DES (byte [] parm_data, int parm_indPublicKey) throws Exception
    {
        this.encryptedPackage = null;
        this.temp             = null;

        try
        {
            if ((parm_data.length % 8) != 0) // Pad with zeros to a multiple of 8 bytes
            {
				// Rounds up to the next multiple of 8: 13 bytes gives iMultiplesPackage 2 and
				// iRest 3, a 16-byte block whose extra bytes are zero. Empty input is already a
				// multiple of 8 and stays empty.
				int iMultiplesPackage = (parm_data.length / 8) + 1;
				int iRest = (iMultiplesPackage * 8) - parm_data.length;
				byte[] bNewPackage = new byte[parm_data.length + iRest];
				System.arraycopy(parm_data, 0, bNewPackage, 0, parm_data.length);
                parm_data = bNewPackage;
            }
            this.key3DES = Encryption.getInstance(context).getKey(parm_indPublicKey);
            if (this.key3DES == null)
                throw new ValidationException(
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_encryption_key_not_found, parm_indPublicKey));
            
            SecretKeySpec   key = new SecretKeySpec (this.key3DES, "DESede");
            Cipher          cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            
            cipher.init (Cipher.ENCRYPT_MODE, key);
            this.temp = cipher.doFinal (parm_data);
            // The length prefix counts only the ciphertext, not its own 4 bytes, which is the
            // value decrypt3DES reads back.
            this.encryptedPackage = new byte [this.temp.length + 4];
            setMessageLength (this.encryptedPackage, this.temp.length);
            System.arraycopy (this.temp, 0, this.encryptedPackage, 4, this.temp.length);       
        }
        catch (Throwable e)
        {
            this.encryptedPackage = null;
            throw e;
        }
        finally
        {
            this.temp = null;
        }
        
        return true;
    }

    /**
     * Renders each byte as two lowercase hex digits, so a 16-byte digest becomes a 32-character
     * string; checksums are compared in this form.
     */
    private String getHexValue (byte [] data) throws Exception
    {
        StringBuilder sdata = new StringBuilder (data.length * 2);
        
        for (int i = 0; i < data.length; i++)
            sdata.append (String.format ("%02x", data [i]));
        
        return sdata.toString();
    }

    /**
     * Reads 4 bytes from parm_offset as a little-endian int: the bytes 16, 0, 0, 0 give 16. The
     * array must hold 4 bytes from the offset or indexing throws.
     */
    private int getMessageLength (byte[] parm_data, int parm_offset)
    {
        ByteBuffer buffer = ByteBuffer.allocate (4);
        buffer.order (ByteOrder.LITTLE_ENDIAN);
        
        for (int i = 0; i < 4; i++)
            buffer.put (parm_data [i + parm_offset]);
        
        return buffer.getInt (0);
    }

    /**
     * The byte argument arrives sign-extended, which does not affect bits 0 to 2.
     */
    private boolean isBitActive(int indCompressCryptChecksum, int bitNumber)
    {
        int bit = (indCompressCryptChecksum >> bitNumber) & 0x01;
        
        return bit != 0;
    }

    /**
     * Deflates data in one call into a buffer twice its size and keeps the result only when the
     * compressed bytes plus a 4-byte length prefix are shorter than the input. For example, 1000
     * bytes that deflate to 300 give 304, so isPackageCompressed becomes true and
     * decompressedPackage holds the prefixed deflate output. Otherwise isPackageCompressed stays
     * false and the caller sends the input unchanged.
     */
    private boolean isCompressionOk (byte[] data)
    {
        try
        {
            this.temp                     = null;
            this.decompressedPackage      = null;
            this.isPackageCompressed      = false;
            this.compressedMessageLength  = 0;

            this.temp = new byte[data.length * 2];

            Deflater compress = new Deflater();
            compress.setInput (data);
            compress.finish ();

            this.compressedMessageLength = compress.deflate(this.temp);
            compress.end();

            if ((this.compressedMessageLength + 4) < data.length)  // Obs.: 4 bytes for inclusion of messageLength
            {
                this.decompressedPackage = new byte [this.compressedMessageLength + 4];
                setMessageLength (this.decompressedPackage, this.compressedMessageLength);
                System.arraycopy (this.temp, 0, this.decompressedPackage, 4, this.compressedMessageLength);
                this.isPackageCompressed = true;
            }
        }
        finally
        {
            this.temp = null;
        }

        return true;
    }
    
    /**
     * Inflates the deflate stream described by the 4-byte little-endian length at offset, leaving
     * the output in compressedPackage and its size in decompressedMessageLength.
     */
    private boolean isDecompressionOk (byte [] data, int offset) throws Exception
    {
        this.compressedPackage = null;

        try
        {
            int lengthCompressedData;

            this.decompressedMessageLength = 0;
            lengthCompressedData = getMessageLength (data, offset);

            // The array must end exactly where the stream ends, so trailing bytes are rejected.
            if (data.length != (lengthCompressedData + offset + 4))   // Obs: 4 bytes for inclusion of messageLength
                throw new ValidationException(
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_decrypting_message_invalid_length));
            
            Inflater decompress = new Inflater ();
            decompress.setInput (data, (offset + 4), lengthCompressedData); // Compressed data starts after the length prefix

            // Inflation happens in one call into a 65536-byte buffer, so at most 65536 bytes come
            // out.
            temp = new byte [65536];
            this.decompressedMessageLength = decompress.inflate (temp);

            this.compressedPackage = new byte [this.decompressedMessageLength];
            System.arraycopy (temp, 0, this.compressedPackage, 0, this.decompressedMessageLength);

            decompress.end ();
        }
        catch (Throwable e)
        {
            this.compressedPackage = null;
            throw e;
        }
        
        return true;
    }

    /**
     * Recomputes MD5 over everything after the stored 16-byte digest and compares the two as hex
     * strings. The digest follows the length and indicator bytes and, when the package is
     * encrypted, the key-index byte, which puts it at offset 5 or 6.
     */
    private boolean isValidChecksum (byte [] data, boolean isPackageEncrypted)  throws Exception
    {
        short offset;

        if (isPackageEncrypted)
            offset = (byte)(5 + 1);
        else
            offset = HEADER_MESSAGE_LENGTH_ALE;
        
        byte [] checksum = new byte [CHECKSUM_SIZE];
        System.arraycopy (data, offset, checksum, 0, checksum.length);

        String checksumResult = getHexValue (checksum);

        byte [] temp = new byte [(data.length - offset - checksum.length)];
        System.arraycopy (data, (offset + checksum.length), temp, 0, temp.length);

        MessageDigest    md5 = MessageDigest.getInstance ("MD5");
        byte []          digest = md5.digest (temp);
        String realCheckSum = getHexValue (digest);

        return realCheckSum.equals (checksumResult);
    }

    /**
     * Stores the MD5 digest of data followed by data itself in packageWithChecksum, so the result
     * is 16 bytes longer than the input.
     */
    private boolean setChecksum (byte [] data)  throws Exception
    {
        MessageDigest    md5;
        
        try
        {
            this.packageWithChecksum = null;
            md5 = MessageDigest.getInstance ("MD5");

            byte [] digest = md5.digest(data);
            this.packageWithChecksum = new byte [data.length + CHECKSUM_SIZE];
            System.arraycopy (digest, 0, this.packageWithChecksum, 0, CHECKSUM_SIZE);
            System.arraycopy (data, 0, this.packageWithChecksum, CHECKSUM_SIZE, data.length); // Message in the package after the checksum
        }
        finally
        {
            this.temp = null;
        }

        return true;
    }

    /**
     * Writes messageLength as 4 little-endian bytes into the first 4 bytes of data, always from
     * index 0; for example, 42 becomes 42, 0, 0, 0.
     */
    private void setMessageLength (byte[] data, int messageLength)
    {
        ByteBuffer    bb = ByteBuffer.allocate (4);

        bb.order (ByteOrder.LITTLE_ENDIAN);
        bb.putInt (messageLength);
        
        for (int i = 0; i < 4; i++)
            data [i] = bb.get(i);
    }

    /**
     * Steps run in a fixed order: compression, then encryption, then the checksum over the
     * encrypted bytes, and each step sets its indicator bit after it completes. indPublicKey
     * selects the 3DES key and is also sent as a single byte, so only its low 8 bits reach the
     * receiver.
     */
    public byte [] getPackageToSend (byte [] inPackage, int indPublicKey) throws Exception
    {
        byte []        e2e;

        try
        {
            this.formattedPackage = null;
            this.indCompressCryptChecksum = 0;
            
            if (isCompressionOk (inPackage) == false)
                return null;
            
            if (this.isPackageCompressed)
            {
                activateBit (PKG_COMPRESSION_POSITION);
                // From here on, the length-prefixed deflate output is what gets encrypted;
                // decrypt3DES later uses that prefix to strip the padding.
                inPackage = this.decompressedPackage;
            }
            
            if (encrypt3DES (inPackage, indPublicKey) == false)
                return null;
            
            activateBit (PKG_ENCRYPTION_POSITION); // Set the indicator to indicate package is encrypted

            if (setChecksum (this.encryptedPackage) == false)   // Set checksum after encryption
                return null;

            activateBit (PKG_CHECKSUM_POSITION); // Set the indicator to indicate package has checksum

            // Final package format: 4 bytes(msg len) + byte(indic compress+crypto+checksum) + byte(keyIndex) + checksum(16 bytes) + encrypted package
            e2e = new byte [2 + this.packageWithChecksum.length];
            this.temp = null;
            this.temp = e2e;
            e2e [0] = this.indCompressCryptChecksum;
            e2e [1] = (byte)indPublicKey;
            System.arraycopy (this.packageWithChecksum, 0, e2e, 2, this.packageWithChecksum.length);

            // The length written at the front counts the whole package, including its own 4 bytes.
            // A 13-byte input that does not shrink under deflate pads to 16 bytes, becomes 20 with
            // its ciphertext prefix, 36 with the digest, 38 with the indicator and key bytes, and
            // 42 here, so the prefix reads 42.
            this.formattedPackage = new byte [e2e.length + 4];  // Obs.: 4 bytes of message length
            setMessageLength (this.formattedPackage, this.formattedPackage.length);
            System.arraycopy (this.temp, 0, this.formattedPackage, 4, this.temp.length);
        }
        finally
        {
            // Intermediate buffers are cleared on every exit, including exceptions, while
            // formattedPackage still holds the returned array.
            this.encryptedPackage = null;
            this.decompressedPackage = null;
            this.packageWithChecksum = null;
            this.temp = null;
        }
        
        return this.formattedPackage;
    }

    /**
     * Reverses getPackageToSend using the indicator byte at index 4. offset starts past the length
     * and indicator bytes, then moves past the key-index byte when the package is encrypted and
     * past the digest when the checksum bit is set. It therefore lands on the first payload byte:
     * 22 for an encrypted, checksummed package. A digest mismatch returns null, and malformed
     * lengths throw.
     */
    public byte [] getReceivedPackage (byte [] e2e) throws Exception
    {
        try
        {
            this.decryptedPackage = null;
            this.temp             = null;
            this.originalPackage  = null;

            byte indicators = e2e [4]; // Byte after the 4-byte message length
            int offset = HEADER_MESSAGE_LENGTH_ALE;   // Message length + header

            boolean isPackageEncrypted = isBitActive (indicators, PKG_ENCRYPTION_POSITION);

            if (isPackageEncrypted) // Key index byte
                offset++;

            if (isBitActive (indicators, PKG_CHECKSUM_POSITION)) // Checksum
            {
                if (isValidChecksum (e2e, isPackageEncrypted))
                    offset += CHECKSUM_SIZE;
                else
                    return null;
            }

            if (isBitActive (indicators, PKG_ENCRYPTION_POSITION)) // Decryption
            {
                // The key index follows the indicator byte
                if (decrypt3DES (e2e, offset, e2e [HEADER_MESSAGE_LENGTH_ALE]) == false)
                    return null;

                // Without compression, the decrypted plaintext, length prefix included, is the
                // result.
                if ( (isBitActive(indicators, PKG_COMPRESSION_POSITION)) == false)  // No compression
                {
                    this.originalPackage = new byte [this.decryptedPackage.length];
                    System.arraycopy (this.decryptedPackage, 0, this.originalPackage, 0, this.originalPackage.length);

                    return this.originalPackage;
                }
            }

            if (isBitActive(indicators, PKG_COMPRESSION_POSITION)) // Decompression
            {
                boolean isCompressionOk;

                // decryptedPackage holds exactly its prefix plus the stream, which meets the
                // exact-length check in isDecompressionOk at offset 0.
                if (isBitActive(indicators, PKG_ENCRYPTION_POSITION))
                    isCompressionOk = isDecompressionOk (this.decryptedPackage, 0); // Decrypted package starts with its length
                else
                    isCompressionOk = isDecompressionOk (e2e, offset);

                if (isCompressionOk)
                {
                    this.originalPackage = new byte [this.decompressedMessageLength];
                    System.arraycopy(this.compressedPackage, 0, this.originalPackage, 0, this.decompressedMessageLength);
                }
                else
                    return null;
            }
            else
            {
                // Neither encrypted nor compressed: everything after the header and the optional
                // digest is returned as is.
                this.originalPackage = new byte [e2e.length - offset];
                System.arraycopy(e2e, offset, this.originalPackage, 0, (e2e.length - offset));  // Obs.: offset is in the field where the data starts
            }

            return this.originalPackage;
        }
        finally
        {
            // originalPackage is left in place for the caller; the other buffers are dropped even
            // when an exception escapes.
            this.compressedPackage = null;
            this.decryptedPackage  = null;
            this.temp              = null;
        }
    }
    
}
