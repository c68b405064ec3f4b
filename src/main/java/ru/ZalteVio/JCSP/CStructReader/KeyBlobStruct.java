/*
 * Parses and rebuilds a private key blob. read takes a blob header, requires key type 7, then
 * reads a four-byte bit length and treats every remaining byte of the stream as key data. write
 * emits a header built from the stored algorithm and reserved value with version 2, then the bit
 * length and the key data, and it works only once the blob has been filled by read or by the
 * copying constructor. isLengthValid compares the data size with the bit length, and clear zeroes
 * and drops the key bytes.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ru.ZalteVio.JCP.tools.Array;

/**
 * Блоб закрытого ключа: BLOBHEADER (тип 7), длина ключа в битах, затем данные ключа
 * (длина/8 байтов).
 */
public class KeyBlobStruct {

    public static final byte PRIVATEKEYBLOB = 7;

    /** Поле int. */
    public static final class IntValue {
        public int value;
    }

    /** Поле short. */
    public static final class ShortValue {
        public short value;
    }

    /** Заголовок блоба. */
    public static final class Header {
        public final BlobHeaderFields blobHeader = new BlobHeaderFields();
        public final KeyParams keyParams = new KeyParams();
    }

    public static final class BlobHeaderFields {
        public final IntValue algId = new IntValue();
        public final ShortValue reserved = new ShortValue();
    }

    public static final class KeyParams {
        public final IntValue bitLen = new IntValue();
    }

    /** Данные ключа. */
    public static final class KeyData {
        public byte[] value;
    }

    public final Header header = new Header();
    public final KeyData keyData = new KeyData();
    private boolean filled = false;

    public KeyBlobStruct() {
    }

    public KeyBlobStruct(byte[] src, int bitLen, int alg) {
        header.blobHeader.algId.value = alg;
        header.keyParams.bitLen.value = bitLen;
        keyData.value = src.clone();
        filled = true;
    }

    public void read(ByteArrayInputStream in) throws StructException {
        BlobHeader bh = new BlobHeader();
        bh.read(in);
        if (bh.typeHeader.keyType != PRIVATEKEYBLOB)
            throw new StructException("Wrong blob type");
        byte[] len = new byte[4];
        // A short read here means the stream ended inside the bit-length field.
        if (in.read(len, 0, 4) < 4)
            throw new StructException("Not enough data!");
        header.blobHeader.algId.value = bh.algorithm.algId;
        header.blobHeader.reserved.value = bh.typeHeader.reserved;
        header.keyParams.bitLen.value = (int) Array.getInt(len, 0);
        // All remaining bytes are taken as key data, so anything after the key stays in it;
        // isLengthValid can check the result against the header, for example 32 bytes match a bit
        // length of 256.
        keyData.value = new byte[in.available()];
        in.read(keyData.value, 0, keyData.value.length);
        filled = true;
    }

    public void write(ByteArrayOutputStream out) throws StructException {
        if (!filled)
            throw new StructException("Blob is empty");
        new BlobHeader(PRIVATEKEYBLOB, (short) 2, header.blobHeader.reserved.value,
            header.blobHeader.algId.value).write(out);
        try {
            out.write(Array.toByteArray(header.keyParams.bitLen.value));
            out.write(keyData.value);
        } catch (IOException e) {
            throw new StructException(e);
        }
    }

    public boolean isFilled() {
        return filled;
    }

    /** Длина данных совпадает с длиной ключа из заголовка. */
    public boolean isLengthValid() {
        return filled && keyData.value != null
            && keyData.value.length * 8 == header.keyParams.bitLen.value;
    }

    public void clear() {
        if (keyData.value != null)
            Array.clear(keyData.value);
        keyData.value = null;
        filled = false;
    }
}
