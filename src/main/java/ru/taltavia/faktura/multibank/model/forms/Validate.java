/*
 * Lets forms check their elements the same way: validate for the full check, validateSoft while
 * typing, and an optional label for messages.
 */
package ru.taltavia.faktura.multibank.model.forms;

/**
 * A form element that checks its value: validate() shows the error, validateSoft() is the check run
 * while the user types.
 */
public interface Validate {
    boolean validate();

    boolean validateSoft();

    /**
     * The element's title, named in error messages (null: none).
     */
    default String getLabel() {
        return null;
    }
}
