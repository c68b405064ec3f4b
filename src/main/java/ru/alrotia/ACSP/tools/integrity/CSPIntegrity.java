/*
 * Hashes a file with a GOST digest chosen by a CSP algorithm id and compares the result to an
 * expected value. It reports one of four result codes instead of throwing.
 */
package ru.alrotia.ACSP.tools.integrity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import ru.ZalteVio.JCP.Digest.GostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest2012_256;
import ru.ZalteVio.JCP.Digest.GostDigest2012_512;

/**
 * Проверка хэша файла средствами CSP.
 */
public final class CSPIntegrity {

    /** Хэш совпал. */
    public static final int OK = 0;
    /** Хэш не совпал. */
    public static final int BAD_DIGEST = 1;
    /** Файл не прочитан. */
    public static final int NO_FILE = 2;
    /** Неизвестный алгоритм. */
    public static final int BAD_ALG = 3;

    private CSPIntegrity() {
    }

    private static MessageDigest digest(int algId) {
        // Each of the three ids maps to its digest class. Any other id gives null, which check
        // reports as BAD_ALG before opening the file.
        switch (algId) {
            case 0x801E: return new GostDigest();
            case 0x8021: return new GostDigest2012_256();
            case 0x8022: return new GostDigest2012_512();
            default: return null;
        }
    }

    /** Сравнить хэш файла (алгоритм algId CSP) с ожидаемым значением. */
    public static int check(int algId, byte[] expected, String fileName) {
        MessageDigest md = digest(algId);
        if (md == null)
            return BAD_ALG;
        try {
            InputStream in = new FileInputStream(fileName);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Reads 8 KB at a time until read returns no bytes; the finally block closes the
                // stream even if a read fails.
                while ((n = in.read(buf)) > 0)
                    md.update(buf, 0, n);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return NO_FILE;
        }
        // A hash that differs in length or content gives BAD_DIGEST.
        return MessageDigest.isEqual(md.digest(), expected) ? OK : BAD_DIGEST;
    }
}
