package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.ui.dialog.ConfirmedDialog;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class ConfirmationRequestListener extends OverContentRequestListener<DataDroidFragment> {

    public ConfirmationRequestListener(DataDroidFragment fragment) {
        super(fragment);
    }

    /**
     * Skipped silently if the fragment is no longer attached to an activity.
     */
    @Override
    public void setBundle(Bundle bundle) {
        FragmentActivity activity = fragment.getLifecycleActivity();
        if (activity == null) return;
        UiUtils.hideKeyboard(activity);
        KoinJavaComponent.get(IAbstractFinancesViewModel.class).updateFinances();
        DialogFragment fragmentDialog = new ConfirmedDialog();
        fragmentDialog.setArguments(bundle);
        // Not cancelable, so the user has to act on the dialog; its result goes back to the target
        // fragment with request code 42 (shown by the target's own manager: a page of a pager too).
        fragmentDialog.setCancelable(false);
        fragmentDialog.setTargetFragment(fragment, 42);
        fragmentDialog.show(fragment.getFragmentManager(), "up");
    }
}
