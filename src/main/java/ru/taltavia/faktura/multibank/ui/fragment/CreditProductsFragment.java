/*
 * Shows loan products and starts a loan application. On view creation it reads its arguments or
 * saved state and either renders data it already has or sends one server request: the product
 * list, an external form URL, the credit variants, or setting a main credit variant. Each request
 * listener writes its result into the fragment's fields (products, agreement, creditApplication,
 * url, mMainCreditVariant) and then calls setData or setDataForMainCreditVariant, which decide
 * what to show. Picking a product in the combobox calls methodToPass, which reshapes the amount,
 * term, insurance, phone and income fields. The bottom button then opens CreditFormFragment or
 * sends a formless application directly.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.CreditVariantsMainRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.CreditProductsVariantsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCreditProductsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCreditProductsUrlRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SendCreditFormRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SetMainCreditVariantRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.CreditProduct;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantsTO;
import ru.taltavia.faktura.multibank.model.creditvariants.MainCreditVariant;
import ru.taltavia.faktura.multibank.model.creditvariants.OpenedLoanViewModel;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.ComboboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.fragment.credit_form_fragment.CreditFormFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.InternalWebChromeClient;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.ViewUtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Кредитные продукты
 */
public class CreditProductsFragment extends FormFragment implements ViewStateWithBtn.Host, Callable,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Key for the product list in both the arguments (set by fromCard) and the saved state, so
     * onCreateView reads the list from either place.
     */
    private static final String PRODUCTS = "pr";
    private static final String IS_URL = "is_url";
    public static final String IS_REQUEST_TYPE_INCREASE_LIMIT = "is_request_type_increase_limit";
    private static final String IS_URL_VARIANTS = "is_url_variants";
    private static final String IS_URL_SET_MAIN_CREDIT = "is_url_set_main_credit";
    private static final String ID = "id";
    private static final String VARIANT_ID = "variant_id";
    private static final String PERIOD = "period";
    private static final String IS_MAIN_VARIANT = "is_main_variant";
    /**
     * Read only in onCreateView; when true, the variants request is answered by
     * CreditVariantsRequestListener, and PPR_ID is read with getLong, which yields 0 when the key
     * is absent.
     */
    private static final String IS_PRODUCT_TO_FROM_CREDIT_VARIANTS_ = "isOldmodelFromNew";
    private static final String IS_HAVE_CREDIT_VARIANTS = "is_have_credit_variants";
    private static final String MAIN_PRODUCT = "main_product";
    private static final String PPR_ID = "ppr_product";
    private static final String IS_CLICK_FROM_BANNER = "is_click_from_banner";
    private static final String CREDIT_VARIANTS = "credit_variants";
    /**
     * Switches the screen between empty, content and button-visible states, and calls back
     * onBtnClick through the Host interface.
     */
    private ViewStateWithBtn viewsState;
    private MaskControl creditProductsFragmentPhoneNumberField;
    private TextView creditProductsFragmentContactPhoneDescription;
    private FormLayout formLayout;
    private String agreement;
    /**
     * Zero-length period that getPeriod returns, as a DAY period, whenever the term combobox is
     * hidden.
     */
    private static final double EMPTY_PERIOD = 0;
    /**
     * When non-empty, setData shows this message instead of any form; it is set by
     * showCustomErrorDialog and kept under "saved_bundle_data" in the saved state.
     */
    private String errorString;
    private ArrayList<CreditProduct> products;
    private OpenedLoanViewModel openedLoanViewModel;
    private TextView descriptionView;
    private ComboboxControl productView;
    private ComboboxControl termView;
    private TextboxControl pprTermView;
    private TextboxControl amountView;
    private CheckboxControl agreementView;
    private CheckboxControl insuranceAgreementView;
    /**
     * When it holds at least one item, setData replaces this fragment with the applications list
     * before it looks at url or products.
     */
    private ArrayList<CreditApplication> creditApplication;
    /**
     * External form address; when non-empty, and there is no error and no application, setData
     * loads it in the WebView.
     */
    private String url;
    /**
     * Handle of the keyboard visibility listener that addKeyboardListener registers in WebView
     * mode; it is unregistered on view creation and in onDestroy.
     */
    private Unregistrar keyboardListener;
    private TextboxControl totalIncome;
    private TextView totalIncomeDescription;
    /**
     * Offer returned by SetMainCreditVariantRequest; onBtnClick reads its amount and period, and
     * it is saved with the state only while isHavePprId is true.
     */
    private MainCreditVariant mMainCreditVariant;
    private static final String FOCUS_PRODUCT_ID = "fcs_product";
    /**
     * Set to true only in setDataForMainCreditVariant; it switches onBtnClick to the main-variant
     * path and makes onSaveInstanceState keep mMainCreditVariant.
     */
    private boolean isHavePprId = false;
    /**
     * Wraps one product in a one-item list. With no flag set and a non-null list, onCreateView
     * sends no request and goes straight to setData; the title goes to setTitle through
     * "saved_bundle_data" and the agreement text through "crragrr".
     */
    public static CreditProductsFragment fromCard(String title, String agreement, CreditProduct product) {
        CreditProductsFragment fragment = new CreditProductsFragment();
        Bundle b = new Bundle();
        ArrayList<CreditProduct> product_s = new ArrayList<CreditProduct>(1);
        product_s.add(product);
        b.putParcelableArrayList(PRODUCTS, product_s);
        b.putString("saved_bundle_data", title);
        b.putString("crragrr", agreement);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * создаем фрагмент
     *
     * @param arg_title     если не нулл, то должен быть с продуктом из продуктов
     *                      -> открываем форму для заказа
     * @return созданный фрагмент
     */
    public static Fragment newInstance(String arg_title) {
        // The parameter is stored as the focus product id, not as a title; setData preselects the
        // product with that id, and shows the no_product state if none matches and the list has
        // more than one item.
        CreditProductsFragment fragment = new CreditProductsFragment();
        Bundle args = new Bundle();
        args.putString(FOCUS_PRODUCT_ID, arg_title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The IS_URL flag leads to GetCreditProductsUrlRequest, then ProductsUrlRequestListener, and
     * then the WebView branch of setData.
     */
    public static Fragment newInstanceUrl() {
        CreditProductsFragment fragment = new CreditProductsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_URL, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * IS_URL_VARIANTS is the first branch checked in onCreateView. A null pprId is not stored, so
     * it is read back as 0L; the banner flag is passed to both the request and the listener.
     */
    public static Fragment newInstanceUrlVariants(Long pprId, boolean isClickFromBanner) {
        CreditProductsFragment fragment = new CreditProductsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_URL_VARIANTS, true);
        if (pprId != null) {
            args.putLong(PPR_ID, pprId);
        }
        args.putBoolean(IS_CLICK_FROM_BANNER, isClickFromBanner);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the ids for SetMainCreditVariantRequest, and also the period and flags that
     * setDataForMainCreditVariant and onBtnClick read back later. A parent id of null or 0 is left
     * out, so onBtnClick's getLong(PPR_ID) then gives 0.
     */
    public static Fragment newInstanceSetMainVariantCredit(String longId, String variantId, String period, boolean isMainVariant,
                                                           Long prodParentId, boolean isRequestTypeIncreaseLimit) {
        CreditProductsFragment fragment = new CreditProductsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_URL_SET_MAIN_CREDIT, true);
        args.putString(ID, longId);
        args.putString(VARIANT_ID, variantId);
        args.putString(PERIOD, period);
        args.putBoolean(IS_MAIN_VARIANT, isMainVariant);
        args.putBoolean(IS_REQUEST_TYPE_INCREASE_LIMIT, isRequestTypeIncreaseLimit);
        if (prodParentId != null && prodParentId != 0) {
            args.putLong(PPR_ID, prodParentId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only PPR_ID is set, so onCreateView falls to the GetCreditProductsRequest branch with this
     * id, and hint_text stays hidden.
     */
    public static Fragment newInstance(long pprId) {
        CreditProductsFragment fragment = new CreditProductsFragment();
        Bundle args = new Bundle();
        args.putLong(PPR_ID, pprId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Создание вью
     *
     * @param inflater           объект для инфлейта
     * @param savedInstanceState объект, хранящий сохранение fragment
     * @return инфлейт
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so the credit type and the open product are shared with other
        // fragments of the same activity.
        openedLoanViewModel = ViewModelProviders.of(getLifecycleActivity()).get(OpenedLoanViewModel.class);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_credit_products, container, false);
        // The button id comes from a different R package than the layout; this fragment is the
        // host, so a click on that button reaches onBtnClick.
        viewsState = new ViewStateWithBtn(view, savedInstanceState, true, ru.taltavia.faktura.avtogradbank.R.id.btn, this);
        viewsState.getContent().findViewById(R.id.contact_btn).setOnClickListener(this);
        formLayout = (FormLayout) view.findViewById(R.id.form_layout);
        formLayout.setWithHardRequestFocus(true);
        descriptionView = (TextView) formLayout.findViewById(R.id.description);
        productView = (ComboboxControl) formLayout.findViewById(R.id.product);
        // Selection changes in the product combobox call back methodToPass.
        productView.setCallable(this);
        termView = (ComboboxControl) formLayout.findViewById(R.id.term);
        pprTermView = (TextboxControl) formLayout.findViewById(R.id.ppr_term);
        amountView = (TextboxControl) formLayout.findViewById(R.id.amount);
        // Pressing the keyboard action on the amount field moves focus to the form and hides the
        // keyboard (see onEditorAction).
        amountView.getEditText().setOnEditorActionListener(this);
        agreementView = (CheckboxControl) formLayout.findViewById(R.id.agreement);
        // The agreement checkbox drives onCheckedChanged, which turns the bottom button on or off.
        agreementView.setListener(this);
        insuranceAgreementView = (CheckboxControl) formLayout.findViewById(R.id.insurance);

        creditProductsFragmentContactPhoneDescription = (TextView) formLayout
                .findViewById(R.id.creditProductsFragmentContactPhoneDescription);
        creditProductsFragmentPhoneNumberField = (MaskControl) formLayout
                .findViewById(R.id.creditProductsFragmentPhoneNumberField);
        // The phone field is configured in code rather than in the layout, with the NEWMOBILEBOX
        // input type; its value is sent only in sendRequestWithoutForm.
        creditProductsFragmentPhoneNumberField
                .setField(Field.newPhone("contactPhone", R.string.loan_city_phone_number, true)
                        .setInput(Field.Input.NEWMOBILEBOX));
        creditProductsFragmentPhoneNumberField.setFragment(this);
        Bundle args = getArguments();
        // The hint shows only in the express build when no PPR_ID was passed; for example,
        // newInstance(long) hides it.
        view.findViewById(R.id.hint_text).setVisibility(FakturaApp.isExpress()
                && (args == null || !args.containsKey(PPR_ID))
                        ? View.VISIBLE : View.GONE);
        totalIncomeDescription = (TextView) formLayout.findViewById(R.id.total_income_description);
        totalIncome = (TextboxControl) formLayout.findViewById(R.id.total_income);
        // Removes any keyboard listener registered for an earlier view of this same fragment
        // instance.
        unregisterKeyboardListener();
        // Saved state takes priority over arguments. Note that "saved_bundle_data" holds
        // errorString in the saved state but the screen title in the arguments.
        if (savedInstanceState != null) {
            products = savedInstanceState.getParcelableArrayList(PRODUCTS);
            errorString = savedInstanceState.getString("saved_bundle_data");
            agreement = savedInstanceState.getString("crragrr");
            mMainCreditVariant = savedInstanceState.getParcelable(MAIN_PRODUCT);
        } else if (args != null) {
            products = args.getParcelableArrayList(PRODUCTS);
            agreement = args.getString("crragrr");
        }
        // The first flag that matches wins, so a fragment with IS_URL_VARIANTS always takes this
        // branch. Flagged branches send their request again even when saved state was restored.
        if (args != null && args.getBoolean(IS_URL_VARIANTS, false)) {
            sendRequest(
                    new CreditProductsVariantsRequest(args.getLong(PPR_ID, 0L),
                            args.getBoolean(IS_CLICK_FROM_BANNER),
                            openedLoanViewModel.getCreditType()
                    ).addListener(
                            new CreditVariantsMainRequestListener(this, args.getLong(PPR_ID, 0L), args.getBoolean(IS_CLICK_FROM_BANNER))));
        } else if (args != null && args.getBoolean(IS_PRODUCT_TO_FROM_CREDIT_VARIANTS_, false)) {
            sendRequest(
                    new CreditProductsVariantsRequest(args.getLong(PPR_ID), true,
                            openedLoanViewModel.getCreditType()
                    ).addListener(new CreditVariantsRequestListener(this)));
        } else if (args != null && args.getBoolean(IS_URL, false)) {
            sendRequest(new GetCreditProductsUrlRequest().addListener(new ProductsUrlRequestListener(this)));
        } else if (args != null && args.getBoolean(IS_URL_SET_MAIN_CREDIT, false)) {
            sendRequest(new SetMainCreditVariantRequest(args.getString(ID), args.getString(VARIANT_ID))
                    .addListener(new SetMainCreditVariantRequestListener(this)));
        } else if (args != null && args.getBoolean(IS_URL_VARIANTS, false)) {
            sendRequest(
                    new CreditProductsVariantsRequest(args.getLong(PPR_ID, 0L),
                            args.getBoolean(IS_CLICK_FROM_BANNER),
                            openedLoanViewModel.getCreditType()
                    ).addListener(new CreditVariantsRequestListener(this)));
        } else if (args != null && args.getBoolean(IS_HAVE_CREDIT_VARIANTS, false)) {
            // Variants passed inline need no request; if the parcelable is null, nothing is
            // rendered and the view stays in its initial state.
            final CreditVariantsTO creditVariants = args.getParcelable(CREDIT_VARIANTS);
            if (creditVariants != null) {
                products = (ArrayList<CreditProduct>) creditVariants.getCreditProducts();
                agreement = creditVariants.getAgreement();
                setData();
            }
        } else if (products == null && TextUtils.isEmpty(errorString)) {
            sendRequest(new GetCreditProductsRequest(args != null && args.containsKey(PPR_ID) ? args.getLong(PPR_ID)
                    : null, openedLoanViewModel.getCreditType())
                            .addListener(new ProductsRequestListener(this)));
        } else {
            // Renders the restored state or the argument data: either the error text, or products
            // that came from fromCard or the saved state.
            setData();
        }

        return view;
    }

    /**
     * In EXTERNAL credit form mode, loads the external form URL instead; otherwise it reuses the
     * products and agreement of the given variants and renders them at once. The cast needs
     * getCreditProducts to return an ArrayList.
     */
    public void requestFromFloatActionOldForm(CreditVariantsTO fromCreditVariant) {
        BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        boolean mobileCreditForm = bankSettings != null
                && BankSettings.CreditFormMode.EXTERNAL == bankSettings.getCreditFormMode();
        if (mobileCreditForm) {
            sendRequest(new GetCreditProductsUrlRequest().addListener(new ProductsUrlRequestListener(this)));
        } else {
            products = (ArrayList<CreditProduct>) fromCreditVariant.getCreditProducts();
            agreement = fromCreditVariant.getAgreement();
            setData();
        }
    }

    /**
     * Sends the same product list request as the last request branch of onCreateView, with the PPR
     * id from the arguments when present.
     */
    public void requestFromMainPageOldForm() {
        Bundle args = getArguments();
        sendRequest(new GetCreditProductsRequest(args != null && args.containsKey(PPR_ID) ? args.getLong(PPR_ID)
                : null, openedLoanViewModel.getCreditType())
                        .addListener(new ProductsRequestListener(this)));
    }

    @Override
    public void setTitle() {
        Bundle args = getArguments();
        // The title comes from the arguments when fromCard stored one; otherwise it uses the title
        // resource of the product open in the shared view model.
        setTitle(args != null && args.containsKey("saved_bundle_data") ? args.getString("saved_bundle_data")
                : getString(openedLoanViewModel.getOpenProdust().getTitle()));
    }

    /**
     * Checks in a fixed order, and the first match wins: error text, pending applications,
     * external URL, then the product list.
     */
    private void setData() {
        Bundle args = getArguments();
        if (!TextUtils.isEmpty(errorString)) {
            View secondaryContent = viewsState.getContent().findViewById(R.id.secondary_content);
            secondaryContent.setVisibility(View.VISIBLE);
            ((TextView) secondaryContent.findViewById(ru.taltavia.faktura.R.id.text)).setText(errorString);
            viewsState.setContentShow();
        } else if (creditApplication != null && creditApplication.size() > 0) {
            // Leaves this screen; the product form is not shown when the user already has
            // applications.
            replaceLastFragment(CreditApplicationsFragment.newInstance(creditApplication));
        } else if (!TextUtils.isEmpty(url)) {
            WebView webView = (WebView) viewsState.getContent().findViewById(R.id.webview);
            // JavaScript and DOM storage are switched on for the external form page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new CreditProductFragmentClient(getClass().getSimpleName()));
            webView.setWebChromeClient(new InternalWebChromeClient());
            // Hands downloads started in the page to another app through an ACTION_VIEW intent on
            // the download URL.
            webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                final Intent browsIntent = new Intent(Intent.ACTION_VIEW);
                browsIntent.setData(Uri.parse(url));
                startActivity(browsIntent);
            });
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            viewsState.setContentShow();
            // The keyboard listener is needed only in WebView mode, to lift the page above the
            // keyboard.
            addKeyboardListener();
        } else {
            // A null list counts as empty, so it shows the no_objects state.
            int length = products == null ? 0 : products.size();
            if (length == 0) {
                viewsState.setEmptyShow(R.string.no_objects);
            } else {
                // Example: focus "42" with ids "7","42" matches at i=1, so "42" becomes the
                // default and the key is removed. With ids "7","9" the key stays and the
                // no_product state is shown. A single-item list matches whatever its id.
                String focusProductId = args != null ? args.getString(FOCUS_PRODUCT_ID) : null;
                if (!TextUtils.isEmpty(focusProductId)) {
                    for (int i = 0; i < length; i++) {
                        if (focusProductId.equals(products.get(i).getId()) || length == 1) {
                            productView.setNewDefValue(focusProductId);
                            // args is non-null here, since a non-empty focus id can only come from
                            // the arguments; removing the key makes later setData calls skip this
                            // search.
                            args.remove(FOCUS_PRODUCT_ID);
                            break;
                        }
                    }
                    if (args.containsKey(FOCUS_PRODUCT_ID)) {
                        viewsState.setEmptyShow(R.string.no_product);
                        return;
                    }
                }
                productView.validateLoadedData(products);
                // A single product is shown read-only with an empty label, since there is nothing
                // to choose from.
                if (length == 1) {
                    productView.setReadOnly(true);
                    productView.setName(R.string.empty);
                } else {
                    productView.setReadOnly(false);
                }
                // Falls back to the default loan agreement text when the server sent none.
                agreementView.setAgreementText(TextUtils.isEmpty(agreement) ? getString(R.string.loan_agreement) : agreement,
                        true);
                formLayout.setVisibility(View.VISIBLE);
                viewsState.setContentShow();
                // The button is shown here; whether it is enabled follows the agreement checkbox
                // through onCheckedChanged.
                viewsState.setBtnShow();
            }
        }
    }

    /**
     * Fills a read-only form from the chosen offer: a fixed amount, a period taken from the PERIOD
     * argument, and agreement and insurance texts. The product and term comboboxes are hidden. A
     * null offer shows the no_objects state.
     */
    private void setDataForMainCreditVariant(MainCreditVariant mainCreditVariant) {
        if (mainCreditVariant == null) {
            viewsState.setEmptyShow(R.string.no_objects);
        } else {
            // From here on, onBtnClick skips form validation and builds CreditFormFragment from
            // the arguments and this offer.
            isHavePprId = true;
            mMainCreditVariant = mainCreditVariant;
            productView.setVisibility(View.GONE);
            amountView.setValue(String.valueOf(mainCreditVariant.getAmount()));
            amountView.setReadOnly(true);
            amountView.setVisibility(View.VISIBLE);
            agreementView.setAgreementText(mainCreditVariant.getAgreement(), true);
            insuranceAgreementView.setAgreementText(mainCreditVariant.getInsuranceText(), true);
            termView.setVisibility(View.GONE);
            pprTermView.setVisibility(View.VISIBLE);
            // The period shown is the string given to newInstanceSetMainVariantCredit, not a value
            // read from the offer.
            pprTermView.setValue(getArguments().getString(PERIOD));
            pprTermView.setReadOnly(true);
            formLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(Html.fromHtml(mainCreditVariant.getDescription()));
            // The description view is hidden when the offer's description is empty.
            ViewUtilsKt.setVisibility(descriptionView, !mainCreditVariant.getDescription().isEmpty(), true);
        }
        viewsState.setContentShow();
        viewsState.setBtnShow();
        ((Button) viewsState.getBtn()).setText(R.string.text_continue);
    }

    @Override
    public void methodToPass() {
        // Действие при изменении выбора продукта
        CreditProduct product = (CreditProduct) productView.getSelectItem();
        if (product != null) {
            Currency currency = product.getCurrency();
            // Products with a PPR id take a fixed amount and period from the product; the amount
            // and period rows are hidden when the product lacks them. The term combobox is hidden,
            // so getPeriod then returns EMPTY_PERIOD.
            if (product.getPprId() != null) {
                if (product.getPprAmount() != null) {
                    setStaticAmount(product.getPprAmount() + "");
                    amountView.setVisibility(View.VISIBLE);
                } else {
                    amountView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(product.getPprPeriod())) {
                    pprTermView.setVisibility(View.VISIBLE);
                    pprTermView.setNewDefValue(product.getPprPeriod());
                } else {
                    pprTermView.setVisibility(View.GONE);
                }
                termView.setVisibility(View.GONE);
            } else {
                Double minAmount = product.getMinAmount();
                Double maxAmount = product.getMaxAmount();
                // Equal bounds give a fixed, read-only amount; for example, min = max = 50000.0
                // shows "50000.0". Otherwise the field is editable, shows the range as its error
                // hint, and checks for required, sum and the bounds that are present.
                if (minAmount != null && maxAmount != null && NumberUtils.equals(minAmount, maxAmount)) {
                    setStaticAmount(minAmount + "");
                } else {
                    amountView.setNewDefValue(null);
                    amountView.setErrorHint(
                            StringUtils.generateFromToAmountsWithDash(getContext(), minAmount, currency, maxAmount, currency));
                    amountView.setReadOnly(false);
                    // Clearing first stops the validators of the previous product from piling up
                    // when the user switches products.
                    amountView.clearValidators();
                    amountView.addValidator(Validator.REQUIRED_VALIDATOR);
                    amountView.addValidator(Validator.SUM_VALIDATOR);
                    if (minAmount != null) {
                        amountView.addValidator(Validator.minValue(minAmount));
                    }
                    if (maxAmount != null) {
                        amountView.addValidator(Validator.maxValue(maxAmount));
                    }
                }
                amountView.setVisibility(View.VISIBLE);
                List<CreditProduct.Period> periods = product.getPeriods();
                // Example: three periods give a list of four, with the loan_term prompt at index
                // 0; one period gives a one-item list with no prompt. Null periods give an empty
                // list.
                List<SelectItem> listPeriods = new ArrayList<>(periods == null ? 0 : periods.size() + 1);
                if (periods != null) {
                    if (periods.size() > 1) {
                        listPeriods.add(0, new SelectItem(R.string.loan_term));
                    }
                    listPeriods.addAll(periods);
                }
                termView.setNewDefValue(null);
                termView.validateLoadedData(listPeriods);
                // With no periods the combobox is hidden, and getPeriod then sends EMPTY_PERIOD.
                termView.setVisibility(periods == null || periods.size() == 0 ? View.GONE : View.VISIBLE);
                pprTermView.setVisibility(View.GONE);
            }
            amountView.setCurrency(currency);
            // Links in the HTML description stay clickable because of the LinkMovementMethod set
            // on the next line.
            descriptionView.setText(UiUtils.getHtmlFromString(product.getDescription()));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // The insurance checkbox shows only for products that offer it, with the product's
            // text or a default text.
            if (product.isOfferInsurance()) {
                insuranceAgreementView.setVisibility(View.VISIBLE);
                insuranceAgreementView
                        .setAgreementText(TextUtils.isEmpty(product.getInsuranceText()) ? getString(R.string.loan_insurance_agreement)
                                : product.getInsuranceText(), false);
            } else {
                insuranceAgreementView.setVisibility(View.GONE);
            }
            // The contact phone and its description show only when the product asks for them; the
            // value is sent only with formless applications.
            if (product.isShowContactPhone()) {
                creditProductsFragmentContactPhoneDescription.setVisibility(View.VISIBLE);
                creditProductsFragmentContactPhoneDescription
                        .setText(product.getContactPhoneDescription());
                creditProductsFragmentPhoneNumberField.setVisibility(View.VISIBLE);
            } else {
                creditProductsFragmentContactPhoneDescription.setVisibility(View.GONE);
                creditProductsFragmentPhoneNumberField.setVisibility(View.GONE);
            }
            // Total income is shown only when the product asks for it and supplies a non-empty
            // description.
            if (product.isShowTotalIncome() && product.getTotalIncomeDescription() != null
                    && !product.getTotalIncomeDescription().isEmpty()) {
                totalIncomeDescription.setVisibility(View.VISIBLE);
                totalIncome.setVisibility(View.VISIBLE);
                totalIncomeDescription.setText(product.getTotalIncomeDescription());
            }
            String actionName = product.getActionName();
            // The button takes the product's own action name, or falls back to "continue".
            viewsState.setBtnText(TextUtils.isEmpty(actionName) ? getString(R.string.text_continue) : actionName);
        }
    }

    /**
     * Fixes the amount as read-only, clears any range hint, and moves focus to the form so the
     * amount field no longer holds it.
     */
    private void setStaticAmount(String amount) {
        amountView.setErrorHint(null);
        amountView.setReadOnly(true);
        amountView.setValue(amount);
        formLayout.requestFocus();
    }

    /**
     * Установка доступности кнопки в зависимости от согласия с условиями
     */
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // The button is enabled only while the agreement checkbox is checked.
        viewsState.getBtn().setEnabled(isChecked);
    }

    /**
     * Действие при нажатии кнопки
     */
    @Override
    public void onBtnClick() {
        // Main-variant path: no validation, and all data comes from the arguments and
        // mMainCreditVariant. With null arguments nothing happens.
        if (isHavePprId) {
            Bundle args = getArguments();
            if (args != null) {
                CreditFormFragment fragment = CreditFormFragment.newInstance(
                        args.getString(ID),
                        mMainCreditVariant.getAmount(),
                        mMainCreditVariant.getPeriod(),
                        insuranceAgreementView.isChecked(),
                        args.getString(VARIANT_ID),
                        args.getLong(PPR_ID),
                        args.getBoolean(IS_REQUEST_TYPE_INCREASE_LIMIT));
                // When the IS_MAIN_VARIANT key is missing, the offer is treated as the main
                // variant.
                fragment.setMainVariant(args.getBoolean(IS_MAIN_VARIANT, true));
                innerClick(fragment);
            }
            return;
        }
        // Проверка введенных данных
        if (formLayout.validate()) {
            CreditProduct product = (CreditProduct) productView.getSelectItem();
            if (product != null) {
                // Formless products send the application at once instead of opening the credit
                // form.
                if (product.isWithoutForm()) {
                    sendRequestWithoutForm(product);
                } else {
                    Fragment fragment;
                    // PPR products pass only their PPR id, the insurance choice and the income; a
                    // null amount or income becomes 0.
                    if (product.getPprId() != null) {
                        fragment = CreditFormFragment.newInstance(product.getPprId(), insuranceAgreementView.isChecked(),
                                totalIncome.getDoubleValue() != null ? totalIncome.getDoubleValue() : 0D);
                    } else {
                        fragment = CreditFormFragment.newInstance(product.getId(),
                                amountView.getDoubleValue() != null ? amountView.getDoubleValue() : 0D,
                                getPeriod(), insuranceAgreementView.isChecked(),
                                totalIncome.getDoubleValue() != null ? totalIncome.getDoubleValue() : 0D);
                    }
                    innerClick(fragment);
                }
            }
        }
    }

    /**
     * Отправка запроса для безформенки(создание заявки + её отправка в банк)
     */
    private void sendRequestWithoutForm(CreditProduct product) {
        // Sends the amount, the period (EMPTY_PERIOD when the term is hidden), the insurance
        // choice, the product ids, the contact phone and the income; the null arguments are left
        // unset for a formless application.
        SendCreditFormRequest req = new SendCreditFormRequest(product.getPprId(), amountView.getDoubleValue(), getPeriod(),
                insuranceAgreementView.isChecked(), null, null, null, null, false, product.isWithoutForm(),
                product.getId(), creditProductsFragmentPhoneNumberField.getValue(), totalIncome.getDoubleValue());
        req.addListener(getVerifyListener());
        sendRequest(req);
        // The analytics screen event is logged right after the request is queued, not when it
        // succeeds.
        Analytics.onScreenView("screen_open_credit_list_send_application", null);
    }

    @Override
    public String getConfirmMessage() {
        // Message for a completed formless application.
        return getString(R.string.unformal_application_complete);
    }

    /**
     * Получить срок
     *
     * @return пустой период, если выбор срока скрыт, иначе выбранный срок
     */
    private CreditProduct.Period getPeriod() {
        // Example: a PPR product hides the term combobox, so this returns Period(0, DAY) and not
        // the selected item.
        if (termView.getVisibility() == View.GONE) {
            return new CreditProduct.Period(EMPTY_PERIOD, CreditProduct.CreditProductPeriodType.DAY);
        }
        return (CreditProduct.Period) termView.getSelectItem();
    }

    @Override
    public void onClick(View v) {
        // The contact button opens the contacts screen.
        ContactsFragment f = new ContactsFragment();
        innerClick(f);
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {

    }

    @Override
    protected Request createRequest() {
        return null;
    }

    @Override
    protected void requestData(Bundle args) {

    }

    @Override
    public ViewState getViewState() {
        return viewsState;
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException cre, Request request, int id) {
        // 15 - заявка уже отправлена
        if (cre.getErrorCode() == 15) {
            // Uses the server message, or a default text when it is empty. setData then shows the
            // message instead of the form, and returning true suppresses the base error dialog;
            // other error codes go to the superclass.
            errorString = TextUtils.isEmpty(cre.getMessage()) ? getString(R.string.loan_application_already_sent) : cre.getMessage();
            setData();
            return true;
        }

        return super.showCustomErrorDialog(cre, request, id);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Moves focus away from the field and hides the keyboard; returning false still lets the
        // default editor action run.
        formLayout.requestFocus();
        UiUtils.hideKeyboard(getLifecycleActivity());
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Uses the same keys that onCreateView reads back. The offer is stored only on the
        // main-variant path; isHavePprId itself is not saved.
        bundle.putParcelableArrayList(PRODUCTS, products);
        bundle.putString("saved_bundle_data", errorString);
        bundle.putString("crragrr", agreement);
        if (isHavePprId) {
            bundle.putParcelable(MAIN_PRODUCT, mMainCreditVariant);
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_open_credit_list", null);
    }

    /**
     * Loads the products, any existing applications and the agreement from the result bundle, then
     * renders them; in setData, applications take precedence over products.
     */
    protected static class ProductsRequestListener extends InsteadOfContentRequestListener<CreditProductsFragment> {
        ProductsRequestListener(CreditProductsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            fragment.products = data.getParcelableArrayList("json/getCreditProducts");
            fragment.creditApplication = data.getParcelableArrayList("json/creditApplications");
            fragment.agreement = data.getString("crragrr");
            fragment.setData();
        }
    }

    protected static class ProductsUrlRequestListener extends InsteadOfContentRequestListener<CreditProductsFragment> {

        ProductsUrlRequestListener(CreditProductsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            // Only the URL is stored; setData then opens the WebView unless an error or
            // applications are pending.
            fragment.url = data.getString("json/getExternalCreditUserForm");
            fragment.setData();
        }
    }

    private void unregisterKeyboardListener() {
        if (keyboardListener != null) {
            keyboardListener.unregister();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterKeyboardListener();
    }

    private void addKeyboardListener() {
        if (keyboardListener == null && getLifecycleActivity() != null) {
            // Example: with a content height of 2000 and a visible frame bottom of 1200, the
            // WebView gets a bottom margin of 800 and sits above the keyboard. On close the margin
            // goes back to 0; if the view is already gone, nothing changes.
            keyboardListener = KeyboardVisibilityEvent.registerEventListener(getLifecycleActivity(), (boolean isOpen) -> {
                // при открытой клавиатуре поднимаем webview над ней
                int heightDiff = 0;
                if (isOpen) {
                    final Window window = getLifecycleActivity().getWindow();
                    final View contentView = window.getDecorView().findViewById(android.R.id.content);
                    final Rect r = new Rect();
                    window.getDecorView().getWindowVisibleDisplayFrame(r);
                    heightDiff = contentView.getHeight() - r.bottom;
                }
                final View root = getView();
                if (root == null) {
                    return;
                }
                final View webview = root.findViewById(R.id.webview);
                // The cast requires the WebView's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams lastParams = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                lastParams.bottomMargin = heightDiff;
                webview.setLayoutParams(lastParams);
            });
        }
    }

    /**
     * Sends WebView load errors and SSL errors to analytics, tagged with the fragment and client
     * class names, and keeps the default WebView handling.
     */
    protected static class CreditProductFragmentClient extends WebViewClient {

        private final String fragmentName;

        CreditProductFragmentClient(String fragmentName) {
            this.fragmentName = fragmentName;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Bundle errorParams = new Bundle();
            // The error code and description are added only from API 23, where these
            // WebResourceError getters exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorParams.putString("error_code", String.valueOf(error.getErrorCode()));
                errorParams.putString("error_description", String.valueOf(error.getDescription()));
            }
            errorParams.putString("error_url", view.getUrl());
            errorParams.putString("fragment_name", fragmentName);
            // This is the class name of the client itself, or of a subclass, as opposed to the
            // fragment name passed in.
            errorParams.putString("client_name", getClass().getSimpleName());
            Analytics.logEvent("on_received_error", errorParams);
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handler runs first and cancels the load; the error is logged after that.
            super.onReceivedSslError(view, handler, error);
            Bundle errorParams = new Bundle();
            errorParams.putString("error_code", String.valueOf(error.getPrimaryError()));
            errorParams.putString("error_description", error.toString());
            errorParams.putString("error_url", view.getUrl());
            errorParams.putString("fragment_name", fragmentName);
            errorParams.putString("client_name", getClass().getSimpleName());
            Analytics.logEvent("on_received_ssl_error", errorParams);
        }
    }

    /**
     * Reads the variants from the result, keeps their products and agreement, and renders them
     * through setData.
     */
    protected static class CreditVariantsRequestListener extends InsteadOfContentRequestListener<CreditProductsFragment> {
        CreditVariantsRequestListener(CreditProductsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            final CreditVariantsTO creditVariants = data.getParcelable("json/getCreditProductsVariants");
            fragment.products = (ArrayList<CreditProduct>) creditVariants.getCreditProducts();
            fragment.agreement = creditVariants.getAgreement();
            fragment.setData();
        }
    }

    /**
     * Passes the returned offer, which may be null, to setDataForMainCreditVariant, which builds
     * the read-only main-variant form.
     */
    protected static class SetMainCreditVariantRequestListener extends
            InsteadOfContentRequestListener<CreditProductsFragment> {
        SetMainCreditVariantRequestListener(CreditProductsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            MainCreditVariant mainCreditVariant = data.getParcelable("json/receivingCreditOffer");
            fragment.setDataForMainCreditVariant(mainCreditVariant);
        }
    }
}
