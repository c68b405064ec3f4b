/*
 * Standard byte order signature fixed to the name GOST3411withGOST3410EL and digest OID
 * 1.2.643.2.2.30.1.
 */
package ru.ZalteVio.JCSP.Sign;

/**
 * Подпись ГОСТ Р 34.10-2001, порядок байтов стандарта.
 */
public class JCSPGostElSign2001 extends JCSPGostElSign {

    public JCSPGostElSign2001() {
        super("GOST3411withGOST3410EL", "1.2.643.2.2.30.1");
    }
}
