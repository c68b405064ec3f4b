/*
 * CryptoAPI byte order signature named ZalteVioSignature_2012_256 with digest OID
 * 1.2.643.7.1.1.2.2.
 */
package ru.ZalteVio.JCSP.Sign;

/**
 * Подпись ГОСТ Р 34.10-2012 (256), порядок байтов CryptoAPI.
 */
public class JCSPZalteVioSign2012_256 extends JCSPZalteVioSign {

    public JCSPZalteVioSign2012_256() {
        super("ZalteVioSignature_2012_256", "1.2.643.7.1.1.2.2");
    }
}
