/*
 * Standard byte order signature fixed to GOST3411_2012_256withGOST3410_2012_256 and digest OID
 * 1.2.643.7.1.1.2.2.
 */
package ru.ZalteVio.JCSP.Sign;

/**
 * Подпись ГОСТ Р 34.10-2012 (256), порядок байтов стандарта.
 */
public class JCSPGostElSign2012_256 extends JCSPGostElSign {

    public JCSPGostElSign2012_256() {
        super("GOST3411_2012_256withGOST3410_2012_256", "1.2.643.7.1.1.2.2");
    }
}
