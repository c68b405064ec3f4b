/*
 * Implementers put their own title into the toolbar; setTitle takes no arguments.
 */
package ru.taltavia.faktura.multibank.ui;

/**
 * A screen that puts its title into the toolbar when it becomes the top of the stack.
 */
public interface TitleInterface {
    void setTitle();
}
