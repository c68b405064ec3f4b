/*
 * Base class for a 32-bit structure field with two flags, complete and ready. The constructor that
 * takes a value marks the field ready at once, and reset clears the value and both flags.
 */
package ru.ZalteVio.JCSP.CStructReader;

/**
 * 32-битное поле структуры.
 */
public abstract class AbstractIntStruct implements CStructElement {

    public int value;
    private boolean complete = false;
    private boolean ready = false;

    protected AbstractIntStruct() {
    }

    protected AbstractIntStruct(int value) {
        this.value = value;
        // Only the value constructor sets ready; fields created empty stay not ready until
        // setReady or another call sets it.
        this.ready = true;
    }

    public void setValue(long value) {
        // The long is narrowed to its low 32 bits: 0x100000001L is stored as 1.
        this.value = (int) value;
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
