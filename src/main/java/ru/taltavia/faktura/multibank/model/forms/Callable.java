/*
 * A callback with no arguments: the receiver learns that some change happened, but not which
 * control changed or what its new value is.
 */
package ru.taltavia.faktura.multibank.model.forms;

/**
 * Called by a form control each time its value changes.
 */
public interface Callable {
    void methodToPass();
}
