/*
 * Reads and writes one 8-byte long, decoded and encoded with Array.getLong and Array.toByteArray.
 * The long can be followed by zero padding that fills a 16-byte slot. read and write both use the
 * padding array built by setAlignment, so alignment has to be set before either. write only emits
 * bytes after the value is marked ready.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCP.tools.Array;

public class LongStruct extends AbstractLongStruct {
    private int headerSize;
    private byte[] payload;   // alignment padding

    public LongStruct() {
        super();
        headerSize = 8;
        payload = new byte[0];
    }

    public LongStruct(long value) {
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
        // Only 16 is honoured and gives 8 padding bytes; an 8-byte alignment adds nothing because
        // the long already fills it.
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
            setValue(Array.getLong(bytes, 0));
            // Padding is read into payload, so write later repeats those stream bytes.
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
        // Zero without alignment; with 16-byte alignment the result is 8 + 8 = 16.
        return payload.length == 0 ? 0 : payload.length + headerSize;
    }
}
