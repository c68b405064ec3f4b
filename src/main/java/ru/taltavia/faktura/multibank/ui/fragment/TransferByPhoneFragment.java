/*
 * A payment form for sending money to another customer of the same bank, identified by phone
 * number. createForm builds the source-account selector, a phone field with user lookup, a message
 * and an amount, prefilled from an existing order form or from the arguments. Typing a phone calls
 * findUser, which records a FindUserByPhoneRequest in requestList. While that list is not empty,
 * the confirm button runs validate() instead of the base submit flow. Error code 10 from the
 * server marks the recipient as the sender, and the dialog that follows can lead to
 * TransferInnerFragment through request code 10.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FindUserByPhoneRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.TransferByPhoneNumberRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.SearchUserByPhoneControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.SaveContact;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class TransferByPhoneFragment extends PaymentFragment
        implements SearchUserByPhoneControl.IFindUserListener, SaveContact {

    private static final String PHONE_KEY = "phone_key";
    private static final String NAME_KEY = "name_key";

    protected SearchUserByPhoneControl recipient;

    public static TransferByPhoneFragment newInstance(String phoneNumber) {
        TransferByPhoneFragment fragment = new TransferByPhoneFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_KEY, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the recipient name to the same arguments bundle created by the one-argument factory.
     */
    public static TransferByPhoneFragment newInstance(String phone, String name) {
        TransferByPhoneFragment fragment = newInstance(phone);
        Bundle args = fragment.getArguments();
        args.putString(NAME_KEY, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Order.Type getOrderType() {
        return Order.Type.TRANSFER_OTHER_PHONE_INSIDE_BANK;
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        Bundle args = getArguments();
        viewsState.setBtnText(R.string.btn_transfer);

        // When an order form exists, its values prefill every field. Otherwise the fields start
        // empty, except the phone, which can come from the arguments.
        String fromAccount = orderForm == null ? null : orderForm.getFrom();
        fromAccountField = formLayout.addAccountsControl(
                Field.newCombobox("from", R.string.payment_from,
                        AccountComboboxType.TRANSFER_BY_PHONE, fromAccount, order != null),
                this
        );
        fromAccountField.setBigTitle();
        Field recipientPhone = Field.newPhone(
                null, R.string.detail_payee, false
        );
        recipientPhone.addValidator(new Validator(Validator.ValidatorType.REQUIRED, null,
                getString(R.string.enter_recipient_phone))
        );
        // Registers this fragment as the lookup listener, so phone searches from the control
        // arrive in findUser.
        recipient = formLayout.addSearchUserByPhoneControl(recipientPhone, this);
        recipient.setNeedPastePhoneNumber(true);
        // Phone source in priority order: the order form's recipient phone, then the PHONE_KEY
        // argument, then null.
        String phoneNumber = orderForm == null ? args == null ? null : args.getString(PHONE_KEY) : orderForm.getToPhoneNumber();
        recipient.setValue(phoneNumber);
        // The name from the two-argument factory is handed to the recipient control together with
        // the phone.
        if (args != null && args.containsKey(NAME_KEY)) recipient.setRequestData(args.getString(NAME_KEY));

        Field comment = Field.newMemo("comment", R.string.message_to_recipient, 20,
                false, orderForm == null ? null : orderForm.getToMessage());
        comment.addValidator(ValidatorUtils.getNamePatternValidator(getContext()));
        formLayout.addTextbox(comment).setSingleLine(true);
        formLayout.addTextbox(
                Field.newTextbox(
                        "amount",
                        R.string.payment_sum,
                        R.string.empty,
                        orderForm == null ? null : orderForm.getSumS(),
                        true, true, true
                )
        );
        // Reads getView() directly, so createForm must run after the fragment's view exists.
        getView().findViewById(R.id.bottoom_margin).setVisibility(View.GONE);
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.by_phone_number_own_bank);
    }

    @Override
    public void onBtnClick() {
        // Focus leaves the phone control before the decision below is made.
        if (recipient.isFocused()) {
            formLayout.requestFocus();
        }
        // A recorded lookup request means the recipient was searched for, so the form is validated
        // rather than submitted through the base class.
        if (!requestList.isEmpty()) {
            validate();
        } else {
            super.onBtnClick();
        }
    }

    @Override
    protected Request createRequest() {
        // The recipient name comes from the lookup result held by the recipient control.
        return new TransferByPhoneNumberRequest(
                recipient.getUserName(), formLayout, getTemplateId(),
                getPfmCategoryCode(), getSrvCodes()
        );
    }

    @Override
    public void findUser(String query) {
        // Clearing first keeps only the newest lookup tracked, so onBtnClick sees one entry at
        // most per search.
        requestList.clear();
        Request findUser = new FindUserByPhoneRequest(query).addListener(new UserRequestListener(this));
        requestList.add(findUser);
        requestManager.execute(findUser);
    }

    @Override
    public void showSelfErrorDialog() {
        SimpleDialogFragment.Builder builder = SimpleDialogFragment
                .createBuilder(this)
                .setNegativeButtonText(R.string.negative);
        // The option to go to transfers between the user's own accounts is offered only when the
        // selected bank allows it. Otherwise the dialog only explains that the transfer is not
        // possible.
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && bankSettings.isShowTransfersToMyAcc()) {
            builder
                    .setTargetFragment(this, 10)
                    .setMessage(R.string.transfer_to_self)
                    .setPositiveButtonText(R.string.go_to);
        } else {
            builder.setMessage(R.string.no_transfer_to_my_acc);
        }
        builder.show();
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode, Bundle args) {
        switch (requestCode) {
            // Code 10 is set as the target request code in showSelfErrorDialog; other codes are
            // passed to the base class.
            case 10:
                replaceLastFragment(new TransferInnerFragment());
                return true;
        }
        return super.onPositiveButtonClicked(requestCode, args);
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException exception, Request request, int status) {
        // Returning false when the fragment is detached or no exception is given leaves the error
        // to the caller.
        if (getLifecycleActivity() == null || exception == null) return false;
        switch (exception.getErrorCode()) {
            // Server error 10 means the phone belongs to the sender: the recipient control is
            // flagged and the self-transfer dialog is shown.
            case 10:
                recipient.setSelfError();
                showSelfErrorDialog();
                return true;
            default:
                return super.showCustomErrorDialog(exception, request, status);
        }
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        return new PaymentToolbarParams(
                getTitleName(), null, R.drawable.ic_transfer_another,
                R.color.green_text, R.color.transfer_by_phone_fragment_appbar_background_color,
                false, null
        );
    }

    @Override
    protected String getAnalyticsCategory() {
        return "transfers";
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_transfer_by_phone_number_own_bank";
    }

    @Override
    public String getPhoneNumber() {
        // Gives SaveContact the phone currently entered in the recipient control.
        return recipient.getValue();
    }

    /**
     * Static, so it refers to the fragment only through the reference passed to the base listener.
     * getView sends the base listener's view updates to the recipient control.
     */
    private static class UserRequestListener extends OverViewRequestListener<TransferByPhoneFragment> {

        UserRequestListener(TransferByPhoneFragment fragment) {
            super(fragment);
        }

        @Override
        protected IView getView() {
            return fragment.recipient;
        }
    }
}
