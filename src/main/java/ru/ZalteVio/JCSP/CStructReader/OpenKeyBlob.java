/*
 * Models a public key blob: a PublicKeyBlob header, then for GOST algorithms a DER-encoded key
 * parameter structure, then the raw key bytes. The algorithm id in the header drives everything.
 * readKey and writeKey use it to pick which ASN.1 object to decode or encode. read and write use
 * it to switch RSA ids onto a path where the public exponent precedes the modulus and the modulus
 * becomes an RsaPubKey. The header has to be read first, since the key length and algorithm come
 * from it. Three constructors fill the blob for GOST 2001, GOST 2012 or RSA keys and mark it ready
 * to write.
 */
package ru.ZalteVio.JCSP.CStructReader;

import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1DerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import ru.ZalteVio.JCP.ASN.GostR3410_2001_PKISyntax.GostR3410_2001_PublicKeyParameters;
import ru.ZalteVio.JCP.ASN.GostR3410_2012_PKISyntax.GostR3410_2012_PublicKeyParameters;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.RsaModulus;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.RsaPubKey;
import ru.ZalteVio.JCP.tools.Array;
import ru.ZalteVio.JCSP.MSCAPI.CSPProvRSA;

public class OpenKeyBlob
extends CStructBase {
    public static final String WRONG_BLOB_MESSAGE = "Wrong OpenKeyBlob: ";

    public PublicKeyBlob header = null;
    public ByteStruct data = null;
    /**
     * Of these key objects, only the one that matches the header's algorithm id is decoded or
     * encoded.
     */
    public GostR3410_2001_PublicKeyParameters gost2001Key = null;
    public GostR3410_2012_PublicKeyParameters gost2012Key = null;
    /**
     * Null after the no-argument constructor until an RSA blob is read; write uses it for RSA ids.
     */
    public RsaPubKey rsaKey;

    private boolean complete = false;
    private boolean ready = false;

    public OpenKeyBlob() {
        header = new PublicKeyBlob();
        gost2001Key = new GostR3410_2001_PublicKeyParameters();
        gost2012Key = new GostR3410_2012_PublicKeyParameters();
        data = new ByteStruct();
    }

    public OpenKeyBlob(int keyType, GostR3410_2001_PublicKeyParameters key, byte[] data) {
        // The header bit length is the key data length times eight, so 64 bytes give 512.
        this.header = new PublicKeyBlob((byte) 6, (short) 1,
                keyType, data.length << 3, 0);
        this.gost2001Key = key;
        this.data = new ByteStruct(data);
        this.ready = true;
    }

    public OpenKeyBlob(int keyType, GostR3410_2012_PublicKeyParameters keyObj2012, byte[] data) {
        this.header = new PublicKeyBlob((byte) 6, (short) 1,
                keyType, data.length << 3, 0);
        this.gost2012Key = keyObj2012;
        this.data = new ByteStruct(data);
        this.ready = true;
    }

    public OpenKeyBlob(int keyType, RsaPubKey rsaKey) {
        // Bit length of the modulus, rounded up below to whole bytes: 1023 becomes ((1023 + 7) >>
        // 3) << 3 = 1024.
        int keyLen = rsaKey.modulus.value.bitLength();
        byte[] bytes = rsaKey.modulus.value.toByteArray();
        int bytesLen = bytes.length;
        // Fixing size so that it is multiple of 8
        keyLen = (((keyLen + 7) >> 3) << 3);
        byte[] b = new byte[bytesLen];
        System.arraycopy(bytes, 0, b, 0, bytesLen);
        // BigInteger.toByteArray adds a leading zero sign byte when a positive value's top bit is
        // set; a 2048-bit modulus then yields 257 bytes, trimmed here to 256.
        if (b[0] == 0) {
            byte[] tmp = new byte[b.length - 1];
            System.arraycopy(b, 1, tmp, 0, tmp.length);
            b = tmp;
        }
        // Version 0 and the PROV_RSA key algorithm set this apart from the GOST constructors,
        // which use version 1 and 0.
        this.header = new PublicKeyBlob((byte) 6, (short) 0, keyType,
                keyLen, CSPProvRSA.PROV_RSA);
        this.data = new ByteStruct(b);
        this.rsaKey = rsaKey;
        this.ready = true;
    }

    /**
     * Decodes the DER key parameters that sit between the header and the key data, choosing the
     * target object by algorithm id; for any other id, such as the RSA ones, no decode happens.
     */
    private void readKey(InputStream in) throws StructException {
        Asn1DerDecodeBuffer buffer = new Asn1DerDecodeBuffer(in);

        try {
            int algOid = header.header.algorithm.algId;

            Asn1Type key;
            switch (algOid) {
                // GOST R 34.10-2001 key algorithms
                case 11806:
                case 11811:
                    key = gost2001Key;
                    break;
                // GOST R 34.10-2012 key algorithms
                case 11837:
                case 11849:
                    key = gost2012Key;
                    break;
                default:
                    return;
            }
            key.decode(buffer);
        } catch (IOException e) {
            // Both failure kinds are rewrapped with the common message prefix, so callers see a
            // single exception type.
            throw new StructException(WRONG_BLOB_MESSAGE.concat(e.getMessage()));
        } catch (Asn1Exception e) {
            throw new StructException(WRONG_BLOB_MESSAGE.concat(e.getMessage()));
        }
    }

    /**
     * Mirrors readKey by encoding the chosen GOST key object into a DER buffer and copying it to
     * the output; for other ids nothing is encoded, yet the buffer is still written.
     */
    private void writeKey(OutputStream out) throws StructException {
        Asn1BerEncodeBuffer buffer = new Asn1DerEncodeBuffer();

        try {
            int algOid = header.header.algorithm.algId;

            Asn1Type key;
            switch (algOid) {
                // GOST R 34.10-2001 key algorithms
                case 11806:
                case 11811:
                    key = gost2001Key;
                    key.encode(buffer);
                    break;
                // GOST R 34.10-2012 key algorithms
                case 11837:
                case 11849:
                    key = gost2012Key;
                    key.encode(buffer);
                    break;
                default:
                    break;
            }
            buffer.write(out);
        } catch (Asn1Exception e) {
            throw new StructException(WRONG_BLOB_MESSAGE.concat(e.getMessage()));
        } catch (IOException e) {
            throw new StructException(WRONG_BLOB_MESSAGE.concat(e.getMessage()));
        }
    }

    @Override
    public void setAlignment(int byteCount) {
        header.setAlignment(byteCount);
        data.setAlignment(byteCount);
    }

    @Override
    public void read(InputStream in) throws StructException {
        header.read(in);
        readKey(in);

        // The header's bit length fixes how many key bytes follow, e.g. 512 bits gives 64 bytes.
        int dataLen = header.keyParams.bitLength.value >> 3;

        ByteStruct pubexp;
        data.setLength(dataLen);
        switch (header.header.algorithm.algId) {
            // RSA keys: the public exponent precedes the modulus
            case 41984:
            case 9216:
                try {
                    pubexp = new ByteStruct();
                    // Everything left in the stream except the trailing modulus is taken as the
                    // exponent, so 260 bytes available with a 256-byte modulus leaves a 4-byte
                    // exponent.
                    pubexp.setLength(in.available() - dataLen);
                    pubexp.read(in);

                    // Only the first four exponent bytes form the int.
                    long exp = Array.getInt(pubexp.bytes, 0);
                    data.read(in);
                    data.normalize();
                    // Prepending a zero byte keeps BigInteger from treating a modulus whose top
                    // bit is set as negative.
                    byte[] b = new byte[data.bytes.length + 1];
                    System.arraycopy(data.bytes, 0, b, 1, data.bytes.length);
                    BigInteger modulus = new BigInteger(b);
                    rsaKey = new RsaPubKey(new RsaModulus(modulus), new Asn1Integer(exp));

                } catch (IOException e) {
                    throw new StructException(e);
                }
                break;
            default:
                data.read(in);
                break;
        }

        try {
            if (in.available() == 0)
                this.complete = true;
        } catch (IOException e) {
            throw new StructException(e);
        }

        // The type check runs after the whole blob has been consumed; on failure ready stays
        // false.
        if (header.header.typeHeader.keyType != 6)
            throw new StructException(WRONG_BLOB_MESSAGE + "Wrong type");

        this.ready = true;
    }

    @Override
    public void write(OutputStream out) throws StructException {
        if (!ready)
            return;

        header.write(out);
        writeKey(out);
        ByteStruct val;
        switch (header.header.algorithm.algId) {
            // RSA keys: the public exponent precedes the modulus
            case 41984:
            case 9216:
                // The exponent is narrowed to int and written before the modulus, in the order
                // read expects.
                byte[] pubexp = Array.toByteArray((int) rsaKey.pubexp.value);
                ByteStruct ps = new ByteStruct(pubexp);
                ps.write(out);
                byte[] b = data.bytes;
                // The modulus bytes are reversed on a copy, so the stored data stays unchanged.
                byte[] tmp = new byte[b.length];
                System.arraycopy(b, 0, tmp, 0, b.length);
                Array.invByteOrder(tmp);
                val = new ByteStruct(tmp);
                break;
            default:
                val = data;
                break;
        }
        val.write(out);
    }

    @Override
    public int getSize() {
        // Size comes from the header alone.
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
        // Fresh ASN.1 objects replace the old ones, so the next read decodes into empty values.
        gost2001Key = new GostR3410_2001_PublicKeyParameters();
        gost2012Key = new GostR3410_2012_PublicKeyParameters();
        data.reset();
        rsaKey = new RsaPubKey();
        complete = false;
        ready = false;
    }
}
