/*
 * Handles an 8-byte long like LongStruct does, but reverses its bytes with Array.invByteOrder. The
 * reversal happens after reading and before decoding, and again after encoding and before writing,
 * so this struct uses the opposite byte order from LongStruct. Optional zero padding fills a
 * 16-byte slot, and its size is fixed by setAlignment, which must precede read or write. write
 * emits nothing until the value is ready.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCP.tools.Array;

public class ReversedLongStruct extends AbstractLongStruct {
    private int headerSize;
    private byte[] payload;

    public ReversedLongStruct() {
        super();
        headerSize = 8;
        payload = new byte[0];
    }

    public ReversedLongStruct(long value) {
        super(value);
        headerSize = 8;
        payload = new byte[0];
    }

    @Override
    public int getLength() {
        return payload.length + headerSize;
    }

    @Override
    public void setAlignment(int byteCount) {
        // Only 16 is honoured and adds 8 padding bytes; any other width leaves the padding as it
        // was.
        if (byteCount != 16)
            return;
        payload = new byte[byteCount - headerSize];
        for (int i = 0; i < payload.length; i++)
            payload[i] = 0;
    }

    @Override
    public void read(InputStream in) throws StructException {
        try {
            byte[] bytes = new byte[8];
            if (in.read(bytes) < bytes.length)
                throw new StructException("Not enough data!");
            // Reversing before decoding makes this struct's byte order the mirror of LongStruct's.
            Array.invByteOrder(bytes);
            setValue(Array.getLong(bytes, 0));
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
                // The encoded long is reversed before writing, so the output matches what read
                // expects.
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
        // Returns 0 without alignment, else 8 + 8 = 16.
        return payload.length == 0 ? 0 : payload.length + headerSize;
    }
}
