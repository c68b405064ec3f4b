/*
 * Builds the order form for one card product and turns the entered values into a card issue
 * request. newInstance puts the product, currency, payment system, card type and city list into
 * the arguments. requestData reads them back and disables the order button, and createForm then
 * adds only the controls that the product's flags call for. Ticking the agreement checkbox enables
 * the button through onCheckedChanged, and the optional plastic/digital checkbox switches between
 * the office picker and the info text. The office control reports city choices to cityChanged,
 * which loads that city's branches. createRequest reads whichever controls exist and sends null
 * for the rest.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCityFilialsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.IssueCardRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.CardProduct;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.SelectDepartmentControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;
import ru.taltavia.faktura.network.request.Request;

public class CardIssueFormFragment extends FormFragment implements CompoundButton.OnCheckedChangeListener,
        SelectDepartmentControl.GetDepartments {

    /**
     * Optional form controls stay null when the product's flags skip them, and createRequest maps
     * a null control to a null request value.
     */
    @Nullable private ValidateControl cardholderControl;
    @Nullable private ValidateControl codewordControl;
    @Nullable private ValidateControl departmentControl;
    @Nullable private TextView departmentControlTitle;
    @Nullable private TextView textInfo;
    @Nullable private CheckboxControl smsAgreement;
    @Nullable private CheckboxControl digitalCardCheckBox;
    /**
     * Passed into each loadCardDesign call and replaced by what that call returns.
     */
    @Nullable private ImageWorker imageWorker;

    private CardProduct product;
    @Nullable private ArrayList<SelectItem> cities;
    private Currency currency;
    private ComboboxAdapter.IItem system;
    private ComboboxAdapter.IItem type;
    /**
     * Argument keys: newInstance and requestData must agree on these strings, and some places use
     * the literal values instead of the constants.
     */
    private static final String PRODUCT = "card_pr";
    private static final String CITIES = "cities";
    private static final String CURRENCY = "card_c";
    private static final String SYSTEM = "card_s";
    private static final String TYPE = "card_t";

    /**
     * All five values travel only through the arguments bundle, which requestData reads; product,
     * currency, system and type are later dereferenced without checks, so this factory is how the
     * fragment gets them.
     */
    public static Fragment newInstance(CardProduct product, Currency currency,
                                       ComboboxAdapter.IItem system, ComboboxAdapter.IItem type,
                                       ArrayList<SelectItem> cities) {
        Fragment fragment = new CardIssueFormFragment();
        Bundle args = new Bundle();
        args.putParcelable(PRODUCT, product);
        args.putParcelable("card_c", currency);
        args.putParcelable("card_s", system);
        args.putParcelable("card_t", type);
        args.putParcelableArrayList(CITIES, cities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_card_issue;
    }

    @Override
    protected void requestData(@Nullable Bundle savedState) {
        Bundle args = getArguments();
        if (args != null) {
            product = args.getParcelable("card_pr");
            cities = args.getParcelableArrayList("cities");
            currency = args.getParcelable("card_c");
            this.system = args.getParcelable("card_s");
            this.type = args.getParcelable("card_t");
        }
        // The button stays disabled until the agreement checkbox is ticked.
        viewsState.getBtn().setEnabled(false);
        viewsState.setBtnText(R.string.order_card_btn);
    }

    @Override
    protected void createForm() throws
            NoPayAccountsException, NoValidFormException {
        formLayout.addToLayout(UiUtils.getSpace(getContext(), Metrics.EDGE_MARGIN));

        // The holder field appears when the name is editable or a preset name exists, and it is
        // read-only without edit rights; with canEdit false and an empty name the field is skipped
        // and cardholderControl stays null.
        if (product.isCanEditHolderName() || !TextUtils.isEmpty(product.getHolderName())) {
            Field cardField = new Field(R.string.issue_cardholder, null)
                    .setDefValue(product.getHolderName())
                    .setReadOnly(!product.isCanEditHolderName())
                    .setHint(getString(R.string.issue_cardholder_hint))
                    .setRequired()
                    .addValidator(ValidatorUtils.getCardholderValidator(getContext()));
            cardholderControl = formLayout.addTextbox(cardField);
        }

        if (product.isNeedCodeword()) {
            Field codewordField = new Field(R.string.issue_codeword, null)
                    .setRequired()
                    .addValidator(ValidatorUtils.getRusEngDigitsValidator(getContext()));
            codewordControl = formLayout.addTextbox(codewordField);
        }

        // The plastic/digital choice is offered only when the product supports both kinds of card.
        if (product.isDigitalCard() && product.isPlasticCard()) {
            digitalCardCheckBox = formLayout.addCheckbox(Field.newCheckbox(null,
                    getString(R.string.issue_card_without_plastic), false, false), this);
            // On each change of the checkbox, checked hides the office title and picker and shows
            // the virtual-card text, and unchecked does the reverse; the null checks cover
            // products that have no office picker.
            digitalCardCheckBox.setCallable(() -> {
                if (departmentControl != null) {
                    departmentControl.setVisibility(
                            digitalCardCheckBox.isChecked() ? View.GONE : View.VISIBLE);
                }

                if (departmentControlTitle != null) {
                    departmentControlTitle.setVisibility(
                            digitalCardCheckBox.isChecked() ? View.GONE : View.VISIBLE);
                }

                textInfo.setVisibility(
                        digitalCardCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            });
        }

        // Выбор отделения не нужен, если карта только цифровая
        if (product.isNeedOffice() && (!product.isDigitalCard() || product.isPlasticCard())) {
            departmentControlTitle = formLayout.addColorTitle(R.string.card_receiving_department, R.style.balance_android_title_3_medium);
            departmentControl = new SelectDepartmentControl(getContext());
            Field departmentField = new Field(null, null)
                    .setValues(cities)
                    .setRequired();
            departmentControl.setField(departmentField);
            ((SelectDepartmentControl) departmentControl).setFragment(this);
            formLayout.addToLayout(departmentControl);
        }

        // Product-specific agreement text takes precedence over the default string.
        String agreement = !TextUtils.isEmpty(product.getAgreement()) ?
                product.getAgreement() : getString(R.string.issue_agreement);
        // This checkbox's listener drives onCheckedChanged, which keeps the order button in step
        // with its state.
        formLayout.addCheckbox(Field.newAgreement(agreement, null), this).setListener(this);

        if (!TextUtils.isEmpty(product.getSmsInforming())) {
            // SMS consent is added only when the product supplies SMS-informing text; otherwise
            // the request gets null for it.
            smsAgreement = new CheckboxControl(getContext());
            smsAgreement.setAgreementText(product.getSmsInforming(), false);
            formLayout.addToLayout(smsAgreement);
        }

        // Created hidden, so only the digital-card checkbox callable can show it.
        textInfo = formLayout.addText(getString(R.string.virtual_card_props_2));
        textInfo.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The card image, the toolbar and the back button all look up views, so they run after
        // super.onViewCreated.
        setCardImage(product);
        setToolbarParam(getToolbarParams());
        ImageButton backButton = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.payBackButton);
        backButton.setOnClickListener(v -> onBackPressed());
    }

    private void setCardImage(CardProduct product) {
        View card = getView().findViewById(ru.taltavia.faktura.avtogradbank.R.id.card_new_product);
        card.setVisibility(View.VISIBLE);

        ImageView image = getView().findViewById(com.airbnb.lottie.R.id.image);
        ImageView blur = getView().findViewById(ru.taltavia.faktura.avtogradbank.R.id.blur);
        MotionLayout decoratorBeforeToolbar = getView().findViewById(R.id.motion_layout);
        ImageView decoratorPay = getView().findViewById(R.id.decorator_pay);
        // The same logo goes into the card image and its blurred copy, and the worker from the
        // first call is passed to the second.
        imageWorker = ImageWorker.loadCardDesign(imageWorker, product.getLogo(), image);
        imageWorker = ImageWorker.loadCardDesign(imageWorker, product.getLogo(), blur);
        // The palette is generated from the bitmap now shown in the image view, and its vibrant
        // colour is applied asynchronously to the header motion layout and pay decorator; without
        // a vibrant swatch the layout colours are kept.
        Palette.from(((BitmapDrawable) image.getDrawable()).getBitmap())
                .generate(palette -> {
                    if (palette != null && palette.getVibrantSwatch() != null) {
                        int color = palette.getVibrantSwatch().getRgb();
                        decoratorBeforeToolbar.setBackgroundColor(color);
                        decoratorPay.setBackgroundColor(color);
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the agreement checkbox is attached through setListener, and its state turns the
        // order button on or off.
        viewsState.getBtn().setEnabled(isChecked);
    }

    @Override
    public void setTitle() {
        setTitle(product.getName());
    }

    @Override
    public String getConfirmMessage() {
        return getString(R.string.unformal_application_complete);
    }

    @Override
    public int getBackStepCountAfterConfirm() {
        // After the confirm message, two back-stack steps are taken rather than one.
        return 2;
    }

    @Override
    protected Request createRequest() {
        // Product id, currency code, system id and type id come from the arguments; each optional
        // control adds its value or null, and the SMS flag is passed as a boxed Boolean.
        return new IssueCardRequest(product.getId(), currency.getCode(),
                system.getId(), type.getId(),
                cardholderControl == null ? null : cardholderControl.getValue(),
                codewordControl == null ? null : codewordControl.getValue(),
                departmentControl == null ? null : departmentControl.getValue(),
                smsAgreement == null ? null : smsAgreement.isChecked(),
                getDigitalCardValue());
    }

    /**
     * <ul>
     *     <li>Если карта только цифровая, то true</li>
     *     <li>Если карта одновременно физическая и цифровая, то соответствует чекбоксу,
     *     если он есть. Если чекбокса нет, то false</li>
     *     <li>Иначе false</li>
     * </ul>
     */
    private boolean getDigitalCardValue() {
        // Trace: with plastic and digital it is the checkbox state, or false with no checkbox;
        // digital only gives true; plastic only, or neither, gives false.
        return product.isPlasticCard() && product.isDigitalCard()
                ? digitalCardCheckBox != null && digitalCardCheckBox.isChecked()
                : !product.isPlasticCard() && product.isDigitalCard();
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_issue", null);
    }

    @Override
    public void cityChanged(String cityName, int position) {
        // Loads branches for card delivery in the chosen city at the product's bank; the listener
        // gets this fragment and the city position so the result can be matched to that entry.
        Request request = GetCityFilialsRequest.forCardDelivery(product.getBankId(), cityName)
                .addListener(new GetCityFilialsRequest.GetDepartmentsListener(this, position));
        sendRequest(request);
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        // The title is the product name, the subtitle is its description, with white and accent
        // colours.
        return new PaymentToolbarParams(
                product.getName(),
                product.getDescription(),
                R.drawable.ic_fps,
                android.R.color.white,
                R.color.accent_color,
                false,
                null);
    }

    @Override
    protected void setToolbarParam(PaymentToolbarParams params) {
        super.setToolbarParam(params);
        // INVISIBLE hides the card-pay views but keeps their space in the layout.
        getView().findViewById(R.id.card_pay).setVisibility(View.INVISIBLE);
        getView().findViewById(ru.taltavia.faktura.avtogradbank.R.id.icon_card_pay).setVisibility(View.INVISIBLE);
        // With an empty description the subtitle is cleared and the motion scene is swapped for
        // one built for a missing subtitle; getDescription must not return null here.
        if (product.getDescription().isEmpty()) {
            ((TextView) getView().findViewById(ru.taltavia.faktura.avtogradbank.R.id.sub_title_pay)).setText(R.string.empty);
            ((MotionLayout) getView().findViewById(R.id.motion_layout)).loadLayoutDescription(R.xml.card_issue_fragment_scene_with_empty_sub_title);
        }
    }
}
