/*
 * Context bound to the PROV_GOST_2001_DH provider type; importing a session key through an
 * exchange key always fails with NTE_NOT_SUPPORTED.
 */
package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Контекст CSP ГОСТ Р 34.10-2001/2012.
 */
public class CSPProv2001 extends CryptContext {

    public CSPProv2001() {
        super(PROV_GOST_2001_DH);
    }

    /** Импорт сессионного ключа, зашифрованного на ключе обмена. */
    public CryptKey importSessionSecretKey(byte[] blob, CryptKey exchangeKey, int flags) {
        throw new IllegalArgumentException(new MSException(CAPI.NTE_NOT_SUPPORTED));
    }
}
