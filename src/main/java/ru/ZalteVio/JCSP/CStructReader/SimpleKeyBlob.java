/*
 * Models an encrypted key blob: a MagicKeyBlob header, an 8-byte ukm, a 32-byte encrypted key, a
 * 4-byte mac, then ASN.1 Gost28147_89_BlobParameters. read consumes these parts in that order and
 * decodes the parameters as DER from the rest of the stream. It then requires key type 1 in the
 * header. write emits the same order and encodes the parameters through a BER buffer. Either the
 * filling constructor or a successful read marks the blob ready, and reset prepares it for another
 * read.
 */
package ru.ZalteVio.JCSP.CStructReader;

import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1DerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_BlobParameters;

public class SimpleKeyBlob
    extends CStructBase {
    public static final String WRONG_BLOB_MESSAGE = "Wrong SimpleKeyBlob: ";

    public MagicKeyBlob header;
    public ByteStruct ukm;
    public ByteStruct encryptedKey;
    public ByteStruct mac;
    public Gost28147_89_BlobParameters parameters;

    private boolean complete = false;
    private boolean ready = false;

    public SimpleKeyBlob() {
        this.header = new MagicKeyBlob();
        // These lengths match the ones the filling constructor enforces.
        this.ukm = new ByteStruct(8);
        this.encryptedKey = new ByteStruct(32);
        this.mac = new ByteStruct(4);
        this.parameters = new Gost28147_89_BlobParameters();
    }

    public SimpleKeyBlob(int keyType, int magic, byte[] ukm,
                         byte[] encryptedKey, byte[] mac, Asn1ObjectIdentifier param28147Oid) {
        // Any other length is rejected before anything is built, so no partly filled blob is
        // created.
        if (ukm.length != 8 ||
                encryptedKey.length != 32 ||
                mac.length != 4)
            throw new IllegalArgumentException();

        // The magic argument becomes the header's value field; MagicKeyBlob fills its own magic
        // field with its fixed constant.
        this.header = new MagicKeyBlob((byte) 1,
                (short) 0, keyType, magic);
        this.ukm = new ByteStruct(ukm);
        this.encryptedKey = new ByteStruct(encryptedKey);
        this.mac = new ByteStruct(mac);
        // Only the OID value is passed on; the parameter object is built from it.
        this.parameters = new Gost28147_89_BlobParameters(param28147Oid.value);
        this.ready = true;
    }

    @Override
    public void setAlignment(int byteCount) {
        header.setAlignment(byteCount);
        ukm.setAlignment(byteCount);
        encryptedKey.setAlignment(byteCount);
        mac.setAlignment(byteCount);
    }

    @Override
    public void read(InputStream in) throws StructException {
        header.read(in);

        ukm.read(in);
        encryptedKey.read(in);
        mac.read(in);

        // The parameters are decoded straight from the same stream, after the fixed-size fields.
        Asn1DerDecodeBuffer buffer = new Asn1DerDecodeBuffer(in);
        try {
            parameters.decode(buffer);
            if (in.available() == 0)
                this.complete = true;
        } catch(IOException e) {
            throw new StructException(e);
        } catch(Asn1Exception e) {
            throw new StructException(e);
        }

        // The key type is checked last, after all parts are consumed; on failure ready stays
        // false.
        if (header.header.typeHeader.keyType != 1)
            throw new StructException(WRONG_BLOB_MESSAGE + "Wrong type");

        this.ready = true;
    }

    @Override
    public void write(OutputStream out) throws StructException {
        if (!ready)
            return;

        header.write(out);
        ukm.write(out);
        encryptedKey.write(out);
        mac.write(out);

        // The encoded parameters follow the mac, which is where read expects them.
        Asn1BerEncodeBuffer buffer = new Asn1BerEncodeBuffer();
        try {
            parameters.encode(buffer);
            buffer.write(out);
        } catch(IOException e) {
            throw new StructException(e);
        } catch(Asn1Exception e) {
            throw new StructException(e);
        }
    }

    @Override
    public int getSize() {
        // Size comes from the header, which in turn reports its magic field's aligned size.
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
        ukm.reset();
        encryptedKey.reset();
        mac.reset();
        // A new parameters object replaces the old one, so the next read decodes into an empty
        // value.
        parameters = new Gost28147_89_BlobParameters();
        complete = false;
        ready = false;
    }
}
