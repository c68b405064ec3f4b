/*
 * Adds a key size and clearing to a key that carries a spec.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.Key.SpecKey;

/**
 * Ключ JCSP, хранящий спецификацию.
 */
public interface JCSPSpecKey extends SpecKey {

    int getKeySize();

    void clear();
}
