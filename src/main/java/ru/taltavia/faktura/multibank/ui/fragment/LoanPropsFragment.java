/*
 * Reuses AccountPropsFragment unchanged and only reports its own screen name to analytics.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The requisites to repay a loan (its repayment account, bank details, purpose), opened from the
 * loan's details with the loan in the arguments.
 */
public class LoanPropsFragment extends AccountPropsFragment {

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loan_details", null);
    }
}
