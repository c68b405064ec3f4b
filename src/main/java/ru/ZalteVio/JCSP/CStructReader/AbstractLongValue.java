/*
 * Abstract base for struct elements that hold one long value.
 */
package ru.ZalteVio.JCSP.CStructReader;

public abstract class AbstractLongValue implements CStructElement {
    public abstract void setValue(long value);
    public abstract long getValue();
}
