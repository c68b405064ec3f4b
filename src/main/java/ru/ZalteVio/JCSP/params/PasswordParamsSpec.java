/*
 * Immutable holder for a container password used as key generation parameters.
 */
package ru.ZalteVio.JCSP.params;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Пароль (PIN) контейнера для генератора ключей.
 */
public class PasswordParamsSpec implements PasswordParamsInterface, AlgorithmParameterSpec {

    private final char[] password;

    public PasswordParamsSpec(char[] password) {
        // Copied on entry and on every get, so clearing the caller's array or a returned array
        // leaves the stored password unchanged.
        this.password = password == null ? null : password.clone();
    }

    public char[] getPassword() {
        return password == null ? null : password.clone();
    }
}
