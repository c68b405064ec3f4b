/*
 * Context that acquires CSP handles under the RSA provider type rather than a GOST one.
 */
package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Контекст CSP RSA.
 */
public class CSPProvRSA extends CryptContext {

    /** Тип провайдера RSA (PROV_RSA_AES). */
    public static final int PROV_RSA = 24;

    public CSPProvRSA() {
        super(PROV_RSA);
    }
}
