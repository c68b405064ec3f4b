package ru.zaltevio.mydss.sdk.v2;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

class CryptoUtils {

    /**
     * Pads data with 0x0b bytes up to the next multiple of length, e.g. 13 bytes with length 8
     * become 16. Input already a multiple is returned unpadded. length must be positive.
     */
    protected static byte[] padTo(byte[] data, int length) {
        int size = data.length;
        while (size%length != 0) { size++; }
        byte[] pad = new byte[size];
        Arrays.fill(pad, (byte) 0x0b);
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
     * Strips every trailing 0x0b byte, so data that really ended in 0x0b loses those bytes too.
     */
    protected static byte[] trimPadding(byte[] data) {
        int size = data.length;
        while (size>0 && data[size-1] == 0x0b) { size--; }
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
