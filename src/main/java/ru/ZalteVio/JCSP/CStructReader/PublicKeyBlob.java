/*
 * Models the fixed front of a public key blob: a BlobHeader followed by RsaKeyParams, which
 * carries a magic and the key bit length. read consumes both parts in order, marks completion if
 * the stream is exhausted, and sets ready. write emits both parts only when ready. OpenKeyBlob
 * reads this first and takes the algorithm id and bit length from it.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyBlob extends CStructBase {
    public BlobHeader header;
    public RsaKeyParams keyParams;

    private boolean complete = false;
    private boolean ready = false;

    public PublicKeyBlob() {
        header = new BlobHeader();
        keyParams = new RsaKeyParams();
    }

    public PublicKeyBlob(byte blobType, short version, int keyType, int bitLength, int keyAlg) {
        // keyAlg goes to both parts: the header stores it and RsaKeyParams uses it to choose its
        // magic.
        header = new BlobHeader(blobType, version, keyType, keyAlg);
        keyParams = new RsaKeyParams(bitLength, keyAlg);
        this.ready = true;
    }

    @Override
    public void setAlignment(int byteCount) {
        header.setAlignment(byteCount);
        keyParams.setAlignment(byteCount);
    }

    @Override
    public void read(InputStream in) throws StructException {
        header.read(in);
        keyParams.read(in);

        try {
            if (in.available() == 0)
                this.complete = true;
        } catch (IOException e) {
            throw new StructException(e);
        }

        this.ready = true;
    }

    @Override
    public void write(OutputStream out) throws StructException {
        if (!ready)
            return;

        header.write(out);
        keyParams.write(out);
    }

    @Override
    public int getSize() {
        // Only the header's size is reported; the key params are not counted.
        return header.getSize();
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
        keyParams.reset();
        complete = false;
        ready = false;
    }
}
