package ru.zaltevio.mydss.sdk.v2;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

class CryptoUtils {

    /**
     * Pads data up to the next multiple of length with 1 to length bytes, each holding the
     * filler's length, e.g. 13 bytes with length 8 become 16 ending in three 3s, and 16 bytes
     * become 24. length must be from 1 to 255.
     */
    protected static byte[] padTo(byte[] data, int length) {
        int size = data.length + length - data.length%length;
        byte[] pad = new byte[size];
        Arrays.fill(pad, (byte) (size - data.length));
        System.arraycopy(data, 0, pad, 0, data.length);
        return pad;
    }

    // Base64 of the SHA-256 digest of data
    protected static String encodeBase64(byte[] data) {
        try {
            return Base64.encodeToString(sha256(data), Base64.DEFAULT);
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("RegularWrapper", "Caught exception calculating hash", e);
            return null;
        }
    }

    /**
     * Strips the filler padTo added: as many bytes as the last byte tells.
     */
    protected static byte[] trimPadding(byte[] data) {
        int size = data.length - (data[data.length-1] & 0xff);
        byte[] unpadded = new byte[size];
        System.arraycopy(data, 0, unpadded, 0, size);
        return unpadded;
    }

    /**
     * Returns null instead of throwing when the digest cannot be computed.
     */
    protected static byte[] sha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            return digest.digest();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("RegularWrapper", "Caught exception calculating hash", e);
            return null;
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset, so the result depends on that
     * charset.
     */
    protected static byte[] sha256String(String s) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        return md.digest(s.getBytes());
    }
}
