/*
 * Holds a magic int followed by a key bit length int, both as IntStruct. The constructor picks
 * MAGIC_RSA1 when keyAlg is PROV_RSA and MAGIC_RSA2 for any other value. read accepts only these
 * two magics. setAlignment pads both fields alike, and once ready, write emits them in the same
 * order read consumes them.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCSP.MSCAPI.CSPProvRSA;

public class RsaKeyParams
extends CStructBase {
    private static final int MAGIC_RSA1 = 0x31415352;
    private static final int MAGIC_RSA2 = 0x3147414D;

    public IntStruct magic;
    public IntStruct bitLength;

    private boolean complete = false;
    private boolean ready = false;

    public RsaKeyParams() {
        magic = new IntStruct();
        bitLength = new IntStruct();
    }

    public RsaKeyParams(int bitLength, int keyAlg) {
        this.magic = new IntStruct(CSPProvRSA.PROV_RSA == keyAlg ?
                MAGIC_RSA1 : MAGIC_RSA2);
        this.bitLength = new IntStruct(bitLength);
        this.ready = true;
    }

    @Override
    public void setAlignment(int byteCount) {
        magic.setAlignment(byteCount);
        bitLength.setAlignment(byteCount);
    }

    @Override
    public void read(InputStream in) throws StructException {
        magic.read(in);
        bitLength.read(in);

        try {
            if (in.available() == 0)
                this.complete = true;
        } catch (IOException e) {
            throw new StructException(e);
        }

        // Validation comes after both fields and the completeness check, so a bad magic still
        // consumes at least eight bytes and leaves ready false.
        switch (magic.value) {
            case MAGIC_RSA1:
            case MAGIC_RSA2:
                break;
            default:
                throw new StructException("Invalid structure version");
        }

        this.ready = true;
    }

    @Override
    public void write(OutputStream out) throws StructException {
        if (!ready)
            return;

        magic.write(out);
        bitLength.write(out);
    }

    @Override
    public int getSize() {
        // Reports the bit-length field's aligned size: 0 without alignment, else 8 or 16.
        return bitLength.getSize();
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
        magic.reset();
        bitLength.reset();
        complete = false;
        ready = false;
    }
}
