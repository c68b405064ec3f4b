/*
 * Models a key blob made of a BlobHeader followed by two IntStruct fields, a magic and a value.
 * read consumes the three parts in that order and rejects the blob unless the magic equals MAGIC.
 * write emits the parts in the same order, but only once the blob is ready, either from the
 * filling constructor or from a successful read. reset clears every part and both flags so the
 * object can be read again.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MagicKeyBlob extends CStructBase {
    private static final int MAGIC = 0x374A51FD;

    public BlobHeader header;

    public AbstractIntStruct magic;
    public AbstractIntStruct value;

    private boolean complete = false;
    private boolean ready = false;

    public MagicKeyBlob() {
        this.header = new BlobHeader();
        this.magic = new IntStruct();
        this.value = new IntStruct();
    }

    public MagicKeyBlob(byte blobType, short version, int keyType, int value) {
        // The header's last argument is fixed to 0 here.
        this.header = new BlobHeader(blobType, version, keyType, 0);

        this.magic = new IntStruct(MAGIC);
        this.value = new IntStruct(value);

        this.ready = true;
    }

    @Override
    public void setAlignment(int byteCount) {
        header.setAlignment(byteCount);
        magic.setAlignment(byteCount);
        value.setAlignment(byteCount);
    }

    @Override
    public void read(InputStream in) throws StructException {
        header.read(in);
        magic.read(in);
        value.read(in);

        try {
            if (in.available() == 0)
                this.complete = true;
        } catch (IOException e) {
            throw new StructException(e);
        }

        // The magic is checked only after all three parts are consumed, so a mismatch still leaves
        // the stream past the blob and ready false.
        if (this.magic.value != MAGIC)
            throw new StructException("Wrong magic!");

        this.ready = true;
    }

    @Override
    public void write(OutputStream out) throws StructException {
        if (!ready)
            return;

        header.write(out);
        magic.write(out);
        value.write(out);
    }

    @Override
    public int getSize() {
        // Reports only the magic field's aligned size: 0 before setAlignment, otherwise 8 or 16.
        return magic.getSize();
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void reset() {
        header.reset();
        magic.reset();
        value.reset();
        complete = false;
        ready = false;
    }
}
