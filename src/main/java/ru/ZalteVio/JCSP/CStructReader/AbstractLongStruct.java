/*
 * Base class for a 64-bit structure field, the long counterpart of AbstractIntStruct. It has the
 * same ready and complete flags, and reset clears the value and both flags.
 */
package ru.ZalteVio.JCSP.CStructReader;

/**
 * 64-битное поле структуры.
 */
public abstract class AbstractLongStruct extends AbstractLongValue {

    public long value;
    private boolean complete = false;
    private boolean ready = false;

    protected AbstractLongStruct() {
    }

    protected AbstractLongStruct(long value) {
        this.value = value;
        // A field built from a value is ready from the start; the no-argument constructor leaves
        // it not ready.
        this.ready = true;
    }

    public void setValue(long value) {
        // Stored without narrowing, unlike AbstractIntStruct.setValue.
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void reset() {
        value = 0;
        complete = false;
        ready = false;
    }
}
