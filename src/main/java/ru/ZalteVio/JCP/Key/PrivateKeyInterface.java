/*
 * A key spec that also exposes its algorithm parameters, which InternalGostPrivateKey reads.
 */
package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdInterface;

/**
 * Спецификация закрытого ключа.
 */
public interface PrivateKeyInterface extends KeyInterface {

    AlgIdInterface getParams();
}
