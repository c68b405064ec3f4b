/*
 * Built-in self-test. It hashes a fixed 63-character ASCII message with the provider's GOST 2012
 * 256-bit digest and compares the result, formatted by Array.toHexString, with a stored hash. Any
 * mismatch or encoding problem is reported as the unchecked SelfTesterException.
 */
package ru.ZalteVio.JCP.tools;

import java.security.MessageDigest;

import ru.ZalteVio.JCP.Digest.GostDigest2012_256;

/**
 * Встроенный тест: хэш ГОСТ Р 34.11-2012 (256) от контрольного примера 1 стандарта
 * сравнивается с эталоном.
 */
final class DigestSelfTest extends SelfTested {

    private static final String MESSAGE =
        "012345678901234567890123456789012345678901234567890123456789012";
    /**
     * 64 uppercase hex characters (32 bytes). It must stay uppercase because Array.toHexString
     * always produces uppercase.
     */
    private static final String EXPECTED =
        "9D151EEFD8590B89DAA6BA6CB74AF9275DD051026BB149A452FD84E5E57B5500";

    public void run() {
        try {
            MessageDigest md = new GostDigest2012_256();
            String hash = Array.toHexString(md.digest(MESSAGE.getBytes("US-ASCII")));
            if (!EXPECTED.equals(hash))
                throw new SelfTesterException("Digest self test failed");
        } catch (java.io.UnsupportedEncodingException e) {
            // Wraps the checked encoding exception so that run() keeps the unchecked signature
            // declared by SelfTested.
            throw new SelfTesterException(e);
        }
    }

    public String toString() {
        return DigestSelfTest.class.getName();
    }
}
