/*
 * Carries an already-fed MessageDigest as a parameter spec, for signature code to use.
 */
package ru.ZalteVio.JCP.Digest;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Параметр подписи: хэш, уже содержащий подписываемые данные.
 */
public class DigestForSign implements AlgorithmParameterSpec {

    private final MessageDigest digest;

    public DigestForSign(MessageDigest digest) {
        this.digest = digest;
    }

    public MessageDigest getDigest() {
        return digest;
    }
}
