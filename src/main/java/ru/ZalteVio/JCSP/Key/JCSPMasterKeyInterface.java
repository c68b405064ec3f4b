package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.Key.MasterKeyInterface;

/**
 * Мастер-ключ TLS в CSP.
 */
public interface JCSPMasterKeyInterface extends MasterKeyInterface {
}
