/*
 * Shared base for transfer screens whose subclasses build the form from two helpers.
 * addFromAccountField puts the write-off products combobox under the key FROM. addAmountField adds
 * the validated sum box under AMOUNT and sets the button text. createRequest hands the whole
 * formLayout to ServiceRequest.pay with the name of the screen's order type, AMOUNT as the key of
 * the sum, and the template id, PFM category code and service codes that PaymentFragment reads.
 * Subclasses supply the toolbar icon, the title and the order type.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.ServiceRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.network.request.Request;

/**
 * A transfer typed in on its own form (by requisites, in foreign currency, through a money transfer
 * system): written off one of the client's own products, with the sum last, it goes to the bank as a
 * payment order of the screen's order type and is counted among the transfers.
 */
public abstract class OrderTransferFragment extends PaymentFragment {
    public static final String FROM = "from";
    public static final String AMOUNT = "amount";

    /** The picture of the screen's toolbar. */
    protected abstract int getToolbarIcon();

    @Override
    protected String getAnalyticsCategory() {
        return "transfers";
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        return new PaymentToolbarParams(getTitleName(), null, getToolbarIcon(),
                R.color.payment_icon_background_color, R.color.toolbar_bg, false, null);
    }

    /** The client's own products the transfer is written off, first on the form. */
    protected void addFromAccountField() throws NoPayAccountsException {
        addFromAccountField(FROM, AccountComboboxType.OWN_ACC_WRITE_OFF);
    }

    /** The sum, last on the form, and the button that sends the transfer. */
    protected void addAmountField() {
        // When the screen repeats an order, the saved sum from orderForm is the starting value;
        // with no orderForm null is passed.
        formLayout.addTextbox(Field.newTextbox(AMOUNT, R.string.payment_sum, R.string.empty,
                orderForm == null ? null : orderForm.getSumS(), true, true, true)
                .addValidator(Validator.SUM_VALIDATOR), this);
        viewsState.setBtnText(R.string.btn_transfer);
    }

    @Override
    protected Request createRequest() {
        // While any request is still in requestList no new payment request is built and null is
        // returned, so a repeated tap does not add a second one.
        if (!requestList.isEmpty()) return null;
        return ServiceRequest.pay(null, getOrderType().name(), AMOUNT, formLayout, getTemplateId(),
                getPfmCategoryCode(), getSrvCodes());
    }
}
