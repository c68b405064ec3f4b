/*
 * Builds one fixed payment form from data that subclasses only supply. createForm adds the
 * write-off products under FROM with the subclass's combobox type, then read-only rows for the
 * recipient's name and account number, then the editable sum under SUM, then a read-only purpose
 * row, and finally the button text. Only FROM and SUM carry request keys; every read-only row is
 * added with a null key.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.text.TextUtils;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Recipient;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;

/**
 * A payment to a known recipient (a loan's account, ...): the products to pay from, the recipient
 * shown read-only, the sum and the purpose when there is one. The subclass names each of them.
 */
public abstract class PayAbstractOrderFragment extends PaymentFragment {
    public static final String FROM = "from";
    public static final String SUM = "sum";
    /**
     * Set by createForm and null before the form is built; it keeps the sum box reachable after
     * the validator is attached.
     */
    protected TextboxControl sum;

    protected abstract AccountComboboxType getAccountComboboxType();

    protected abstract Recipient getRecipient();

    /** The sum to offer, or null. */
    protected abstract String getSum();

    /** The purpose of the payment, or null when it has none. */
    protected abstract String getPurpose();

    /** The text of the button. */
    protected abstract int getBtnText();

    @Override
    protected void createForm() throws NoPayAccountsException {
        addFromAccountField(FROM, getAccountComboboxType());

        Recipient recipient = getRecipient();
        // With no recipient both rows are skipped; an empty account number skips only the second
        // row.
        if (recipient != null) {
            formLayout.addTextbox(Field.newTextbox(null, R.string.payment_recipient, recipient.getName(), true), this);
            if (!TextUtils.isEmpty(recipient.getAccountNumber())) {
                formLayout.addTextbox(Field.newTextbox(null, R.string.account_props_number,
                        recipient.getAccountNumber(), true), this);
            }
        }

        // getSum() is passed as the box's starting value and may be null.
        sum = formLayout.addTextbox(Field.newTextbox(SUM, R.string.payment_sum, R.string.empty, getSum(),
                true, true, true), this);
        sum.addValidator(Validator.SUM_VALIDATOR);

        String purpose = getPurpose();
        if (!TextUtils.isEmpty(purpose)) {
            formLayout.addTextbox(Field.newTextbox(null, R.string.payment_purpose, purpose, true), this);
        }
        viewsState.setBtnText(getBtnText());
    }
}
