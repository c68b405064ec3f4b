/*
 * Derives a TLS Finished value from a label and a handshake hash.
 */
package ru.ZalteVio.JCP.Key;

/**
 * Общий секрет TLS: вычисление значения Finished.
 */
public interface MasterSecretInterface {

    byte[] computeFinished(byte[] label, byte[] handshakeHash) throws java.security.InvalidKeyException;
}
