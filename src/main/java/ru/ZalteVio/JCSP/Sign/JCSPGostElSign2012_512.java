/*
 * Standard byte order signature fixed to GOST3411_2012_512withGOST3410_2012_512 and digest OID
 * 1.2.643.7.1.1.2.3.
 */
package ru.ZalteVio.JCSP.Sign;

/**
 * Подпись ГОСТ Р 34.10-2012 (512), порядок байтов стандарта.
 */
public class JCSPGostElSign2012_512 extends JCSPGostElSign {

    public JCSPGostElSign2012_512() {
        super("GOST3411_2012_512withGOST3410_2012_512", "1.2.643.7.1.1.2.3");
    }
}
