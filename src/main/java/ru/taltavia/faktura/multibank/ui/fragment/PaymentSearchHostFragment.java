/*
 * Turns the page's search field into a button: the field takes no focus from touch, and a tap
 * pushes a new SearchPaymentFragment through innerClick.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.view.View;

/**
 * A payments page with the search of payments and services: a tap on its search field opens the
 * payment search (by name or INN of a service).
 */
public abstract class PaymentSearchHostFragment extends DataDroidFragment {

    @Override
    public void createSearchCallback(android.widget.EditText search) {
        search.setFocusableInTouchMode(false);
        search.setOnClickListener(this::openPaymentSearch);
    }

    protected void openPaymentSearch(View v) {
        innerClick(SearchPaymentFragment.newInstance());
    }
}
