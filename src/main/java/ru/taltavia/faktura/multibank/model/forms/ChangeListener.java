/*
 * Unlike Callable, this passes the changed control's view id, so one listener can serve many
 * controls.
 */
package ru.taltavia.faktura.multibank.model.forms;

/**
 * Told which control (by its view id) changed its value.
 */
public interface ChangeListener {
    void methodToPass(int id);
}
