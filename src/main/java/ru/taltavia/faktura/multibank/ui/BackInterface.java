/*
 * Single-method contract for screens; customBackBehaviour's Boolean decides whether the back press
 * goes further.
 */
package ru.taltavia.faktura.multibank.ui;

/**
 * A screen that handles the back key itself. BaseActivity asks it first; true means the back press
 * is consumed and nothing is popped.
 */
public interface BackInterface {
    boolean customBackBehaviour();
}
