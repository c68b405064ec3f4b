/*
 * A public-key spec that carries its algorithm parameters alongside the clearable key material.
 */
package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdInterface;

/**
 * Спецификация открытого ключа.
 */
public interface PublicKeyInterface extends KeyInterface {

    AlgIdInterface getParams();
}
