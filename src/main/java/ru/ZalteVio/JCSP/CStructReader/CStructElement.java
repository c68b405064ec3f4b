/*
 * Contract for a binary struct element that is read from and written to streams, with alignment,
 * completion and readiness state.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.InputStream;
import java.io.OutputStream;

public interface CStructElement {
    int getLength();
    void setAlignment(int byteCount);
    void read(InputStream in) throws StructException;
    void write(OutputStream out) throws StructException;
    int getSize();
    boolean isComplete();
    boolean isReady();
    void reset();
}
