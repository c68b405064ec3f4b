/*
 * Reuses DepositPropsFragment and only retitles the toolbar once the view is made.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;

/**
 * The terms of a deposit for the currency chosen on its details (a multi-currency deposit has a
 * contract account per currency).
 */
public class DepositMultiPropsFragment extends DepositPropsFragment {

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only under a BaseActivity and while this fragment is visible, so a
        // hidden instance does not retitle the toolbar.
        if (getLifecycleActivity() instanceof BaseActivity && !isHidden()) {
            ((BaseActivity) getLifecycleActivity()).getToolbar().setTitle(R.string.product_detail_terms);
        }
    }
}
