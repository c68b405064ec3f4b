package ru.taltavia.faktura.multibank.ui.dialog;

/**
 * Marks the full-screen mode choosers (transfer mode, replenish mode) opened over a screen, so the
 * screen below knows it is covered by a chooser and not by another page.
 */
public interface ModeDialog {
}
