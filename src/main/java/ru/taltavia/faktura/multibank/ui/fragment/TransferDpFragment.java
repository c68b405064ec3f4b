/*
 * Describes a cash-payout money transfer as a TRANSFER_DP payment order. It builds the form in a
 * fixed order: source account, payee name, payee phone, city, then amount. The shared transfer
 * base class supplies the account and amount fields and the form layout. The three key constants
 * below name the payee fields.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;

/**
 * A money transfer through the "Золотая Корона" system, paid out to the payee in cash: the payee's
 * name, phone and city are typed in; the form goes to the bank as a payment order of type
 * TRANSFER_DP.
 */
public class TransferDpFragment extends OrderTransferFragment {
    /**
     * Form field keys for the payee; the same keys must be used wherever these field values are
     * read back.
     */
    public static final String TO_NAME = "toName";
    public static final String TO_PHONE = "toPhone";
    public static final String TO_CITY = "toCity";

    @Override
    protected Order.Type getOrderType() {
        // Always the same order type, whatever was typed into the form.
        return Order.Type.TRANSFER_DP;
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.zolotaya_korona);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_transfer_dp";
    }

    @Override
    protected int getToolbarIcon() {
        return R.drawable.ic_transfer_zk;
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        // Fields appear on screen in the order they are added, so the source account comes first
        // and the amount last.
        addFromAccountField();
        // When an order form is already present, its payee name prefills this field; the name is
        // required and capped at 160 characters.
        formLayout.addTextbox(Field.newTextbox(TO_NAME, R.string.name_recipient, R.string.name_recipient_hint,
                orderForm == null ? null : orderForm.getToName()).setRequired()
                .addValidator(Validator.maxLength(160)), this);
        // The payee phone goes through a mask control, and the fragment is attached to it after it
        // is added.
        formLayout.addControl(new MaskControl(getContext()), Field.newPhone(TO_PHONE, R.string.payee_phone, true))
                .setFragment(this);
        // The city is never prefilled, even when an order form exists; it is required and capped
        // at 100 characters.
        formLayout.addTextbox(Field.newTextbox(TO_CITY, R.string.address_city, R.string.empty, null)
                .setRequired().addValidator(Validator.maxLength(100)), this);
        addAmountField();
    }
}
