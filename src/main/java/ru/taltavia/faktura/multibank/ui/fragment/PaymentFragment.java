/*
 * Base of payment screens. onCreate reads the repeated Order from the arguments. requestData
 * restores or loads FormParams while AccountsRequestHelper checks the client's products, and both
 * paths end in checkForm: accountsLoaded calls it with result 0, and FormParamsListener calls it
 * after setting orderForm. The getters below say where the payment comes from, preferring the
 * order over the arguments, and they feed the form-params request and the subclasses' payment
 * requests. formParams and the helper's state survive recreation through onSaveInstanceState.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.ContextType;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.OrderForm;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * A payment or transfer form: it loads the client's products (for the "from" field) and, when the
 * payment repeats a saved order, template or operation, the form's parameters (formParams /
 * orderForm); when both are here the subclass builds the form. The button sends the subclass's
 * request; its success opens the confirmed-payment screen.
 */
public abstract class PaymentFragment extends FormFragment implements ValidateControl.ChangeEventHost,
        AccountsRequestHelper.Host, AccountsRequestHelper.TemplateHost, View.OnClickListener {
    /**
     * Keys a caller puts into the fragment's arguments Bundle; each getter below reads its own
     * key.
     */
    public static final String ORDER_KEY = "order";
    public static final String TEMPLATE_ID_KEY = "template_id";
    public static final String PFM_OPERATION_ID_KEY = "pfm_operation_id";
    public static final String PFM_CATEGORY_CODE_KEY = "pfm_category_code";
    public static final String SRV_CODES_KEY = "srv_codes";
    public static final String ONLY_CHANGE_PARAM_KEY = "only_change_param";
    /**
     * Key under which formParams is saved and read back in requestData.
     */
    private static final String FORM_PARAMS = "payment_form_params";

    /**
     * The saved order being repeated, from ORDER_KEY; null for a new payment.
     */
    protected Order order;
    protected FormParams formParams;
    /**
     * Set only by checkFormParams; it stays null until the params arrive, or when there are none,
     * and it prefills the from field and the sums.
     */
    protected OrderForm orderForm;
    protected AccountsControl fromAccountField;
    protected AccountsRequestHelper accountsHelper;
    /**
     * Stays null in this class; a subclass that sets it gets the view made visible once the form
     * is created.
     */
    protected View templateSettingsControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments or no ORDER_KEY, order stays null and the getters below fall back to
        // the arguments.
        order = args == null ? null : args.getParcelable(ORDER_KEY);
    }

    /**
     * The form's button sends the payment; subclasses handle their own views and pass the rest here.
     */
    @Override
    public void onClick(View v) {
        // Clicks on other views are ignored here; viewsState may still be null before the views
        // exist.
        if (viewsState != null && v == viewsState.getBtn()) {
            onBtnClick();
        }
    }

    // ---- what a payment screen tells about itself ----

    protected abstract Order.Type getOrderType();

    protected abstract String getTitleName();

    protected abstract String getAnalyticsCategory();

    public abstract String getAnalyticsScreenName();

    /**
     * The kind of order the form's parameters are asked for.
     */
    protected Order.Type getTemplateOrderType() {
        // Defaults to the screen's own order type; override it when the parameters belong to a
        // different type.
        return getOrderType();
    }

    protected ContextType getContextType() {
        // Context type sent with the form-params request; null unless overridden.
        return null;
    }

    /**
     * Whether the amount has a commission the server computes.
     */
    protected boolean hasCommissionType() {
        // False unless overridden, which makes commissionChanged do nothing.
        return false;
    }

    protected TextboxControl getAmountControl() {
        // The sum box whose edits trigger commissionChanged; with the default null, onChangeEvent
        // ignores every change.
        return null;
    }

    /**
     * The products field the payment is written off, with a big title; a repeated order keeps its
     * choice.
     */
    protected void addFromAccountField(String reqKey, AccountComboboxType type) throws NoPayAccountsException {
        // When repeating, orderForm.getFrom() is the preselected product; the declared
        // NoPayAccountsException passes on to the caller.
        fromAccountField = formLayout.addAccountsControl(Field.newCombobox(reqKey, R.string.payment_write_off_with,
                type, orderForm == null ? null : orderForm.getFrom(), false), this);
        fromAccountField.setBigTitle();
    }

    // ---- where the payment comes from ----

    public String getTemplateId() {
        // The order's template id wins. For example, an order with template id 15 gives "15" even
        // when the arguments also hold TEMPLATE_ID_KEY.
        if (order != null && order.getTemplateId() != null) {
            return String.valueOf(order.getTemplateId());
        }
        Bundle args = getArguments();
        return args == null ? null : args.getString(TEMPLATE_ID_KEY);
    }

    public long getPfmOperationId() {
        // With an order present its value is used even when it is 0; the arguments are read only
        // when there is no order.
        if (order != null) return order.getPfmOperationId();
        Bundle args = getArguments();
        // 0 means no operation, and getFormParamsRequest treats it that way.
        return args == null ? 0 : args.getLong(PFM_OPERATION_ID_KEY);
    }

    public long getOrderId() {
        return order == null ? 0 : order.getOrderId();
    }

    public String getPfmCategoryCode() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(PFM_CATEGORY_CODE_KEY);
    }

    public ArrayList<String> getSrvCodes() {
        Bundle args = getArguments();
        return args == null ? null : args.getStringArrayList(SRV_CODES_KEY);
    }

    @Override
    public boolean isOnlyChangeParam() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(ONLY_CHANGE_PARAM_KEY);
    }

    // ---- loading ----

    protected AccountsRequestHelper getAccountsHelper(Bundle savedInstanceState) {
        // Subclasses may override this; returning null skips the accounts check in requestData.
        return new AccountsRequestHelper(this, savedInstanceState);
    }

    /**
     * The request for the form's parameters: asked when the payment repeats an order, a template
     * or an operation, for every budget payment (its payer's and payment's fields are the
     * server's) and for a card transfer by phone (its payee is the one the bank found for the
     * number); null otherwise.
     */
    protected Request getFormParamsRequest() {
        boolean budget = getOrderType() == Order.Type.BUDGET || getOrderType() == Order.Type.BUDGET_CUSTOM;
        // Example: a plain transfer with no order, no template id and operation id 0 gets null, so
        // requestData sends nothing and only the accounts check runs.
        if (!budget && getOrderType() != Order.Type.CARD2CARD_PHONE && order == null && getTemplateId() == null && getPfmOperationId() == 0) {
            return null;
        }
        // The request carries getTemplateOrderType(), which can differ from getOrderType().
        return new FormParamsRequest(getTemplateOrderType(), getPfmOperationId(), getTemplateId(),
                getContextType(), false);
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // After recreation only the saved params are used; the arguments' "fp" is read only on a
        // first start.
        if (savedInstanceState != null) {
            formParams = savedInstanceState.getParcelable(FORM_PARAMS);
        } else if (getArguments() != null) {
            // the form's parameters that a scanned QR code's answer carries (PayByQrCodeFragment)
            formParams = getArguments().getParcelable("fp");
        }
        // Created before the params branch, so the accounts check starts whichever way formParams
        // is obtained.
        accountsHelper = getAccountsHelper(savedInstanceState);
        if (accountsHelper != null) {
            accountsHelper.checkAccounts();
        }
        // Without params a request is sent and FormParamsListener fills them in later; with params
        // already here, orderForm is set at once.
        if (formParams == null) {
            Request request = getFormParamsRequest();
            if (request != null) {
                sendRequest(request.addListener(new FormParamsListener(this)));
            }
        } else {
            checkFormParams();
        }
    }

    /**
     * The form's parameters came (or were restored): the order form is taken from them.
     */
    protected void checkFormParams() {
        orderForm = formParams == null ? null : formParams.getOrderForm();
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public void accountsLoaded(int accountsLoadedResult) {
        // Only 0 leads to checkForm; any other value goes to setEmptyShow, and the button is
        // hidden so no payment can be sent.
        if (accountsLoadedResult == 0) {
            checkForm();
        } else if (viewsState != null) {
            viewsState.setEmptyShow(accountsLoadedResult);
            viewsState.setEmptyImage(R.drawable.empty_payments);
            viewsState.setBtnHide();
        }
    }

    @Override
    protected void onFormCreated() {
        super.onFormCreated();
        // Runs after the base class has finished with the form, so the template settings view
        // appears only once the form exists.
        checkTemplateSettingsVisibility();
    }

    protected void checkTemplateSettingsVisibility() {
        if (templateSettingsControl != null) {
            templateSettingsControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The amount changed where the server computes the commission: the amount is checked again so
     * the commission hint under it follows.
     */
    protected void commissionChanged() {
        TextboxControl amount = getAmountControl();
        if (hasCommissionType() && amount != null) {
            amount.validateSoft();
        }
    }

    // ---- ChangeEventHost ----

    @Override
    public void onChangeEvent(String reqKey, boolean needOnServer) {
        TextboxControl amount = getAmountControl();
        // Changes to other fields, or events with a null key, are ignored; needOnServer is not
        // used here.
        if (amount != null && reqKey != null && reqKey.equals(amount.getReqKey())) {
            commissionChanged();
        }
    }

    @Override
    public boolean stealNextAction(boolean isEndOfForm) {
        // With no form yet, both this method and isUpdatingForm answer false.
        return formLayout != null && formLayout.stealNextAction(isEndOfForm, getLifecycleActivity());
    }

    @Override
    public boolean isUpdatingForm() {
        return formLayout != null && formLayout.isUpdating();
    }

    // ---- titles, analytics, results ----

    @Override
    public void setTitle() {
        String title = getTitleName();
        // A null title leaves the current title unchanged.
        if (title != null) setTitle(title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView(getAnalyticsScreenName(), getAnalyticsCategory());
    }

    @Override
    protected RequestListener getVerifyListener() {
        return new ConfirmPaymentListener(this);
    }

    /**
     * A card added on the card page becomes the choice of the products field that asked for it
     * (the request code is that field's id).
     */
    public void addOtherCard(B2PCard card, int requestCode) {
        // requestCode is looked up as a view id inside formLayout; if the view is missing or is
        // not an AccountsControl, the card is dropped.
        View control = formLayout == null ? null : formLayout.findViewById(requestCode);
        if (control instanceof AccountsControl) {
            ((AccountsControl) control).setChosenProduct(card);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // formParams is saved even when null; requestData then reads null and asks the server
        // again.
        outState.putParcelable(FORM_PARAMS, formParams);
        if (accountsHelper != null) accountsHelper.onSaveInstanceState(outState);
    }

    /**
     * A payment went through: its result (the completed operation) is shown on the confirmed
     * payment screen, as for a faster payments transfer whose status was asked.
     */
    public static class ConfirmPaymentListener extends PingFpsTransferStatusRequestListener {

        public ConfirmPaymentListener(DataDroidFragment fragment) {
            super(fragment);
        }
    }

    private static class FormParamsListener extends OverContentRequestListener<PaymentFragment> {

        FormParamsListener(PaymentFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The order matters: checkFormParams sets orderForm before checkForm, so the fields
            // built next can read the order's prefills.
            fragment.formParams = bundle.getParcelable(DataDroidFragment.BUNDLE_DATA);
            fragment.checkFormParams();
            fragment.checkForm();
        }
    }
}
