package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.ServiceRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.network.request.Request;

/**
 * A money transfer through the "Золотая Корона" system, paid out to the payee in cash: the payee's
 * name, phone and city are typed in; the form goes to the bank as a payment order of type
 * TRANSFER_DP.
 */
public class TransferDpFragment extends PaymentFragment {
    public static final String FROM = "from";
    public static final String TO_NAME = "toName";
    public static final String TO_PHONE = "toPhone";
    public static final String TO_CITY = "toCity";
    public static final String AMOUNT = "amount";

    @Override
    protected Order.Type getOrderType() {
        return Order.Type.TRANSFER_DP;
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.zolotaya_korona);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "transfers";
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_transfer_dp";
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        return new PaymentToolbarParams(getTitleName(), null, R.drawable.ic_transfer_zk,
                R.color.payment_icon_background_color, R.color.toolbar_bg, false, null);
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        fromAccountField = formLayout.addAccountsControl(Field.newCombobox(FROM, R.string.payment_write_off_with,
                AccountComboboxType.OWN_ACC_WRITE_OFF, orderForm == null ? null : orderForm.getFrom(), false), this);
        fromAccountField.setBigTitle();
        formLayout.addTextbox(Field.newTextbox(TO_NAME, R.string.name_recipient, R.string.name_recipient_hint,
                orderForm == null ? null : orderForm.getToName()).setRequired()
                .addValidator(Validator.maxLength(160)), this);
        formLayout.addControl(new MaskControl(getContext()), Field.newPhone(TO_PHONE, R.string.payee_phone, true))
                .setFragment(this);
        formLayout.addTextbox(Field.newTextbox(TO_CITY, R.string.address_city, R.string.empty, null)
                .setRequired().addValidator(Validator.maxLength(100)), this);
        formLayout.addTextbox(Field.newTextbox(AMOUNT, R.string.payment_sum, R.string.empty,
                orderForm == null ? null : orderForm.getSumS(), true, true, true)
                .addValidator(Validator.SUM_VALIDATOR), this);
        viewsState.setBtnText(R.string.btn_transfer);
    }

    @Override
    protected Request createRequest() {
        if (!requestList.isEmpty()) return null;
        return ServiceRequest.pay(null, getOrderType().name(), AMOUNT, formLayout, getTemplateId(),
                getPfmCategoryCode(), getSrvCodes());
    }
}
