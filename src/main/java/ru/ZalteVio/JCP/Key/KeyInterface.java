package ru.ZalteVio.JCP.Key;

import java.security.spec.KeySpec;

/**
 * Внутреннее представление (спецификация) ключа.
 */
public interface KeyInterface extends KeySpec {

    /** Стереть ключевой материал. */
    void clear();
}
