/*
 * Implementers report through isFullScreen whether they currently take the whole window.
 */
package ru.taltavia.faktura.multibank.ui;

/**
 * A screen drawn over the whole window, without the app toolbar.
 */
public interface FullScreen {
    boolean isFullScreen();
}
