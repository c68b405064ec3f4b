/*
 * CryptoAPI byte order signature named ZalteVioSignature_2012_512 with digest OID
 * 1.2.643.7.1.1.2.3.
 */
package ru.ZalteVio.JCSP.Sign;

/**
 * Подпись ГОСТ Р 34.10-2012 (512), порядок байтов CryptoAPI.
 */
public class JCSPZalteVioSign2012_512 extends JCSPZalteVioSign {

    public JCSPZalteVioSign2012_512() {
        super("ZalteVioSignature_2012_512", "1.2.643.7.1.1.2.3");
    }
}
