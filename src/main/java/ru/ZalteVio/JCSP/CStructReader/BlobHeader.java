/*
 * Reads and writes the 8-byte header at the start of a key blob. The layout is type byte, version
 * byte, 16-bit reserved field and 32-bit algorithm id, with numbers little-endian. With 16-byte
 * alignment, 8 zero bytes of padding follow, making the header 16 bytes. ready means the fields
 * hold data, from the constructor or a successful read, and write does nothing until it is set.
 * complete means the stream had no more bytes after the header.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Заголовок блоба CryptoAPI (BLOBHEADER): тип, версия, резерв и алгоритм ключа;
 * 8 байтов, числа в порядке little-endian.
 */
public class BlobHeader extends CStructBase {

    /** Тип, версия и резерв. */
    public static final class TypeHeader {
        public byte keyType;
        public byte version;
        public short reserved;
    }

    /** Алгоритм ключа. */
    public static final class AlgorithmHeader {
        public int algId;
    }

    public final TypeHeader typeHeader = new TypeHeader();
    public final AlgorithmHeader algorithm = new AlgorithmHeader();
    /**
     * Stays 0 unless setAlignment receives 8 or 16; only 16 changes the size.
     */
    private int alignment = 0;
    private boolean complete = false;
    private boolean ready = false;

    public BlobHeader() {
    }

    /**
     * version is narrowed to a byte and reserved to 16 bits, so higher bits are dropped.
     */
    public BlobHeader(byte blobType, short version, int reserved, int keyAlg) {
        typeHeader.keyType = blobType;
        typeHeader.version = (byte) version;
        typeHeader.reserved = (short) reserved;
        algorithm.algId = keyAlg;
        ready = true;
    }

    public void setAlignment(int byteCount) {
        // Any other value, such as 4, resets alignment to 0 instead of being kept.
        alignment = byteCount == 8 || byteCount == 16 ? byteCount : 0;
    }

    private int padding() {
        // Extra bytes after the 8-byte header: 8 with 16-byte alignment, otherwise none.
        return alignment == 16 ? 8 : 0;
    }

    public void read(InputStream in) throws StructException {
        try {
            byte[] b = new byte[8 + padding()];
            int off = 0;
            // A single read may return fewer bytes than asked for, so reading repeats until the
            // buffer is full; end of stream before that throws.
            while (off < b.length) {
                int n = in.read(b, off, b.length - off);
                if (n < 0)
                    throw new StructException("Not enough data!");
                off += n;
            }
            typeHeader.keyType = b[0];
            typeHeader.version = b[1];
            typeHeader.reserved = (short) ((b[2] & 0xFF) | (b[3] & 0xFF) << 8);
            // Little-endian: bytes 78 56 34 12 give algId 0x12345678. Padding bytes are read but
            // ignored.
            algorithm.algId = (b[4] & 0xFF) | (b[5] & 0xFF) << 8 | (b[6] & 0xFF) << 16 | (b[7] & 0xFF) << 24;
            // complete is set only when available() reports no more bytes; a stream that cannot
            // report this leaves complete false.
            if (in.available() == 0)
                complete = true;
        } catch (IOException e) {
            throw new StructException(e);
        }
        // Reached only when no exception was thrown, so a failed read leaves ready unchanged.
        ready = true;
    }

    public void write(OutputStream out) throws StructException {
        // A header that was never filled writes nothing, so the output is simply shorter.
        if (!ready)
            return;
        try {
            int a = algorithm.algId;
            // Fields are written in the same little-endian order that read expects, so a header
            // that is written and then read back gives the same values.
            out.write(new byte[] {typeHeader.keyType, typeHeader.version,
                (byte) typeHeader.reserved, (byte) (typeHeader.reserved >> 8),
                (byte) a, (byte) (a >> 8), (byte) (a >> 16), (byte) (a >> 24)});
            // Writes padding() zero bytes; with alignment other than 16 this writes an empty
            // array.
            out.write(new byte[padding()]);
        } catch (IOException e) {
            throw new StructException(e);
        }
    }

    public int getSize() {
        return 8 + padding();
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Alignment is kept, so a reused header keeps its size.
     */
    public void reset() {
        typeHeader.keyType = 0;
        typeHeader.version = 0;
        typeHeader.reserved = 0;
        algorithm.algId = 0;
        complete = false;
        ready = false;
    }
}
