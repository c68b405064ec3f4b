/*
 * Screen for issuing a virtual card for a card product passed in the arguments. requestData starts
 * the issue-form request, unless a form was restored from saved state, and starts the accounts
 * check. checkForm, called by the form listener and by accountsLoaded, can go on only when the
 * accounts loaded successfully and super.checkForm passes. createForm builds the controls from the
 * form: attach-to account, amount, read-only commission and total, debit account and agreement
 * checkbox. methodToPass requests the commission for the amount, CommissionListener fills the
 * commission and total fields, and the button validates and sends the request built by
 * createRequest.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.VCardIssueFormRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.VCardIssueRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AdditionalFieldForCombobox;
import ru.taltavia.faktura.multibank.model.CardProduct;
import ru.taltavia.faktura.multibank.model.Commission;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.VCardIssueForm;
import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuHelper;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;
import ru.taltavia.faktura.network.request.Request;

/**
 * Форма создания виртуальной карты.
 *
 * @see R.layout#fragment_card_issue
 */

public class VCardIssueFormFragment extends FormFragment implements AccountsRequestHelper.Host, CompoundButton.OnCheckedChangeListener,
        Callable, TextView.OnEditorActionListener {

    /**
     * Argument key for the CardProduct parcelable set by newInstance and read in onCreateView and
     * requestData.
     */
    private static final String CARD_PRODUCT = "card_product";
    /**
     * Value of the extra "open new account" entry in the attach-to combobox; createRequest
     * compares the selected value with it to set the new-account flag.
     */
    private static final String EMPTY_VALUE = "-1";
    /**
     * Instance-state key under which the loaded form is saved, so a re-created fragment skips the
     * form request.
     */
    private static final String SAVED_FORM = "saved_form";

    /**
     * Null until OpenFormRequestListener delivers it or it is restored from saved state;
     * createForm refuses to build controls while it is null or invalid.
     */
    private VCardIssueForm form;
    private CardProduct cardProduct;
    /**
     * Commission being shown. showDpCommission sets it on every call, using a placeholder for a
     * null argument, so once set it stays non-null and onFormCreated redisplays it instead of
     * requesting again.
     */
    private Commission commission;

    private TextboxControl amountControl;
    private TextboxControl commissionAmount;
    private TextboxControl totalAmount;

    private AccountsControl accountControl;
    private AccountsControl accountForDebitingControl;
    /**
     * Created in requestData with the saved state and exposed to AccountsRequestHelper through
     * getAccountsRequestHelper.
     */
    private AccountsRequestHelper accountsHelper;
    /**
     * Passed back into each ImageWorker.loadCardDesign call and replaced by what it returns.
     */
    private ImageWorker imageWorker;


    /**
     * Stores the product as an argument. Bank ids taken from it fall back to BanksHelper's
     * selected bank when it is null.
     */
    public static Fragment newInstance(CardProduct cardProduct) {
        VCardIssueFormFragment fragment = new VCardIssueFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_PRODUCT, cardProduct);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments may be absent here, so cardProduct is only read when they exist; requestData
        // reads them again without that check.
        Bundle args = getArguments();
        if (args != null) {
            cardProduct = args.getParcelable(CARD_PRODUCT);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.virtual_card);
    }

    @Override
    protected void requestData(Bundle savedState) {
        // Requires arguments to be set, as newInstance does.
        cardProduct = getArguments().getParcelable(CARD_PRODUCT);
        accountsHelper = new AccountsRequestHelper(this, savedState);
        // The action button starts disabled; onCheckedChanged enables it only while the agreement
        // checkbox is checked.
        viewsState.getBtn().setEnabled(false);
        viewsState.setBtnText(R.string.virtual_card_issue);

        if (savedState != null) {
            form = savedState.getParcelable(SAVED_FORM);
        }

        // A form restored from saved state suppresses the network request; otherwise the form is
        // fetched for the product's bank or the selected bank.
        if (form == null) {
            sendRequest(new VCardIssueFormRequest(cardProduct != null ? cardProduct.getBankId() : BanksHelper.getSelectedBankId())
                    .addListener(new OpenFormRequestListener(this)));
        }

        // Runs whether or not the form came from saved state; the result arrives in
        // accountsLoaded.
        accountsHelper.checkAccounts();
    }

    @Override
    protected boolean checkForm() {
        // Short-circuits, so super.checkForm is not reached until accounts loaded successfully;
        // both responses call checkForm, so their arrival order does not matter for this check.
        return accountsHelper.isAccountLoadedSuccessfully() && super.checkForm();
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {
        // Both a missing and an invalid form fail with a message telling the user to contact the
        // bank.
        if (form == null || !form.isValid()) {
            throw new NoValidFormException(getString(R.string.to_issue_virtual_card_contact_your_bank));
        }

        // The "open new account" entry, valued EMPTY_VALUE, is added only when the form allows
        // opening an account.
        AdditionalFieldForCombobox additionalField = form.isOpenAccountEnabled() ? new AdditionalFieldForCombobox(EMPTY_VALUE, getString(R.string.open_new_account)) : null;

        Field accountField = Field.newCombobox(null, R.string.virtual_card_attach_to,
                form.getAccounts(), true, null);

        accountControl = formLayout.addAccountsControl(accountField, this, additionalField, false);
        accountControl.setBigTitle();

        Field amountField = Field.newTextbox(null, R.string.virtual_card_add_funds, R.string.empty, null, true, true, true);
        amountControl = formLayout.addTextbox(amountField);
        amountControl.setCurrency(Currency.RUB);

        // A static amount is fixed to the form's minimum sum and gets no validators, editor
        // listener or callable, so commission is only computed from it in onFormCreated.
        if (form.hasStaticEntryAmount()) {
            amountControl.setReadOnly(true);
            amountControl.setNewDefValue(String.valueOf(form.getMinSum()));
        } else {
            formLayout.setWithHardRequestFocus(true);
            amountControl.getEditText().setOnEditorActionListener(this);
            amountControl.addValidator(Validator.SUM_VALIDATOR);

            // Each bound is added only when present. With min 100 and max 5000 the amount 50 fails
            // validation, and the error hint shows the range built from both values.
            if (form.getMinSum() != null)
                amountControl.addValidator(Validator.minValue(form.getMinSum().doubleValue()));
            if (form.getMaxSum() != null)
                amountControl.addValidator(Validator.maxValue(form.getMaxSum().doubleValue()));

            amountControl.setErrorHint(StringUtils.generateFromToAmountsWithDash(getContext(), form.getMinSum(), Currency.RUB, form.getMaxSum(), Currency.RUB));
            amountControl.setCallable(this);
        }

        // Spacer of Metrics.EDGE_MARGIN between the amount and the computed fields.
        formLayout.addToLayout(UiUtils.getSpace(getContext(), Metrics.EDGE_MARGIN));

        // Both fields are read-only and are filled only by showDpCommission.
        commissionAmount = formLayout.addTextbox(Field.newTextbox(null, R.string.virtual_card_commission, R.string.empty, null, true, true, true).setReadOnly(true));
        totalAmount = formLayout.addTextbox(Field.newTextbox(null, R.string.virtual_card_total, R.string.empty, null, true, true, true).setReadOnly(true));

        Field accountFieldForDebiting = Field.newCombobox(null, R.string.virtual_card_debit_from,
                form.getAccountsForDebiting(), true, null);
        accountForDebitingControl = formLayout.addAccountsControl(accountFieldForDebiting, this, null, true);
        accountForDebitingControl.setBigTitle();

        // The form's agreement text wins; the string resource is used when it is null or empty.
        String agreementText = !TextUtils.isEmpty(form.getAgreement()) ? form.getAgreement() : getString(R.string.virtual_card_agreement);
        // The checkbox reports to onCheckedChanged, which gates the action button.
        formLayout.addCheckbox(Field.newAgreement(agreementText, null), this).setListener(this);
        final TextView bottomBlock = viewsState.getContent().findViewById(R.id.scroll).findViewById(R.id.bottom_block);
        bottomBlock.setText(R.string.virtual_card_props_2);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the agreement disables the button again.
        viewsState.getBtn().setEnabled(isChecked);
    }

    @Override
    protected void onFormCreated() {
        // The info block may be null when there is no form.
        UiUtils.setInfoBlockForNestedScrollView(form != null ? form.getInfoBlock() : null, viewsState.getContent().findViewById(R.id.scroll));
        if (commission == null) methodToPass();
        else showDpCommission(commission);
    }

    @Override
    public void methodToPass() {
        // Ignored while the form layout is updating.
        if (formLayout.isUpdating()) return;
        // Resets commission and total to the placeholder first, so stale values are not shown
        // while a request is running or when the amount is invalid.
        showDpCommission(null);

        // Sends the request only when the amount parses as a number and passes every validator,
        // such as the min/max ones added in createForm.
        if (amountControl.getDoubleValue() != null && amountControl.validate()) {
            String amount = amountControl.getValue();
            VCardIssueRequest request = VCardIssueRequest.getCommission(amount, cardProduct != null ? cardProduct.getBankId() : BanksHelper.getSelectedBankId());
            request.addListener(new CommissionListener(this));
            sendRequest(request);
        }
    }

    private void showDpCommission(Commission newCommission) {
        // A null result becomes an empty Commission, so both fields and the cached commission
        // always get a value.
        if (newCommission == null) newCommission = new Commission(null);
        commissionAmount.setNewDefValue(String.valueOf(newCommission.getCommissionAmount()));
        commissionAmount.setCurrency(newCommission.getCommissionCurrency());
        totalAmount.setNewDefValue(String.valueOf(newCommission.getTotalAmount()));
        totalAmount.setCurrency(newCommission.getTotalCurrency());
        commission = newCommission;
    }

    @Override
    public void onBtnClick() {
        // Nothing is sent while any control fails validation.
        if (!validate())
            return;
        // While the amount field has focus, the press only moves focus to the form layout; the
        // request goes out on a later press.
        if (amountControl.getEditText().isFocused()) {
            formLayout.requestFocus();
        } else {
            sendActionRequest();
        }
    }

    @Override
    protected Request createRequest() {
        Account account = accountControl.getAccount();
        Account accountFrom = accountForDebitingControl.getAccount();
        // Debit account id is null when no debit account is selected.
        Long accountFromId = accountForDebitingControl == null || accountFrom == null ? null : accountFrom.getId();
        long bankId = cardProduct != null ? cardProduct.getBankId() : BanksHelper.getSelectedBankId();
        // The last flag is true when the "open new account" entry is chosen in the attach-to
        // combobox.
        return VCardIssueRequest.issue(account != null ? account.getId() : null, amountControl.getValue(), commissionAmount.getValue(), totalAmount.getValue(),
                accountFromId, EMPTY_VALUE.equals(accountControl.getValue()), bankId);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard and moves focus off the amount; returning false leaves the default
        // editor handling in place.
        UiUtils.hideKeyboard(getLifecycleActivity());
        formLayout.requestFocus();
        return false;
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public void accountsLoaded(int result) {
        // Zero means success and re-runs checkForm; any other code goes to the empty state, and
        // the button is hidden.
        if (result == 0) {
            checkForm();
        } else {
            viewsState.setEmptyShow(result);
            viewsState.setEmptyImage(R.drawable.empty_payments);
            viewsState.setBtnHide();
        }
    }

    @Override
    public String getConfirmMessage() {
        return getString(R.string.application_complete, getString(R.string.application_complete_go_to));
    }

    @Override
    public String getClickableSpanText() {
        // The link text is offered only when the documents menu position is positive; onSpanClick
        // selects that same item.
        return DrawerMenuHelper.DOCS_ORDER > 0 ? getString(R.string.application_complete_go_to) : null;
    }

    @Override
    public void onSpanClick() {
        // The drawer menu may be null, in which case the click does nothing.
        DrawerMenuLayout menu = getDrawerMenu();
        if (menu != null) {
            menu.setSelectedItem(DrawerMenuHelper.DOCS_ORDER);
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_virtual_issue", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the loaded form, possibly null, for requestData to restore.
        outState.putParcelable(SAVED_FORM, form);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Card image and toolbar look up views, so they run once the view exists.
        setCardImage(cardProduct);
        setToolbarParam(getToolbarParams());
        ImageButton payBackButton = view.findViewById(R.id.payBackButton);
        payBackButton.setOnClickListener(v -> onBackPressed());
    }

    private void setCardImage(CardProduct cardProduct) {
        this.getView().findViewById(R.id.card_new_product).setVisibility(View.VISIBLE);
        ImageView imageView = getView().findViewById(R.id.image);
        ImageView imageBlur = getView().findViewById(R.id.blur);
        MotionLayout motionLayout = getView().findViewById(R.id.motion_layout);
        // The same logo is loaded into the sharp and the blurred image views, and the worker is
        // threaded through both calls.
        imageWorker = ImageWorker.loadCardDesign(imageWorker, cardProduct.getLogo(), imageView);
        imageWorker = ImageWorker.loadCardDesign(imageWorker, cardProduct.getLogo(), imageBlur);
        // Reads the bitmap from the image view at once and casts its drawable to BitmapDrawable;
        // the palette is built asynchronously and the vibrant swatch color, when present, becomes
        // the motion layout's background.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Palette.from(bitmap).generate(palette -> {
            if (palette != null) {
                if (palette.getVibrantSwatch() != null)
                    motionLayout.setBackgroundColor(palette.getVibrantSwatch().getRgb());
            }
        });
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        // Title and subtitle come from the card product's name and description.
        return new PaymentToolbarParams(cardProduct.getName(), cardProduct.getDescription(),
                R.drawable.ic_fps, android.R.color.white, R.color.vcard_issue_form_fragment_appbar_background_color, false, null);
    }

    @Override
    protected void setToolbarParam(PaymentToolbarParams param) {
        super.setToolbarParam(param);
        // Hides the card-pay views but keeps their space, since they are INVISIBLE rather than
        // GONE.
        this.getView().findViewById(R.id.card_pay).setVisibility(View.INVISIBLE);
        this.getView().findViewById(R.id.icon_card_pay).setVisibility(View.INVISIBLE);
        // Needs a non-null description. When it is empty, the subtitle is blanked and the motion
        // scene for an empty subtitle is loaded.
        if (cardProduct.getDescription().isEmpty()) {
            ((TextView) this.getView().findViewById(R.id.sub_title_pay)).setText(R.string.empty);
            MotionLayout motionLayout = getView().findViewById(R.id.motion_layout);
            motionLayout.loadLayoutDescription(R.xml.card_issue_fragment_scene_with_empty_sub_title);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_card_issue;
    }

    /**
     * Receives the issue form from the response bundle, stores it in the fragment and re-runs
     * checkForm.
     */
    protected static class OpenFormRequestListener extends InsteadOfContentRequestListener<VCardIssueFormFragment> {

        OpenFormRequestListener(VCardIssueFormFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle outState) {
            fragment.form = outState.getParcelable("json/vCardIssueForm");
            fragment.checkForm();
        }
    }

    /**
     * Receives the commission for the current amount and hands it to showDpCommission.
     */
    protected static class CommissionListener extends OverContentRequestListener<VCardIssueFormFragment> {

        CommissionListener(VCardIssueFormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle outState) {
            // A missing parcelable gives null, which showDpCommission turns into the placeholder
            // commission.
            fragment.showDpCommission((Commission) outState.getParcelable("json/vCardIssueCommission"));
        }
    }
}
