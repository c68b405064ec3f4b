/*
 * Computes record MACs with a GOST 28147 Mac from the default encryption provider, keyed once in
 * the constructor. Each call feeds an 8-byte big-endian sequence counter, the record type, the two
 * version bytes from params, a 2-byte length and then the data into a clone of the stored Mac, and
 * increments the counter. In chained mode the stored Mac takes on the clone's state before
 * finalising, so each MAC also covers every earlier record and calls must come in record order.
 */
package ru.ZalteVio.ssl.android.gost;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import ru.ZalteVio.ssl.android.KeyExchange;
import ru.ZalteVio.ssl.android.KeyExchangeParams;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;

public class GostMacGenerator implements KeyExchange {

    /**
     * Base Mac state. Each call works on a clone of it, and in chained mode it moves forward after
     * every record.
     */
    private Mac mac = null;
    private int macLength = 0;
    private KeyExchangeParams params = KeyExchangeParams.DEFAULT;
    /**
     * Sequence number of the next record. It goes up once per computed MAC and is not reset after
     * construction.
     */
    private long counter = 0;
    private boolean chained;

    private static final byte[] B0 = new byte[0];

    public GostMacGenerator(KeyExchangeParams masterSecret, SecretKey paramK, boolean chained) throws NoSuchAlgorithmException,
            NoSuchProviderException {

        this.chained = chained;
        params = masterSecret;
        macLength = 4;
        mac = Mac.getInstance("GOST28147", cpSSLConfig.getDefaultEncryptionSSLProvider());

        try {
            mac.init(paramK);
        } catch (InvalidKeyException e) {
            // The InvalidKeyException is rethrown as NoSuchAlgorithmException with its cause kept,
            // so it fits the constructor's declared exceptions.
            NoSuchAlgorithmException x = new NoSuchAlgorithmException();
            x.initCause(e);
            throw x;
        }
        counter = 0;
    }


    private byte[] computeMacInternal(byte type, ByteBuffer m, byte[] buf, int offset, int len) {
        byte[] result = B0;
        // With a zero MAC length the shared empty B0 is returned and the counter does not move.
        if (macLength != 0) {
            // Exactly one data source is allowed, either the ByteBuffer or the byte array.
            if (((m != null) && (buf != null)) || ((m == null) && (buf == null))) {
                throw new RuntimeException("GostMAC compute: buffers both null or non-null");
            }
            result = computeMacWithCounter(type, m, buf, offset, len);
        }
        return result;
    }

    private byte[] computeMacWithCounter(byte type, ByteBuffer m, byte[] buf, int offset, int len) {
        Mac mac;

        try {
            // Working on a clone means doFinal does not reset the stored Mac.
            mac = (Mac) this.mac.clone();
        } catch (CloneNotSupportedException e) {
            RuntimeException x = new RuntimeException();
            x.initCause(e);
            throw x;
        }
        // MAC input: sequence number, record type, version, length, then the data
        mac.update((byte) (counter >> 56));
        mac.update((byte) (counter >> 48));
        mac.update((byte) (counter >> 40));
        mac.update((byte) (counter >> 32));
        mac.update((byte) (counter >> 24));
        mac.update((byte) (counter >> 16));
        mac.update((byte) (counter >> 8));
        mac.update((byte) counter);
        counter++;
        mac.update(type);
        mac.update(params.major);
        mac.update(params.minor);
        // Only the low 16 bits of len are fed. For example, len 300 gives the bytes 0x01 and 0x2C.
        mac.update((byte) (len >> 8));
        mac.update((byte) len);
        if (buf != null) {
            mac.update(buf, offset, len);
        } else {
            // Mac.update(ByteBuffer) consumes the buffer from its position to its limit, so the
            // caller's buffer ends fully read.
            mac.update(m);
        }
        if (chained) {
            try {
                // Saves the state after this record's input but before doFinal, so the next MAC
                // continues from this point.
                this.mac = (Mac) mac.clone();
            } catch (CloneNotSupportedException e) {
                RuntimeException x = new RuntimeException();
                x.initCause(e);
                throw x;
            }
        }
        return mac.doFinal();
    }

    @Override
    public int getMacLength() {
        return macLength;
    }

    @Override
    public final byte[] computeMac(byte type, ByteBuffer m) {
        // The length is the buffer's remaining byte count, read before update consumes the buffer.
        return computeMacInternal(type, m, null, 0, m.remaining());
    }

    @Override
    public final byte[] computeMac(byte type, byte[] buf, int offset, int len) {
        return computeMacInternal(type, null, buf, offset, len);
    }
}
