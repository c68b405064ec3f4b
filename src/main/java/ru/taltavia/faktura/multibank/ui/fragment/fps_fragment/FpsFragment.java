/*
 * Builds and submits a transfer to another bank identified by a phone number. createForm adds the
 * debit account, an optional phone field, the payee bank, an optional purpose code, the amount and
 * a comment, with most of them hidden at first. After an account is chosen, the requestForPayees
 * callable sends a payee-banks request; BanksRequestListener stores the answer in fpsPayeeBanks
 * and setFpsPayeeBanks reveals the rest of the form. payeeBankId holds the bank to send to: it
 * starts as the server default and is replaced when a bank is picked through SearchBankFragment
 * and fpsViewModel. createRequest sends a transfer only once fpsPayeeBanks is loaded; server error
 * codes then open a confirmation dialog or fill in a payee and commission preview.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FpsPayeeBanksRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.FpsTransferRequest;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.BankSelectItem;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Commission;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.FpsPayeeBanks;
import ru.taltavia.faktura.multibank.model.FpsTransfer;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.ComboboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.PhoneControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment.SearchBankFragment;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class FpsFragment extends PaymentFragment implements SaveContact {

    /**
     * Argument key for a Parcelable FormParams; when present, createForm takes orderForm from it
     * to prefill the fields.
     */
    private static final String FORMS_PARAM = "forms_param";

    /**
     * Used both as the argument key for a prefilled phone and as the field name of the phone
     * control.
     */
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String MYSELF = "myself";
    /**
     * When this argument is true, getBackStepCountAfterConfirm returns 2 instead of 1.
     */
    private static final String FROM_CHOOSE_PHONE_TRANSFER_KEY = "fps_fragment_from_choose_phone_transfer_key";

    private TextboxControl payee;
    private MaskControl phoneControl;
    private TextboxControl payeeBank;
    private ComboboxControl purposeCodeCombo;
    private TextboxControl amount;
    private TextboxControl commissionAmount;
    private TextboxControl totalAmount;
    /**
     * Read from the arguments in requestData before super.requestData runs. When true, no phone
     * field is created and the payee-banks request does not wait for a phone number.
     */
    private boolean myself;
    /**
     * Resolved from Koin. It receives the payee bank list and default bank, and delivers the bank
     * chosen on the search screen through selectedBankData.
     */
    private IFpsViewModel fpsViewModel = KoinJavaComponent.get(IFpsViewModel.class);

    /**
     * Stays null until the payee-banks response arrives. createRequest checks it to decide between
     * sending the transfer and asking for banks again.
     */
    private FpsPayeeBanks fpsPayeeBanks;
    /**
     * Bank id sent with the transfer. setFpsPayeeBanks sets it to the server default, and the
     * selectedBankData observer replaces it with the user's choice.
     */
    private String payeeBankId;
    private TextboxControl comment;
    /**
     * Set when a bank is picked. The continue click logs one analytics event for it and then
     * resets the flag.
     */
    private boolean isChooseBank = false;

    /**
     * Maximum length of the message-to-recipient memo.
     */
    private static final int DEFAULT_MAX_LENGTH = 140;

    private static final String PURPOSE_CODE = "purposeCode";
    /**
     * Returned by setBankIcon and passed back on the next call, so each icon update reuses the
     * worker from the previous one.
     */
    private ImageWorker imageWorker = null;

    @Override
    protected Order.Type getOrderType() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean(MYSELF, false)) {
            return Order.Type.TRANSFER_OWN_OTHER_BANK_PHONE;
        } else {
            return Order.Type.TRANSFER_OTHER_OTHER_BANK_PHONE;
        }
    }

    /**
     * A phone that is not empty is put into the phone field by createForm, and the payee-banks
     * request is fired at once.
     */
    public static Fragment newInstance(String phone, boolean myself) {
        Fragment f = new FpsFragment();
        Bundle args = new Bundle();
        args.putBoolean(MYSELF, myself);
        args.putString(PHONE_NUMBER, phone);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as the two-argument factory, but also records whether the screen was opened from the
     * phone-transfer choice, which changes how many back steps follow confirmation.
     */
    public static Fragment newInstance(String phone, boolean myself, boolean isFromChoosePhoneTransfer) {
        Fragment f = new FpsFragment();
        Bundle args = new Bundle();
        args.putBoolean(MYSELF, myself);
        args.putString(PHONE_NUMBER, phone);
        args.putBoolean(FROM_CHOOSE_PHONE_TRANSFER_KEY, isFromChoosePhoneTransfer);
        f.setArguments(args);
        return f;
    }

    public static Fragment newInstance(boolean myself) {
        Fragment f = new FpsFragment();
        Bundle args = new Bundle();
        args.putBoolean(MYSELF, myself);
        f.setArguments(args);
        return f;
    }

    /**
     * Prefills the form from a template or earlier order held in FormParams.
     */
    public static Fragment newInstance(boolean myself, FormParams formParams) {
        Fragment f = new FpsFragment();
        Bundle args = new Bundle();
        args.putBoolean(MYSELF, myself);
        args.putParcelable(FORMS_PARAM, formParams);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        myself = args != null && args.getBoolean(MYSELF);
        super.requestData(savedInstanceState);
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {
        // Runs when a bank is chosen on the search screen. It replaces the id and the shown name,
        // and loads the icon through the BankSelectItem cast.
        fpsViewModel.selectedBankData().observe(this, bankSelectItem -> {
            payeeBankId = bankSelectItem.getId();
            payeeBank.setValue(bankSelectItem.getName());

            imageWorker = payeeBank.setBankIcon(imageWorker, ((BankSelectItem) bankSelectItem).getIcon());
            isChooseBank = true;
        });

        Bundle args = getArguments();

        // Only with FORMS_PARAM present is orderForm overwritten; otherwise it keeps its current
        // value, and every later prefill checks it for null.
        if (args != null && args.getParcelable(FORMS_PARAM) != null) {
            formParams = args.getParcelable(FORMS_PARAM);
            if (formParams != null) {
                orderForm = formParams.getOrderForm();
            }
        }

        // The last argument is true when an existing order is being handled.
        fromAccountField = formLayout.addAccountsControl(Field.newCombobox("from", R.string.write_off_with,
                AccountComboboxType.FPS, orderForm == null ? null : orderForm.getFrom(), order != null), this);
        fromAccountField.setBigTitle();

        // Срабатывает после выбора счёта списания
        Callable requestForPayees = () -> {
            // The request is skipped unless an account is chosen, the phone is filled (not needed
            // for self transfers, and the short-circuit keeps a null phoneControl from being
            // read), and the banks are not yet loaded or were loaded for another bank. Example:
            // banks loaded for the account's bank 5; switching to an account of bank 7 sends a new
            // request, while switching to another bank-5 account does not.
            if (!fromAccountField.isEmptyProduct() && (myself || phoneControl.isRawTextFillForValidate()) &&
                    (fpsPayeeBanks == null || fromAccountField.getBankId() != fpsPayeeBanks.getBankId()) &&
                    fromAccountField.getValue() != null) {
                // Запрашиваем список банков получателя
                FpsPayeeBanksRequest request = new FpsPayeeBanksRequest(
                        fromAccountField.getBankId(),
                        fromAccountField.getValue(),
                        phoneControl == null ? null : phoneControl.getValue());
                // The answer reaches BanksRequestListener.setBundle, which fills fpsPayeeBanks and
                // reveals the form.
                sendRequest(request.addListener(new BanksRequestListener(FpsFragment.this)));
            }
        };
        // createRequest calls this callable again through callMethodToPass when the banks have not
        // arrived.
        fromAccountField.setCallable(requestForPayees);
        fromAccountField.hideLogoAllProducts();


        // The null check keeps a second run of createForm from adding another phone field.
        if (!myself && phoneControl == null) {
            Field phoneField = Field.newPhone(PHONE_NUMBER, R.string.payee_phone, false);
            phoneField.addValidator(new Validator(Validator.ValidatorType.REQUIRED,
                    orderForm == null ? null : orderForm.getToPhoneNumber(),
                    getString(R.string.enter_recipient_phone)));
            phoneControl = formLayout.addMaskedTextbox(phoneField, this);
            phoneControl.setNeedPastePhoneNumber(true);
            // The template phone is set first; a phone from the arguments below overwrites it.
            phoneControl.setValue(orderForm == null ? null : orderForm.getToPhoneNumber());

            // A passed phone fills the contact name and icon, sets the value and asks for payee
            // banks at once. The account field already exists here, so a preselected account lets
            // the request go out.
            if (args != null && args.getString(PHONE_NUMBER) != null && !TextUtils.isEmpty(args.getString(PHONE_NUMBER))) {
                String phone = args.getString(PHONE_NUMBER);
                PhoneControl.retrieveContactRecord(phoneControl.getPersonName(), phoneControl.getPersonIcon(), phone);
                phoneControl.setValue(phone);
                requestForPayees.methodToPass();
            }
        }

        // Hidden and read-only; the server's error code 6 reply shows it and fills it with the
        // payee name.
        payee = formLayout.addTextbox(Field.newTextbox(null, R.string.payment_payee,
                R.string.empty, orderForm == null ? null : orderForm.getToName(),
                false, false, false), this);
        payee.setReadOnly(true);
        payee.setVisibility(View.GONE);

        payeeBank = formLayout.addTextbox(Field.newTextbox(R.string.cur_payee_bank,
                R.string.cur_payee_bank).setRequired());

        // The bank cannot be typed; a tap opens the bank search with this fragment as target, and
        // the result comes back through selectedBankData.
        payeeBank.getEditText().setFocusableInTouchMode(false);
        payeeBank.getEditText().setOnClickListener(v -> {
            SearchBankFragment fragment = SearchBankFragment.Companion.newInstance();
            fragment.setTargetFragment(FpsFragment.this, getId());
            innerClick(fragment);
        });

        // Hidden until a non-empty payee bank list is loaded.
        payeeBank.setVisibility(View.GONE);

        createPurposeCodeComboBox();

        // The amount is prefilled from the template, checked by the sum validator and shown only
        // after the banks load.
        amount = formLayout.addTextbox(Field.newTextbox("amount", R.string.payment_sum, R.string.empty,
                orderForm == null ? null : orderForm.getSumS(),
                true, true, true), this);
        amount.addValidator(Validator.SUM_VALIDATOR);
        amount.setVisibility(View.GONE);

        // Commission and total are read-only and hidden; only the error code 6 reply fills and
        // shows them when it carries a commission.
        commissionAmount = formLayout.addTextbox(Field.newTextbox("commissionAmount", R.string.commission_sum,
                R.string.empty, null, true, true, true)
                .setReadOnly(true));
        commissionAmount.setVisibility(View.GONE);

        totalAmount = formLayout.addTextbox(Field.newTextbox("totalAmount", R.string.total_sum,
                R.string.empty, null, true, true, true)
                .setReadOnly(true));
        totalAmount.setVisibility(View.GONE);

        // The memo is limited to DEFAULT_MAX_LENGTH (140) characters, checked against the name
        // pattern and prefilled with the template's message.
        Field commentField = Field.newMemo(
                "comment", R.string.message_to_recipient, DEFAULT_MAX_LENGTH,
                false, orderForm != null ? orderForm.getToMessage() : null);
        commentField.addValidator(ValidatorUtils.getNamePatternValidator(getContext()));
        comment = formLayout.addTextbox(commentField);

        comment.setVisibility(View.GONE);
        comment.setSingleLine(true);

        viewsState.setBtnText(R.string.continue_btn);
        viewsState.getBtn().setOnClickListener(v -> {
            // The base click handling runs first; the analytics below only log afterwards. The
            // message length is logged only while the comment is shown.
            super.onClick(viewsState.getBtn());
            if (comment != null && comment.isVisible()) {
                Analytics.logMessageLength("sending_message_with_payment", getClass().getSimpleName(), String.valueOf(comment.getValue().length()));
            }
            if (isChooseBank) {
                Analytics.logEventPushWithParameter("fps_choose_bank", "item_id", CONTINUE_CLICK);
                isChooseBank = false;
            }
        });
    }

    /**
     * With a non-empty bank list, this locks the phone so it cannot change after its banks were
     * fetched. It then selects and marks the default bank and reveals the bank, purpose code,
     * amount and comment fields. A null or empty list shows the no-payment-accounts error instead.
     */
    private void setFpsPayeeBanks() {
        if (fpsPayeeBanks != null && fpsPayeeBanks.getPayeeBanks() != null && !fpsPayeeBanks.getPayeeBanks().isEmpty()) {
            // Обновляем банки для поиска
            if (fpsPayeeBanks.getPayeeBanks() != null)
                fpsViewModel.updateBankList(fpsPayeeBanks.getPayeeBanks());
            if (phoneControl != null) {
                phoneControl.setReadOnly(true);
            }

            // The default may be null. Then payeeBankId stays null and the bank field stays empty
            // until the user picks a bank.
            payeeBankId = fpsPayeeBanks.getDefaultPayeeBank();
            String defaultBankName = null;
            if (fpsPayeeBanks.getDefaultPayeeBank() != null) {
                fpsViewModel.updateDefaultPayeeBank(fpsPayeeBanks.getDefaultPayeeBank());
            }

            List<BankSelectItem> payeeBankList = fpsPayeeBanks.getPayeeBanks();
            String defaultPayeeBankId = fpsPayeeBanks != null ? fpsPayeeBanks.getDefaultPayeeBank() : null;
            if (payeeBankList != null && payeeBankList.size() > 0) {
                for (BankSelectItem bankSelectItem : payeeBankList) {
                    // Only the item whose id equals the default id is marked with the "(по
                    // умолчанию)" suffix and shown in the bank field along with its icon.
                    if (!TextUtils.isEmpty(bankSelectItem.getId()) && !TextUtils.isEmpty(defaultPayeeBankId)
                            && bankSelectItem.getId().equals(defaultPayeeBankId)) {
                        bankSelectItem.setName(bankSelectItem.getName() + " (по умолчанию)");
                        defaultBankName = bankSelectItem.getName();
                        payeeBank.setValue(defaultBankName);
                        imageWorker = payeeBank.setBankIcon(imageWorker, bankSelectItem.getIcon());
                    }
                }
            }
            payeeBank.setVisibility(View.VISIBLE);

            // The combo exists only when the bank settings enable purpose codes.
            if (purposeCodeCombo != null) {
                purposeCodeCombo.setVisibility(View.VISIBLE);
            }

            amount.setVisibility(View.VISIBLE);
            comment.setVisibility(View.VISIBLE);
            viewsState.setContentShow();
        } else {
            viewsState.setErrorShow(R.string.no_payment_accounts);
        }
    }

    @Override
    public String getTitleName() {
        return getString(R.string.by_fps_other_bank);
    }

    @Override
    protected Request createRequest() {
        if (fpsPayeeBanks != null) {
            // Создание нового запроса на фпс перевод
            return new FpsTransferRequest(
                    fromAccountField.getBankId(),
                    formLayout,
                    getTemplateId(),
                    getPfmCategoryCode(),
                    payeeBankId);

        }
        fromAccountField.callMethodToPass();
        return null;
    }

    @Override
    public void onReconfirmClicked(String password, Request request) {
        request.setVerificationCode(password);
        sendRequest(request);
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request request, int requestCode) {
        switch (e.getErrorCode()) {
            case 1:
                // Обработка кода ошибки, указывающего на необходимость подтверждения перевода
                String message = e.getMessage();
                ConfirmDialog.Builder builder = ConfirmDialog.createBuilder(this)
                        .setTargetFragment(this, 1);
                // The error's own text is used only when it is not empty and SSL validation is
                // off. Otherwise the request's confirm message is used if it has one; with
                // neither, the builder keeps its default message.
                if (!TextUtils.isEmpty(message) && !Request.isSslValidationEnabled()) {
                    // Сообщение в диалоге подтверждения берётся из ошибки
                    builder.setMessage(message);
                } else if (request.getConfirmDialogMessage() != null) {
                    // Перезапись сообщения в диалоге подтверждения
                    builder.setMessage(request.getConfirmDialogMessage());
                }
                // The OTP message is read from the request bundle under "otp_key" when a bundle
                // exists. The dialog keeps the request so it can be sent again once verified.
                builder.setOtpMessage(request.getBundle() != null ? (OtpMessage) request.getBundle().getParcelable("otp_key") : null)
                        .show().setVerifiedRequest(request);
                return true;

            case 6:
                // Заполняем поля из ответа
                FpsTransfer fpsTransfer = e.getDetails().getParcelable("json/fpsTransfer");
                payee.setVisibility(View.VISIBLE);
                // A null fpsTransfer still shows the payee field, but leaves it empty.
                payee.setValue(fpsTransfer != null ? fpsTransfer.getPam() : null);

                if (fpsTransfer != null && fpsTransfer.getCommission() != null) {
                    Commission commission = fpsTransfer.getCommission();

                    // The numbers are turned into strings by concatenating them with an empty
                    // string.
                    commissionAmount.setNewDefValue(commission.getCommissionAmount() + "");
                    commissionAmount.setCurrency(commission.getCommissionCurrency());
                    commissionAmount.setVisibility(View.VISIBLE);


                    totalAmount.setNewDefValue(commission.getTotalAmount() + "");
                    totalAmount.setCurrency(commission.getTotalCurrency());
                    totalAmount.setVisibility(View.VISIBLE);
                }


                // Недоступна для изменения основная часть формы
                fromAccountField.setReadOnly(true);
                payeeBank.setReadOnly(true);
                amount.setReadOnly(true);
                comment.setReadOnly(true);
                viewsState.setBtnText(R.string.btn_transfer);

                return true;

            default:
                return super.showCustomErrorDialog(e, request, requestCode);
        }
    }

    @Override
    public boolean onCancelButtonClicked(int code) {
        switch (code) {
            case -300:
            case 17:
                replaceLastFragment(new PaymentsWithTemplatesFragment());
                return true;
            default:
                return super.onCancelButtonClicked(code);
        }
    }

    @Override
    public int getBackStepCountAfterConfirm() {

        Bundle args = getArguments();
        if (args != null && args.getBoolean(FROM_CHOOSE_PHONE_TRANSFER_KEY)) return 2;

        return 1;
    }

    /**
     * The combo is created only when the selected bank's settings enable purpose codes; otherwise
     * purposeCodeCombo stays null. It starts hidden and setFpsPayeeBanks reveals it.
     */
    private void createPurposeCodeComboBox() {
        boolean isPurposeCodeEnabled = false;
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null) {
            isPurposeCodeEnabled = bankSettings.isPurposeCodeEnabled();
        }

        if (isPurposeCodeEnabled) {
            purposeCodeCombo = formLayout.addCombobox(Field.newCombobox(null, R.string.income_type_code,
                    getPurposeCodeList(), false, orderForm == null ? null : orderForm.getPurposeCode()), this);

            purposeCodeCombo.setChangeItemCalback((id, selectedItem) -> {
                // The id check limits the callback to this combo. Any choice other than code 0
                // sets the request key to purposeCode, while code 0 sets it to the empty string
                // resource.
                if (purposeCodeCombo != null && purposeCodeCombo.getId() == id) {
                    String reqKey;
                    if (!selectedItem.equals(getResources().getString(R.string.income_type_code_0))) {
                        reqKey = PURPOSE_CODE;
                    } else {
                        reqKey = getResources().getString(R.string.empty);

                    }
                    purposeCodeCombo.setReqKey(reqKey);
                }
            });

            purposeCodeCombo.setVisibility(View.GONE);
        }
    }

    private List<SelectItem> getPurposeCodeList() {
        // Holds four items, codes 0 to 3, each pairing a value string with a label resource.
        // Without a context the list is empty.
        List<SelectItem> comboboxList = new ArrayList<>();

        if (getContext() != null) {
            Resources resources = getContext().getResources();

            comboboxList.add(new SelectItem(resources.getString(R.string.income_type_code_0_value), R.string.income_type_code_0));
            comboboxList.add(new SelectItem(resources.getString(R.string.income_type_code_1_value), R.string.income_type_code_1));
            comboboxList.add(new SelectItem(resources.getString(R.string.income_type_code_2_value), R.string.income_type_code_2));
            comboboxList.add(new SelectItem(resources.getString(R.string.income_type_code_3_value), R.string.income_type_code_3));
        }
        return comboboxList;
    }

    @Override
    protected RequestListener getVerifyListener() {
        // Successful or failed transfer replies come through FpsTransferRequestListener.
        return new FpsTransferRequestListener(this);
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        return new PaymentToolbarParams(getResources().getString(R.string.fps_menu_title),
                getResources().getString(R.string.by_fps_other_bank), R.drawable.ic_sbp,
                android.R.color.white, R.color.fps_main_color, false, null);
    }

    @Override
    public String getPhoneNumber() {

        if (phoneControl != null && phoneControl.getValue() != null) {
            return phoneControl.getValue();
        } else {
            return "";
        }

    }

    /**
     * Handles the transfer reply. On success it refreshes the finances page data, stores the extra
     * back-stack flag in the bundle and pushes the confirmed-payment screen.
     */
    protected static class FpsTransferRequestListener extends OverContentRequestListener<FpsFragment> {
        FpsTransferRequestListener(FpsFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.fpsViewModel.updateGetMyFinancesPageData();
            bundle.putBoolean("one_more_back_stack", fragment.isNeedOneMoreBackStack());
            fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(bundle, fragment, true), null);
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException e) {
            if (requestList.contains(request)) {
                requestList.remove(request);
                if (getViewState() != null && e.getErrorCode() != 17)
                    getViewState().progressHide();
                fragment.showCustomErrorDialog(e, request, getType());
            }
        }
    }

    /**
     * Получает список банков получателя
     */
    protected static class BanksRequestListener
            extends InsteadOfContentRequestListener<FpsFragment> {
        BanksRequestListener(FpsFragment fragment) {
            // The second super argument is passed as null.
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.fpsPayeeBanks = bundle.getParcelable("json/fpsPayeeBanks");
            fragment.setFpsPayeeBanks();
        }
    }

    @Override
    protected String getAnalyticsCategory() {
        return "transfers";
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_transfer_fps";
    }

    /**
     * Parameter value logged with the fps_choose_bank event when continue is pressed after a bank
     * was picked.
     */
    private static final String CONTINUE_CLICK = "нажатие на кнопку \"Далее\", после выбора банка";
}
