package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Something that can release what it holds.
 */
public interface Releasable {
    public void release();
}
