/*
 * Handles a 4-byte int like IntStruct does, but reverses its bytes with Array.invByteOrder. The
 * reversal happens after reading and before decoding, and again after encoding and before writing,
 * so this struct uses the opposite byte order from IntStruct. Optional zero padding fills an 8- or
 * 16-byte slot, and setAlignment must run before read or write to fix its size. write does nothing
 * until the value is ready.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCP.tools.Array;

public class ReversedIntStruct extends AbstractIntStruct {
    private int headerSize;
    private byte[] payload;

    public ReversedIntStruct() {
        super();
        headerSize = 4;
        payload = new byte[0];
    }

    public ReversedIntStruct(int value) {
        super(value);
        headerSize = 4;
        payload = new byte[0];
    }

    @Override
    public int getLength() {
        return payload.length + headerSize;
    }

    @Override
    public void setAlignment(int byteCount) {
        // Other widths leave padding unchanged; 8 gives 4 padding bytes and 16 gives 12.
        if (byteCount != 8 && byteCount != 16)
            return;
        payload = new byte[byteCount - headerSize];
        for (int i = 0; i < payload.length; i++)
            payload[i] = 0;
    }

    @Override
    public void read(InputStream in) throws StructException {
        try {
            byte[] bytes = new byte[4];
            if (in.read(bytes) < bytes.length)
                throw new StructException("Not enough data!");
            // Reversing before decoding is what makes this struct's byte order the mirror of
            // IntStruct's.
            Array.invByteOrder(bytes);
            setValue(Array.getInt(bytes, 0));
            if (in.read(payload) < payload.length)
                throw new StructException("Not enough data!");

            if (in.available() == 0)
                setComplete(true);

            setReady(true);
        } catch (IOException e) {
            throw new StructException(e);
        }
    }

    @Override
    public void write(OutputStream out) throws StructException {
        try {
            if (isReady()) {
                // The value is encoded as in IntStruct and then reversed, so write produces the
                // same layout that read accepts.
                byte[] bytes = Array.toByteArray(value);
                Array.invByteOrder(bytes);
                out.write(bytes);
                out.write(payload);
            }
        } catch (IOException e) {
            throw new StructException(e);
        }
    }

    @Override
    public int getSize() {
        // Returns 0 when unaligned, otherwise the full slot, e.g. 4 + 12 = 16.
        return payload.length == 0 ? 0 : payload.length + headerSize;
    }
}
