/*
 * Handles a confirmed payment by refreshing the finances view model, obtained through Koin, and
 * pushing ConfirmedPaymentFragment onto the back stack with the answer bundle.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * Listener of a confirmed payment: the result goes to the full-screen ConfirmedPaymentFragment
 * instead of the ConfirmedDialog used by ConfirmationRequestListener.
 */
public class ConfirmPaymentListener extends OverContentRequestListener<DataDroidFragment> {

    public ConfirmPaymentListener(DataDroidFragment fragment) {
        super(fragment);
    }

    @Override
    public void setBundle(Bundle bundle) {
        // With no activity the screen is gone, and the answer is dropped without any UI work.
        FragmentActivity activity = fragment.getLifecycleActivity();
        if (activity == null) return;
        UiUtils.hideKeyboard(activity);
        KoinJavaComponent.get(IAbstractFinancesViewModel.class).updateFinances();
        // The answer bundle goes to the result screen unchanged, together with the fragment that
        // sent the payment.
        fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(bundle, fragment, false), null);
    }
}
