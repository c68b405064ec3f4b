/*
 * Base class for paying an organisation by its requisites, with an optional housing-and-utilities
 * account block. addHouseAndUtilityFields builds the block and keeps it in utility. methodToPass
 * re-validates the block softly, and only while it is shown.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;

/**
 * A payment to an organisation by its requisites (name, INN, KPP under the keys the subclass
 * names). A budget payment for housing and utilities also asks for the payer's account with the
 * provider (the "utility" block, shown when the form says so).
 */
public abstract class SearchRequisitesFragment extends PaymentFragment implements Callable {
    public static final String UTILITY_ACCOUNT_KEY = "utilityAccount";
    protected View utility;

    protected abstract String getOrgNameKey();

    protected abstract String getInnKey();

    protected abstract String getKppKey();

    /**
     * Adds the block of housing-and-utilities fields (hidden unless visible).
     */
    protected void addHouseAndUtilityFields(boolean visible, boolean readOnly) {
        FormLayout block = new FormLayout(getContext());
        // The field is stored under UTILITY_ACCOUNT_KEY, and this fragment is passed as its
        // Callable.
        block.addTextbox(Field.newTextbox(UTILITY_ACCOUNT_KEY, R.string.utility_account, R.string.empty, null)
                .setReadOnly(readOnly), this);
        formLayout.addToLayout(block);
        utility = block;
        utility.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A requisite changed: the housing-and-utilities block, when shown, is checked again.
     */
    @Override
    public void methodToPass() {
        // Nothing happens before the block is added, because utility is still null then.
        if (utility instanceof FormLayout && utility.getVisibility() == View.VISIBLE) {
            ((FormLayout) utility).validateSoft();
        }
    }
}
