package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment;

/**
 * A transfer screen whose payee is a phone number: after the transfer the result screen offers to
 * save that number as a contact.
 */
public interface SaveContact {

    /**
     * The payee's phone number; empty when there is none.
     */
    String getPhoneNumber();
}
