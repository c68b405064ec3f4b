/*
 * Reads and writes one 4-byte int, decoded and encoded with Array.getInt and Array.toByteArray.
 * The int can be followed by zero padding that fills an 8- or 16-byte slot. Both read and write
 * use whatever padding array setAlignment last built, so alignment has to be set first. write
 * emits nothing until the element is marked ready.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCP.tools.Array;

public class IntStruct extends AbstractIntStruct {
    private int headerSize;
    private byte[] payload;

    public IntStruct() {
        super();
        this.headerSize = 4;
        this.payload = new byte[0];
    }

    public IntStruct(int value) {
        super(value);
        this.headerSize = 4;
        this.payload = new byte[0];
    }

    @Override
    public int getLength() {
        return payload.length + headerSize;
    }

    @Override
    public void setAlignment(int byteCount) {
        // Any width other than 8 or 16 is ignored and keeps the current padding; 8 gives 4 padding
        // bytes and 16 gives 12.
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
            setValue(Array.getInt(bytes, 0));
            // The padding is read into payload, so a later write repeats the bytes that came from
            // the stream.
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
                out.write(Array.toByteArray(value));
                out.write(payload);
            }
        } catch (IOException e) {
            throw new StructException(e);
        }
    }

    @Override
    public int getSize() {
        // Zero means no alignment was applied; an 8-byte alignment gives 4 + 4 = 8.
        return payload.length == 0 ? 0 : payload.length + headerSize;
    }
}
