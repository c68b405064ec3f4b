/*
 * Gives OrderTransferFragment the order type, title, toolbar icon, analytics name and the fields
 * of a currency transfer form. The public constants are the keys of the form's fields.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.Validator;

/**
 * A transfer in foreign currency to an account in another bank: the payee's name and account, the
 * payee bank's name, address and SWIFT code are typed in; the form goes to the bank as a payment
 * order of type TRANSFER_CUR.
 */
public class CurrencyTransferFragment extends OrderTransferFragment {
    public static final String TO_NAME = "toName";
    public static final String TO_ACC_NUMBER = "toAccNumber";
    public static final String TO_BANK = "toBank";
    public static final String TO_BANK_ADDRESS = "toBankAddress";
    public static final String TO_SWIFT = "toSwift";
    public static final String PURPOSE = "purpose";
    private static final int PURPOSE_MAX_LENGTH = 140;

    @Override
    protected Order.Type getOrderType() {
        return Order.Type.TRANSFER_CUR;
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.currency_transfer);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_transfer_currency";
    }

    @Override
    protected int getToolbarIcon() {
        return R.drawable.ic_transfer_currency_payment;
    }

    /**
     * Fields go in this order: the paying account, payee name, account number, bank, bank address,
     * SWIFT, purpose, then the amount. Only the name, account number and purpose are prefilled,
     * from orderForm when it exists. The bank fields always start empty.
     */
    @Override
    protected void createForm() throws NoPayAccountsException {
        addFromAccountField();
        formLayout.addTextbox(Field.newTextbox(TO_NAME, R.string.name_recipient, R.string.name_recipient_hint,
                orderForm == null ? null : orderForm.getToName()).setRequired()
                .addValidator(Validator.maxLength(140)), this);
        // The account number is required and may hold at most 34 characters.
        formLayout.addTextbox(Field.newTextbox(TO_ACC_NUMBER, R.string.account_props_number, R.string.empty,
                orderForm == null ? null : orderForm.getToAccNumber()).setRequired()
                .addValidator(Validator.maxLength(34)), this);
        formLayout.addTextbox(Field.newTextbox(TO_BANK, R.string.cur_payee_bank, R.string.empty, null)
                .setRequired().addValidator(Validator.maxLength(140)), this);
        // The bank address is the only payee field that is not required.
        formLayout.addTextbox(Field.newTextbox(TO_BANK_ADDRESS, R.string.cur_payee_bank_address, R.string.empty, null)
                .addValidator(Validator.maxLength(140)), this);
        // The code must be 8 or 11 letters or digits. For example, "ABCDEFGH" and "ABCDEFGH123"
        // pass, while 9 or 10 characters fail.
        formLayout.addTextbox(Field.newTextbox(TO_SWIFT, R.string.cur_payee_bank_swift, R.string.empty, null)
                .setRequired()
                .addValidator(new Validator(Validator.ValidatorType.REGEXP, "[A-Za-z0-9]{8}([A-Za-z0-9]{3})?",
                        getString(R.string.validator_swift))), this);
        // The purpose is limited to PURPOSE_MAX_LENGTH, which is 140 characters.
        formLayout.addTextbox(Field.newMemo(PURPOSE, R.string.payment_purpose, PURPOSE_MAX_LENGTH, true,
                orderForm == null ? null : orderForm.getPurpose()), this);
        addAmountField();
    }
}
