/*
 * Adds the AlgorithmParameterSpec marker to X509EncodedKeySpec, so encoded public key bytes can be
 * passed where algorithm parameters are expected.
 */
package ru.ZalteVio.JCP.spec;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Открытый ключ в кодировке X.509, из которого берутся параметры для нового ключа.
 */
public class X509PublicKeySpec extends X509EncodedKeySpec implements AlgorithmParameterSpec {

    public X509PublicKeySpec(byte[] encoded) {
        super(encoded);
    }
}
