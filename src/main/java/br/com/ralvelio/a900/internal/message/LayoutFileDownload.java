/*
 * Holds the fields of one layout-file download record and turns them into a fixed-size
 * little-endian byte array whose layout depends on the protocol version. Setters fill the fields,
 * and the three text setters turn strings into 50-byte fields. getBytes then writes the fields in
 * a fixed order into a buffer sized by getTamanhoRegistro. For protocol 130 or lower the old name
 * and the action are left out.
 */
package br.com.ralvelio.a900.internal.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LayoutFileDownload {
    
    short code;
    short version;
    byte[] name;
    byte[] oldName;
    byte[] path;
    short totalParts;
    /**
     * getBytes writes only the first 16 bytes of this array. The setter keeps the caller's array
     * without copying it, and the getter returns that same array.
     */
    byte[] checkSum;
    int size;
    byte type;
    byte action;
    
    private byte[] intToBytes(final int valor) {
        
        // For example, 0x01020304 becomes the bytes 04 03 02 01. get(i) reads by absolute index,
        // so the buffer position left after putInt does not matter.
        ByteBuffer buf1 = ByteBuffer.allocate(4);
        buf1.order(ByteOrder.LITTLE_ENDIAN);
        buf1.putInt(valor);
        
        final byte[]resultado = new byte[4]; 
        for (int i = 0; i < 4; i++)
            resultado[i] = buf1.get(i);
        
        return resultado;
    }
    
    private byte[] shortToBytes(final short valor) {

        // For example, 0x0102 becomes 02 01, with the low byte first.
        ByteBuffer buf1 = ByteBuffer.allocate(2);
        buf1.order(ByteOrder.LITTLE_ENDIAN);
        buf1.putShort(valor);

        final byte[]resultado = new byte[2]; 
        for (int i = 0; i < 2; i++)
            resultado[i] = buf1.get(i);

        return resultado;
    }
    
    
    public LayoutFileDownload() {
    }

    public byte getAction() {
        return action;
    }
    
    // Versions above 130 also carry the old name and the action
    public byte[] getBytes(int protocolVersion) {
        
        // name, path and checkSum must be non-null and hold at least 50, 50 and 16 bytes, as must
        // oldName above version 130, or arraycopy throws.
        final byte[]resultado = new byte[getTamanhoRegistro(protocolVersion)];
        
        byte[]loBytes;
        short pos = 0;
        
        loBytes = shortToBytes(code);
        System.arraycopy(loBytes, 0, resultado, pos, 2);
        pos += 2;

        loBytes = shortToBytes(version);
        System.arraycopy(loBytes, 0, resultado, pos, 2);
        pos += 2;
        
        System.arraycopy(name, 0, resultado, pos, 50);
        pos += 50;
        
        if (protocolVersion > 130) {
            System.arraycopy(oldName, 0, resultado, pos, 50);
            pos += 50;
        }
        
        System.arraycopy(path, 0, resultado, pos, 50);
        pos += 50;
        
        loBytes = shortToBytes(totalParts);
        System.arraycopy(loBytes, 0, resultado, pos, 2);
        pos += 2;
        
        System.arraycopy(checkSum, 0, resultado, pos, 16);
        pos += 16;
        
        loBytes = intToBytes(size);
        System.arraycopy(loBytes, 0, resultado, pos, 4);
        pos += 4;
        
        // In a 127-byte record, type lands at offset 126, the last byte. Above version 130 the
        // extra 50 bytes move it to 176, and action fills 177.
        resultado[pos] = type;
        
        if (protocolVersion > 130) {
            pos++;
            resultado[pos] = action;
        }
        
        return resultado;
    }

    public byte[] getCheckSum() {
        return checkSum;
    }

    public short getCode() {
        return code;
    }

    public byte[] getName() {
        return name;
    }

    public byte[] getOldName() {
        return oldName;
    }

    public byte[] getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public short getTamanhoRegistro(int protocolVersion) {
        // 2+2+50+50+2+16+4+1 gives 127. Adding the 50-byte old name and the 1-byte action gives
        // 178.
        if (protocolVersion <= 130)
            return 127;
        return 178;
    }

    public short getTotalParts() {
        return totalParts;
    }

    public byte getType() {
        return type;
    }

    public short getVersion() {
        return version;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public void setCheckSum(byte[]checkSum) {
        this.checkSum = checkSum;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public void setName(String name) {
        // For 50 or more characters, the bytes of the first 50 characters are stored as they are.
        // A multibyte default charset can make that array longer than 50, and getBytes then copies
        // only its first 50 bytes. Shorter strings are zero-padded: "ABC" in a single-byte charset
        // gives 3 bytes and 47 zeros. A null string throws NullPointerException.
        if (name.length() >= 50)
            this.name = name.substring(0, 50).getBytes();
        else {
            this.name = new byte[50];
            System.arraycopy(name.getBytes(), 0, this.name, 0, Math.min(name.getBytes().length, 50));
        }
    }

    public void setOldName(String oldName) {
        // Truncates and pads the same way as setName. getBytes reads this field only when the
        // protocol version is above 130.
        if (oldName.length() >= 50)
            this.oldName = oldName.substring(0, 50).getBytes();
        else {
            this.oldName = new byte[50];
            System.arraycopy(oldName.getBytes(), 0, this.oldName, 0, Math.min(oldName.getBytes().length, 50));
        }
    }

    public void setPath(String path) {
        if (path.length() >= 50)
            this.path = path.substring(0, 50).getBytes();
        else {
            this.path = new byte[50];
            System.arraycopy(path.getBytes(), 0, this.path, 0, Math.min(path.getBytes().length, 50));
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotalParts(short totalParts) {
        this.totalParts = totalParts;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setVersion(short version) {
        this.version = version;
    }
}
