/*
 * Implemented by a payment screen so the result screen can read the payee phone number from it.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment;

/**
 * A transfer by phone number: after it succeeds, the number is kept among the recent recipients.
 */
public interface SaveContact {
    String getPhoneNumber();
}
