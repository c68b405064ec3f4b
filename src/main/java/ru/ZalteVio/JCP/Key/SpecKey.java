/*
 * Lets code reach a Key's internal KeyInterface spec, as InternalGostPrivateKey provides.
 */
package ru.ZalteVio.JCP.Key;

/**
 * Ключ, хранящий спецификацию.
 */
public interface SpecKey extends java.security.Key {

    KeyInterface getSpec();
}
