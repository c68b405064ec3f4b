/*
 * Edits one row of a billing table as a child screen of the payment fragment that opened it. The
 * factory stores the row and the table's request key in the arguments and sets the parent as the
 * target fragment; requestData reads them back, and createForm lays out the row's cells in the
 * parent's currency. On continue, validated values that differ are written into the row fields'
 * default values, the parent's onTableChangeEvent runs with the table key, and the screen goes
 * back. It sends no network request of its own.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.forms.BillingTable;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Row from billing table form
 */

public class ServiceRowTableFragment extends FormFragment {

    private static final String ROW_KEY = "row_key";
    private static final String REQ_KEY = "req_key";

    private BillingTable.Row mRow;
    private String mReqKey;

    /**
     * Returns null when there is no parent or no row, so callers must handle a missing fragment.
     */
    public static Fragment newInstance(final DataDroidFragment parent, final BillingTable.Row row,
                                final String reqKey) {
        if (parent == null || row == null) {
            return null;
        }

        final Fragment fragment = new ServiceRowTableFragment();
        fragment.setTargetFragment(parent, 42);

        final Bundle args = new Bundle();
        args.putParcelable(ROW_KEY, row);
        args.putString(REQ_KEY, reqKey);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Request createRequest() {
        // The row sends nothing itself; any change reaches the server through the parent's change
        // event.
        return null;
    }

    @Override
    protected void requestData(final Bundle outState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mRow = arguments.getParcelable(ROW_KEY);
            mReqKey = arguments.getString(REQ_KEY);
        }
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        if (mRow == null) {
            return;
        }

        formLayout.createForm(mRow, this);
        viewsState.setBtnText(R.string.continue_btn);

        // The parent's current currency is applied so that amounts in the row match the payment
        // form.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ServicePaymentFragment) {
            final ServicePaymentFragment fragment = (ServicePaymentFragment) targetFragment;
            formLayout.currencyChange(fragment.getCurrentCurrency());
        }
    }

    @Override
    public void setTitle() {
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DataDroidFragment) {
            ((DataDroidFragment) targetFragment).setTitle();
        }
    }

    @Override
    public void onBtnClick() {
        if (!validate()) {
            return;
        }

        // Each cell's stored default value is compared with its control's value; a differing value
        // replaces the default and marks the row as changed.
        boolean hasChanges = false;
        for (final Field field : mRow.getCells()) {
            if (field != null) {
                final ValidateControl control = formLayout.getValidateControl(field.getReqKey());

                if (control != null) {
                    final String defValue = field.getDefValue();
                    final String value = control.getValue();

                    if (!StringUtils.compare(defValue, value)) {
                        field.setDefValue(value);
                        hasChanges = true;
                    }
                }
            }
        }

        // The parent is notified only when at least one value changed, but the screen goes back in
        // both cases.
        if (hasChanges) {
            final Fragment targetFragment = getTargetFragment();
            if (targetFragment instanceof ServicePaymentFragment) {
                ((ServicePaymentFragment) targetFragment).onTableChangeEvent(mReqKey);
            }
        }
        getLifecycleActivity().onBackPressed();
    }

}
