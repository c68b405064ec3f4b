/*
 * Converts a signature value to bytes and back, rejecting bad input on decode.
 */
package ru.ZalteVio.JCP.Sign;

/**
 * Значение подписи, представимое в виде байтов.
 */
public interface SignValue {

    byte[] encode();

    void decode(byte[] value) throws java.security.SignatureException;
}
