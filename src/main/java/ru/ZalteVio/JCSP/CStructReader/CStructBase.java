/*
 * Measures a composite structure by writing it into a scratch byte buffer and counting the bytes;
 * a write that fails gives length 0.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.ByteArrayOutputStream;

/**
 * Составная структура блоба: длина — число байтов, которое она записывает.
 */
public abstract class CStructBase implements CStructElement {

    public int getLength() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(out);
        } catch (StructException e) {
            return 0;
        }
        return out.size();
    }
}
