package ru.taltavia.faktura.multibank.ui.fragment;

import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.TitleInterface;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The terms of a deposit for the currency account chosen on the deposit screen, opened as a
 * screen of its own (DepositPropsFragment lays them out).
 */
public class DepositMultiPropsFragment extends DepositPropsFragment implements TitleInterface {

    @Override
    public void setTitle() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).getToolbar().setTitle(getString(R.string.product_detail_terms));
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_deposit_terms", null);
    }
}
