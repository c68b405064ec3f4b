/*
 * CryptoAPI byte order signature named ZalteVioSignature with digest OID 1.2.643.2.2.30.1.
 */
package ru.ZalteVio.JCSP.Sign;

/**
 * Подпись ГОСТ Р 34.10-2001, порядок байтов CryptoAPI.
 */
public class JCSPZalteVioSign2001 extends JCSPZalteVioSign {

    public JCSPZalteVioSign2001() {
        super("ZalteVioSignature", "1.2.643.2.2.30.1");
    }
}
