/*
 * Makes data screens reachable without a logged-in session by answering true to
 * availableWithoutSession.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

/**
 * A data screen that is open before login (rates, offices, news, the entry screens): it needs no
 * session.
 */
public abstract class BeforeLoginDataDroidFragment extends DataDroidFragment {

    @Override
    public boolean availableWithoutSession() {
        return true;
    }
}
