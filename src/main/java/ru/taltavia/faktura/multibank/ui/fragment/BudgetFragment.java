/*
 * Builds and runs the form for a budget or customs-fee payment on top of the requisites-search
 * base fragment. createForm lays out the from-account and payee rows and records the index just
 * after the payer title. createInnerForm then inserts the server-supplied BudgetForm fields at
 * that index and counts the rows it added, so the next rebuild removes exactly those rows.
 * createForm ends by sending a change request for the from account; its response, or an error with
 * code 6, comes back through setInnerForm and rebuilds the inner block. KBK and reason-106 picks
 * set the flags that decide whether fields 106 and 108 are editable on the next rebuild.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.BudgetRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PayOrderRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.BankSelectItem;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.OrderForm;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.BudgetForm;
import ru.taltavia.faktura.multibank.model.forms.ComboboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.PrefixTextboxControl;
import ru.taltavia.faktura.multibank.model.forms.SearchItemControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class BudgetFragment extends SearchRequisitesFragment {

    /**
     * Key of the payment field that createInnerForm drops from the payment fields unless
     * type_payment is OLD_VIEW.
     */
    private static final String NUMBER_TYPE = "type";
    /**
     * Argument key for the customs flag. Whether it and the argument bundle are present decides
     * type_payment and getOrderType.
     */
    private static final String IS_CUSTOM_FREE_TYPE = "type_payment";
    /**
     * The five reason values from here down to BF make isAllowChangeDocumentNumber return false,
     * so field 108 is fixed at ZERO for them.
     */
    private static final String ZERO = "0";
    private static final String ZERO_ZERO = "00";
    /**
     * KBK prefixes that make field 106 editable, checked with startsWith in isAllowChangeReason.
     */
    private static final String KBK_ALLOW_CHANGE_REASON_1 = "182";
    private static final String KBK_ALLOW_CHANGE_REASON_2 = "153";
    private static final String TP = "ТП";
    private static final String ZD = "ЗД";
    private static final String BF = "БФ";
    /**
     * Argument key written by fromSelfEmployed. When set, getFormParamsRequest asks for
     * self-employed form params instead of the base request.
     */
    private static final String ADDITIONAL_INFO = "additional_info";
    private static final String FROM = "from";
    private static final String AMOUNT = "amount";
    private static final String NUMBER_108 = "number108";
    private static final String REASON_106 = "reason106";
    /**
     * Recomputed from the KBK value in createForm and in the KBK listener, and read when
     * createInnerForm builds field 106.
     */
    private boolean isAllowChangeReason = false;
    /**
     * Set to true by a prefilled reason in createInnerForm, and set either way by the reason-106
     * listener. Only the listener can set it back to false.
     */
    private boolean isAllowChangeDocumentNumber = false;
    /**
     * One-shot flag set when the reason moves from a locking value to an unlocking one. The next
     * createInnerForm blanks field 108 once and then resets the flag.
     */
    private boolean isClearDocumentNumber = false;

    /**
     * Number of rows the last createInnerForm added at positionInnerForm, title rows included. It
     * is 0 before the first build, so the first clearForm removes nothing.
     */
    private int countInnerForm;
    /**
     * Child index just after the payer title, where the inner block starts. Rows added later in
     * createForm (purpose, utility, amount) end up after the inner block.
     */
    private int positionInnerForm;
    private BudgetForm budgetForm;
    /**
     * Correspondent account of the chosen bank, passed to BudgetRequest.pay. It stays null until a
     * prefilled or picked bank item supplies one.
     */
    private String ks;

    private PrefixTextboxControl purposeControl;
    /**
     * True when there are no bank settings or other transfers are off. It is applied to the payee
     * fields, the purpose field and the BudgetForm.
     */
    private boolean isReadOnlyForm;

    private final static int MAX_LENGTH = 160;
    /**
     * Set in onViewCreated from the arguments. OLD_VIEW occurs only when the fragment has no
     * argument bundle.
     */
    public enum TYPE_PAYMENT {
        BUDGET,
        CUSTOMS,
        OLD_VIEW
    }
    private TYPE_PAYMENT type_payment;

    public static BudgetFragment newInstance(Boolean isCustomsPayment) {
        BudgetFragment fragment = new BudgetFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CUSTOM_FREE_TYPE, isCustomsPayment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts from newInstance(false), so the customs flag is false and type_payment becomes
     * BUDGET, and adds the extra info to the same bundle.
     */
    public static BudgetFragment fromSelfEmployed(String additionalInfo) {
        BudgetFragment budgetFragment = newInstance(false);
        Bundle bundle = budgetFragment.getArguments();
        bundle.putString(ADDITIONAL_INFO, additionalInfo);
        budgetFragment.setArguments(bundle);
        return budgetFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // When the bundle exists, a true flag gives CUSTOMS plus the customs title, and a false or
        // absent flag gives BUDGET, because getBoolean defaults to false. Without a bundle the
        // type is OLD_VIEW.
        if(bundle != null && bundle.getBoolean(IS_CUSTOM_FREE_TYPE)){
            type_payment = TYPE_PAYMENT.CUSTOMS;
            setTitle(getString(R.string.customs_fee));
        } else if(bundle != null && !bundle.getBoolean(IS_CUSTOM_FREE_TYPE)){
            type_payment = TYPE_PAYMENT.BUDGET;
        } else {
            type_payment = TYPE_PAYMENT.OLD_VIEW;
        }

    }

    @Override
    protected PaymentToolbarParams getToolbarParams()  {
        // Any type other than BUDGET, OLD_VIEW included, gets the customs-fee toolbar title.
        return new PaymentToolbarParams(getString(type_payment == TYPE_PAYMENT.BUDGET ? R.string.budget : R.string.customs_fee),
                null, CategoryType.ORGANIZATION.getIcon(), R.color.green_text, R.color.budget_fragment_appbar_background_color,
                false, null);
    }

    @Override
    protected Order.Type getOrderType() {
        Bundle bundle = getArguments();
        // Read straight from the arguments rather than from type_payment, so it gives an answer
        // even before onViewCreated has set the type.
        return bundle != null && bundle.getBoolean(IS_CUSTOM_FREE_TYPE)
                ? Order.Type.BUDGET_CUSTOM : Order.Type.BUDGET;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.budget);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "transfers";
    }

    @Override
    protected String getOrgNameKey() {
        return "payeeName";
    }

    @Override
    protected String getInnKey() {
        return "payeeInn";
    }

    @Override
    protected String getKppKey() {
        return "payeeKpp";
    }

    /**
     * Запуск процесса получения данных
     */
    @Override
    protected void requestData(Bundle args) {
        // Sets the button text before the base class starts loading.
        viewsState.setBtnText(R.string.btn_transfer);
        super.requestData(args);
    }

    @Override
    protected void checkFormParams() {
        super.checkFormParams();
        // The inner form comes from the loaded params and is null without them. createForm later
        // calls getPurposePrefix on it, so it needs a non-null form.
        budgetForm = formParams == null ? null : formParams.getBudgetForm();
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        // The payment-type caption and a spacer row go in before any field.
        createTitleWithPaymentType();

        fromAccountField = formLayout.addAccountsControl(
                Field.newCombobox(FROM, R.string.payment_from, AccountComboboxType.P_B_ORG,
                        orderForm == null ? null : orderForm.getFrom(), order != null), this);
        fromAccountField.setBigTitle();
        // Marked to produce change events. createForm also fires one for this key itself at its
        // end.
        fromAccountField.setOnChangeEvent(true);

        BankSettings bankSettings = BanksHelper.getSelectedBankSettings(); 
        // The same settings check, negated, makes createRequest use BudgetRequest.pay instead of
        // PayOrderRequest.
        isReadOnlyForm = (bankSettings == null) || !bankSettings.isShowOtherTransfers();
        // The flag goes both to the account field builder, as its new-validation switch, and to
        // addAccountTextbox.
        boolean isAccount20only = bankSettings != null && bankSettings.account20only();
        // Дополнительные реквизиты получателя
        formLayout.addTitle(R.string.payment_payee);
        String toAccNumber = orderForm == null ? null : orderForm.getToAccNumber();
        formLayout.addAccountTextbox(getAccountField(toAccNumber, isReadOnlyForm, isAccount20only), isAccount20only);

        BankSelectItem toBank = null;
        if (orderForm != null) {
            toBank = orderForm.getToBank();
            if (toBank != null) {
                // Restores ks from the prefilled bank, so a payment sent without a new bank pick
                // still carries it.
                ks = toBank.getKs();
            }
        }
        formLayout.addAutoComplete(getBankField(isReadOnlyForm), this)
                .updateValue(toBank).setChangeListener(id -> {
            // Ignores events raised while the form is filled in code. setUpdating(true) around the
            // body also stops events fired by the handler itself.
            if (formLayout.isUpdating()) {
                return;
            }
            ValidateControl control = (ValidateControl) formLayout.getChildById(id);
            if (control instanceof SearchItemControl) {
                formLayout.setUpdating(true);
                ComboboxAdapter.IItem item = ((SearchItemControl) control).getSelectItem();
             // A pick that is not a BankSelectItem leaves ks at its previous value.
             BankSelectItem bankItem = item instanceof BankSelectItem ? (BankSelectItem) item : null;
                if (bankItem != null) {
                    ks = bankItem.getKs();
                }
                formLayout.setUpdating(false);
            }
        });
        String toInn = orderForm == null ? null : orderForm.getToInn();
        formLayout.addTextbox(getInnField(toInn, isReadOnlyForm), this);

        String toName = orderForm == null ? null : orderForm.getToName();
        formLayout.addTextbox(getNameField(toName, isReadOnlyForm));
        String toKpp = orderForm == null ? null : orderForm.getToKpp();
        formLayout.addTextbox(getKppField(toKpp, isReadOnlyForm));

        String toKbk104 = orderForm == null ? null : orderForm.getToKbk104();
        // Worked before the inner form exists. A prefilled KBK "1820000" starts with "182" and
        // gives true, so field 106 is built editable. A null KBK gives false.
        isAllowChangeReason = isAllowChangeReason(toKbk104 == null ? null : new SelectItem(toKbk104, toKbk104));
        formLayout.addAutoComplete(getKBKField(isReadOnlyForm), "recent_search_kbk_set", this)
                .updateValue(toKbk104 == null ? null : new SelectItem(toKbk104, toKbk104)).setChangeListener(id -> {
            if (formLayout.isUpdating()) {
                return;
            }
            ValidateControl control = (ValidateControl) formLayout.getChildById(id);
            if (control instanceof SearchItemControl) {
                formLayout.setUpdating(true);
                ComboboxAdapter.IItem item = ((SearchItemControl) control).getSelectItem();
                SelectItem selectItem = item instanceof SelectItem ? (SelectItem) item : null;
                // A new KBK pick recomputes the flag and rebuilds the inner block at once, so
                // field 106 switches between locked and editable without a server round trip.
                isAllowChangeReason = isAllowChangeReason(selectItem);
                createInnerForm();
                formLayout.setUpdating(false);
            }
        });

        String toOktmo105 = orderForm == null ? null : orderForm.getToOktmo105();
        formLayout.addAutoComplete(getOKTMOField(isReadOnlyForm), "recent_search_oktmo_set", this)
                .updateValue(toOktmo105 == null ? null : new SelectItem(toOktmo105, toOktmo105));

        // Реквизиты плательщика
        formLayout.addTitle(R.string.payment_payer);
        // Inner fields are inserted starting here, so they sit above the purpose, utility and
        // amount rows added below.
        positionInnerForm = formLayout.getChildCount();
        countInnerForm = 0;
        purposeControl = formLayout.addPrefixTextbox(Field
                .newMemo("purpose", R.string.payment_purpose, 210, true,
                        orderForm == null ? null : orderForm.getPurpose())
                .setReadOnly(isReadOnlyForm), budgetForm.getPurposePrefix());
        if (FakturaApp.isRazvitistolica()) {
            purposeControl.setTooltip(getString(R.string.payment_purpose_hint));
        }
        // The utility block is added here; createInnerForm later sets its visibility from
        // budgetForm.
        addHouseAndUtilityFields(false, isReadOnlyForm);
        String sum = null;
        if (orderForm != null) {
            if (orderForm.getSumS() != null) {
                sum = orderForm.getSumS();
            }
        }
        formLayout.addTextbox(Field.newTextbox(AMOUNT, R.string.payment_sum, R.string.empty,
                sum, true, true, true));

        // First build of the inner block; countInnerForm was just reset to 0.
        createInnerForm();
        // Asks the server for the form that matches the selected from account. The answer arrives
        // through OnChangeEventListener.
        onChangeEvent(FROM, true);
    }

    /**
     * Keeps formParams in step with the new form, then rebuilds the inner block and switches the
     * screen to content.
     */
    private void setInnerForm(BudgetForm budgetForm) {
        this.budgetForm = budgetForm;
        if (formParams != null) {
            formParams.setBudgetForm(budgetForm);
        }
        createInnerForm();
        viewsState.setContentShow();
    }

    private void createInnerForm() {
        // Removes the block from the previous build, countInnerForm rows starting at
        // positionInnerForm, before anything is measured.
        formLayout.clearForm(positionInnerForm, countInnerForm);
        // Baseline count. getPosition adds the rows inserted since this point, so each new group
        // lands right after the previous one.
        int oldCount = formLayout.getChildCount();
        if (budgetForm != null) {
            // The read-only state must be on the form before its fields are built.
            budgetForm.setReadOnly(isReadOnlyForm);
            purposeControl.setPrefix(budgetForm.getPurposePrefix());
            try {
                // Order of the block: payer fields, then the payment-data title, then the payment
                // fields.
                formLayout.createForm(budgetForm.getPayerFields(), this, getPosition(oldCount));
                formLayout.addTitle(R.string.payment_data, getPosition(oldCount));

                Field typeParams = null;
                List<Field> paymentFields = budgetForm.getPaymentFields();
                if (paymentFields != null) {
                    for (Field field : paymentFields) {
                        // For a customs order opened from a template or a PFM operation, field 106
                        // keeps the editability it came with.
                        boolean isTemplatePfmActive = Order.Type.BUDGET_CUSTOM.equals(getOrderType()) &&
                                (getTemplateId() != null || (getPfmOperationId() != 0));
                        // Field 106 is editable only when the KBK starts with 182 or
                        // 153. Otherwise it is fixed at 0.
                        if (field.getReqKey().equals(REASON_106) && !isTemplatePfmActive) {
                            // With a locked KBK the reason is forced to ZERO. The 108 check below
                            // then sees "0" and does not unlock field 108.
                            if (!isAllowChangeReason) {
                                field.setDefValue(ZERO);
                                field.setReadOnly(true);
                            } else {
                                field.setReadOnly(false);
                            }
                        }
                        // A form that comes with another reason, as a template's or an order's
                        // does, keeps its field 108 as a pick of that reason would.
                        if (field.getReqKey().equals(REASON_106) && !TextUtils.isEmpty(field.getDefValue())
                                && isAllowChangeDocumentNumber(new SelectItem(field.getDefValue(), field.getDefValue()))) {
                            isAllowChangeDocumentNumber = true;
                        }
                        // Field 108 is editable only when the selected reason is not 0, 00, ТП, ЗД
                        // or БФ. Those reasons fix it at 0, and switching to any other reason
                        // clears it once for input.
                        if (field.getReqKey().equals(NUMBER_108)) {
                            // A prefilled reason "0" leaves the flag false, so field 108 shows
                            // ZERO. A prefilled "ТП" gives the same result.
                            if (!isAllowChangeDocumentNumber) {
                                field.setDefValue(ZERO);
                                field.setReadOnly(true);
                            } else {
                                // Clearing happens once, on the rebuild that follows a switch to
                                // an unlocking reason. Later rebuilds keep what the user typed.
                                if (isClearDocumentNumber) {
                                    field.setDefValue(getString(R.string.empty_string));
                                    isClearDocumentNumber = false;
                                }
                                field.setReadOnly(false);
                            }
                        }
                        if (field.getReqKey().equals(NUMBER_TYPE)) {
                            typeParams = field;
                        }
                    }
                } 
                // The type field is kept only for OLD_VIEW; the BUDGET and CUSTOMS views build the
                // form without it.
                if (typeParams != null && type_payment != TYPE_PAYMENT.OLD_VIEW) {
                    paymentFields.remove(typeParams);
                }
                formLayout.createForm(paymentFields, this, getPosition(oldCount));
                // Controls are recreated on every build, so the reason listener is attached again
                // after each createForm.
                ValidateControl payReasonControl = formLayout.getValidateControl(REASON_106);
                if (payReasonControl != null) { 
                    payReasonControl.setChangeListener(id -> {
                        if (formLayout.isUpdating()) {
                            return;
                        }
                        ValidateControl control = (ValidateControl) formLayout.getChildById(id);
                        if (control instanceof ComboboxControl) {
                            formLayout.setUpdating(true);
                            ComboboxAdapter.IItem item = ((ComboboxControl) control).getSelectItem();
                            SelectItem selectItem = item instanceof SelectItem ? (SelectItem) item : null;
                            // Example: the reason moves from "00" to another value. isAllow is
                            // true while the old flag is false, so the clear flag is set. Both
                            // flags only affect field 108 on the next createInnerForm.
                            boolean isAllow = isAllowChangeDocumentNumber(selectItem);
                            if (isAllow && !isAllowChangeDocumentNumber) {
                                isClearDocumentNumber = true;
                            }
                            isAllowChangeDocumentNumber = isAllow;
                            formLayout.setUpdating(false);
                        }
                    });
                } 
            } catch (NoPayAccountsException e) {
                // A missing pay account is only recorded. The rest of the rebuild, including
                // visibility, the tax error and the row count, still runs.
                FakturaApp.crashlytics.recordException(e);
            }
            utility.setVisibility(budgetForm.isHouseAndUtilityVisible() ? View.VISIBLE : View.GONE);
            methodToPass();
            // A non-empty professional-tax error from the server opens ErrorFragment on top of the
            // form.
            if (budgetForm.getProfessionalTaxError() != null && !budgetForm.getProfessionalTaxError().isEmpty()) {
                innerClick(ErrorFragment.newInstance(budgetForm.getProfessionalTaxError()));
            }
        }
        // Counted as the growth since oldCount, so the next clearForm removes every row this build
        // added, including the payment-data title.
        countInnerForm = formLayout.getChildCount() - oldCount;
        // Leaves the form out of updating mode even when the caller's listener turned it on.
        formLayout.setUpdating(false);
    }
    
    /**
     * Example: positionInnerForm 10 and oldCount 15. After 3 payer rows are added the count is 18,
     * so the title goes to 10 + 18 - 15 = 13.
     */
    private int getPosition(int oldCount) {
        // добавляем к текущей позиции
        // позицию BudgetForm и добавляем
        // количество удаленных строк
        return positionInnerForm + formLayout.getChildCount() - oldCount;
    }


    @Override
    protected Request createRequest() {
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings(); 
        // Only an editable form is sent field by field. Otherwise just the from account, amount
        // and order or template ids are sent.
        if (bankSettings != null && bankSettings.isShowOtherTransfers()) {
            // Использование нового API работы с формой
            return BudgetRequest.pay(formLayout, getTemplateId(), getPfmCategoryCode(), type_payment, ks);
        }
        String from = formLayout.getValue(FROM);
        String summa = formLayout.getValue(AMOUNT);
        return new PayOrderRequest(from, summa, getOrderId(), getTemplateId(), getPfmCategoryCode());
    }

    @Override
    public void onChangeEvent(String reqKey, boolean isOnChange) {
        super.onChangeEvent(reqKey, isOnChange);
            // Nothing is sent until a BudgetForm exists, since the change request is built from
            // its form layout.
            if (isOnChange && budgetForm != null) {
                Request request = BudgetRequest.onChangeEvent(formLayout, reqKey, type_payment);
                request.addListener(new OnChangeEventListener(this));
                sendRequest(request);
            }
    }

    /**
     * Takes the form returned by a change request out of the response bundle and hands it to
     * setInnerForm, which rebuilds the inner block.
     */
    protected static class OnChangeEventListener extends OverContentRequestListener<BudgetFragment> {

        OnChangeEventListener(BudgetFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.setInnerForm(bundle.getParcelable("json/budgetPayFormChangeEvent"));
        }
    }

    private Field getNameField(String value, boolean readOnly) {
        Field field = Field.newTextbox("payeeName", R.string.name_recipient, R.string.name_recipient_hint, value)
                .setRequired(true).setReadOnly(readOnly);
        field.addValidator(Validator.maxLength(MAX_LENGTH));
        return field;
    }

    private Field getAccountField(String value, boolean readOnly, boolean isNewAccountValidation) {
        return Field.newAccountTextboxField(getContext(), "payeeAccountNumber", R.string.account, value, isNewAccountValidation, false, readOnly);
    }

    private Field getBankField(boolean readOnly) {
        return Field.newTextbox("payeeBankId", R.string.account_props_bank, R.string.bank_hint, null)
                .setRequired(true).setReadOnly(readOnly);
    }

    private Field getInnField(String value, boolean readOnly) {
        Field field = Field.newTextbox(getInnKey(), R.string.account_props_inn_short, R.string.empty, value)
                .setDigitOnly().setRequired(true).setReadOnly(readOnly);
        field.addValidator(ValidatorUtils.getBudgetInnValidator(getContext()));
        field.addValidator(ValidatorUtils.getPrefixDoubleZeroValidator(getContext()));
        return field;
    }

    private Field getKppField(String value, boolean readOnly) {
        Field field = Field.newTextbox(getKppKey(), R.string.account_props_kpp_short, R.string.kpp_hint, value)
                .setRequired(true).setReadOnly(readOnly);
        field.addValidator(ValidatorUtils.getBudgetKppValidator(getContext()));
        field.addValidator(ValidatorUtils.getPrefixDoubleZeroValidator(getContext()));
        return field;
    }

    private Field getKBKField(boolean readOnly) {
        return Field.newTextbox("payeeKbk104", R.string.account_props_kbk, R.string.account_props_kbk_hint, null)
                .setRequired(true).setReadOnly(readOnly);
    }

    private Field getOKTMOField(boolean readOnly) {
        return Field.newTextbox("payeeOktmo105", R.string.account_props_oktmo, R.string.account_props_oktmo_hint, null)
                .setRequired(true).setReadOnly(readOnly);
    }
    
    /**
     * Returns true for an id starting with "182" or "153", such as "1530000". It returns false for
     * null and for any other prefix.
     */
    private boolean isAllowChangeReason(SelectItem selectItem) {
        return selectItem != null
                && (selectItem.getId().startsWith(KBK_ALLOW_CHANGE_REASON_1) 
                || selectItem.getId().startsWith(KBK_ALLOW_CHANGE_REASON_2));
    }
    
    /**
     * Uses exact, case-sensitive matches. Null or any of the five values gives false; any other
     * id, "01" for example, gives true.
     */
    private boolean isAllowChangeDocumentNumber(SelectItem selectItem) {
        return (selectItem != null
                && !selectItem.getId().equals(ZERO)
                && !selectItem.getId().equals(ZERO_ZERO)
                && !selectItem.getId().equals(TP)
                && !selectItem.getId().equals(ZD)
                && !selectItem.getId().equals(BF));
    }

    private void createTitleWithPaymentType() {
        String paymentType;
        if (Order.Type.BUDGET_CUSTOM.equals(getOrderType())) {
            paymentType = getString(R.string.payment_type_budget_customs);
        } else {
            paymentType = getString(R.string.payment_type_budget);
        }
        formLayout.addText(paymentType, R.style.balance_android_caption_1_light_gray);
        // Empty text row used as a spacer under the caption.
        formLayout.addText("");
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request request, int code) {
        switch (e.getErrorCode()) {
            // Error code 6 carries a fresh form in its details. The form is rebuilt, a toast
            // reports that the data changed, and true is returned so the base dialog is skipped.
            case 6:
                setInnerForm(e.getDetails().getParcelable("json/budgetPayFormChangeEvent"));
                UiUtils.showCenterToast(getContext(), R.string.data_from_changed);
                return true;

            default:
                return super.showCustomErrorDialog(e, request, code);
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        // OLD_VIEW reports the customs-fee screen name as well.
        return type_payment == TYPE_PAYMENT.BUDGET
                ? "screen_budget"
                : "screen_custom_fee";
    }

    @Override
    protected Request getFormParamsRequest(){
        Bundle bundle = getArguments();
        // The fragment counts as self-employed only when the extra-info string is non-null.
        if (bundle != null && bundle.getString(ADDITIONAL_INFO) != null) {
            return FormParamsRequest.fromSelfEmployed(getOrderType(), bundle.getString(ADDITIONAL_INFO));
        }
        return super.getFormParamsRequest();
    }
}
