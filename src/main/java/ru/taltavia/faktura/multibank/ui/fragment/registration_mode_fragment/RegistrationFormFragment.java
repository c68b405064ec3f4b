/*
 * Builds a registration form whose identifying fields depend on the form type in the arguments:
 * card digits, a Russian passport or foreign document, an account number, or nothing extra. A name
 * field follows, then keyword, phone, email and agreement fields as RegistrationSettings allows.
 * On submit, card digits are checked before the base validation. With fast registration, the send
 * goes through PermissionUtils.safeCalledAction, whose Host callbacks here name READ_PHONE_STATE
 * and run the base send from action(). The RegisterRequest result reaches goToTheNextFragment
 * through FormRequestListener, which logs in, recovers a login, or opens the login-setting screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment.registration_mode_fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.RecoverLoginRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.RegisterRequest;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.RegistrationSettings;
import ru.taltavia.faktura.multibank.model.RegistrationType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ChangePasswordFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ContactsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FormFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PinCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.RegistrationSetLoginFragment;
import ru.taltavia.faktura.multibank.ui.view.CardPantailView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.ValidatorUtils;
import ru.taltavia.faktura.multibank.util.ViewUtilsKt;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class RegistrationFormFragment extends FormFragment implements PermissionUtils.Host,
        CompoundButton.OnCheckedChangeListener, BackInterface {

    /**
     * Form type values stored under FORM_TYPE; createForm switches on them to add the identifying
     * fields, and onScreenView passes them to analytics.
     */
    public static final int BY_CARD = 0;
    public static final int BY_LOGIN = 1;
    public static final int BY_PASSPORT = 2;
    public static final int BY_ACC = 3;

    private static final String FORM_TYPE = "registration_form_type";
    private static final String SETTINGS = "registration_settings";
    private static final String FOREIGN_CHECKED = "foreign_checked";
    /**
     * Number of digits in the card field after which focus jumps to the name field.
     */
    private static final int CARD_PAN_LENGTH = 4;
    /**
     * Request code given to the client-not-found dialog and matched again in
     * onPositiveButtonClicked.
     */
    private static final int CONTACT_BTN = 43210;

    /**
     * Radio choice restored from saved state; it is applied only when the passport form is built.
     */
    private boolean tempForeignDocumentChecked;
    private RegistrationSettings settings;

    private View rfPassport;
    private View foreignDocument;
    private CardPantailView cardPantailView;

    /**
     * Uses bank_title as the title and false for the one-product flag.
     */
    public static Fragment newInstance(int formType, RegistrationSettings settings) {
        return newInstance(formType, R.string.bank_title, settings, false);
    }

    public static Fragment newInstance(@RegistrationFormFragment.TypeMode final int formType,
                                       @StringRes final int appTitle,
                                       final RegistrationSettings settings,
                                       final boolean isOneProduct) {
        final Fragment fragment = new RegistrationFormFragment();
        final Bundle args = new Bundle();
        args.putInt(FORM_TYPE, formType);
        // The title resource goes under "saved_bundle_data"; this is the argument bundle, not the
        // response bundle that goToTheNextFragment reads with the same key.
        args.putInt("saved_bundle_data", appTitle);
        args.putParcelable(SETTINGS, settings);
        args.putBoolean("opk_one_prod", isOneProduct);
        fragment.setArguments(args);
        return fragment;
    }

    @IntDef({BY_CARD, BY_LOGIN, BY_PASSPORT, BY_ACC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeMode {
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // Defaults to false on first creation, so the Russian passport option starts checked.
        tempForeignDocumentChecked = savedInstanceState != null && savedInstanceState.getBoolean(FOREIGN_CHECKED);
    }

    @Override
    protected void createForm() {
        final Bundle args = getArguments();
        // settings is dereferenced without a null check further down, so the arguments must carry
        // a RegistrationSettings.
        settings = args.getParcelable(SETTINGS);

        ViewGroup viewGroup = (ViewGroup) viewsState.getContent().findViewById(R.id.no_padding_container);

        switch (args.getInt(FORM_TYPE)) {
            case BY_CARD:
                // Because inflate is given a root, it attaches the layout and returns that root,
                // so findViewById is needed to reach the card view.
                cardPantailView = (CardPantailView) View.inflate(getContext(), R.layout.card_enter_pantail,
                        viewGroup)
                        .findViewById(R.id.card_pantail);
                cardPantailView.updateImage(getLifecycleActivity());
                final ImageView cardEnterLogo = cardPantailView.findViewById(R.id.cardEnterLogo);
                // getIdentifier returns 0 when the flavor has no logo_notext drawable. The default
                // and Venets flavors use fixed logos, other flavors use the found one, and the
                // white header logo is used only when none was found.
                int imageResource = getContext().getResources().getIdentifier("logo_notext", "drawable",
                        getContext().getPackageName());
                if (FakturaApp.isDefault()) {
                    imageResource = R.drawable.logo_notext_multibank;
                } else if (FakturaApp.isVenets()) {
                    imageResource = R.drawable.logo_notext_venets;
                } else if (imageResource == 0) {
                    imageResource = R.drawable.menu_header_logo_white;
                }
                cardEnterLogo.setImageDrawable(getContext().getResources().getDrawable(imageResource));
                break;
            case BY_LOGIN:
                break;
            case BY_PASSPORT:
                // The radio buttons are inflated into formLayout before the two document textboxes
                // are added, so they sit above them.
                final View passportFields = View.inflate(getContext(), R.layout.registration_radio_btns, formLayout);

                final View passportRadioGroup = passportFields.findViewById(R.id.radio_btns);

                final RadioButton rf = passportRadioGroup.findViewById(R.id.rf);
                final RadioButton foreign = passportRadioGroup.findViewById(R.id.foreign);

                rf.setOnCheckedChangeListener(this);
                foreign.setOnCheckedChangeListener(this);

                // Mask of four then six placeholder characters, separated by a space.
                rfPassport = formLayout.addMaskedTextbox(getPassportField(), this)
                        .setMask("ˍˍˍˍ ˍˍˍˍˍˍ", 'ˍ');

                // The foreign document uses the same field name "passport" as the Russian one,
                // with different flags and a 20-character limit.
                foreignDocument = formLayout.addTextbox(getForeignDocumentField()).setMaxLength(20);

                // Listeners are attached before this, so setChecked runs onCheckedChanged, which
                // leaves exactly one of the two document textboxes visible.
                if (tempForeignDocumentChecked) {
                    foreign.setChecked(true);
                } else {
                    rf.setChecked(true);
                }

                // In the WildBerries flavor the document choice is hidden and forced to the
                // Russian passport.
                if (FakturaApp.isWildBerries()) {
                    passportRadioGroup.setVisibility(View.GONE);
                    rf.setChecked(true);
                    if (fragmentFormRootView != null) {
                        fragmentFormRootView.setFocusableInTouchMode(true);
                    }
                }

                break;
            case BY_ACC:
                formLayout.addAccountTextbox(getAccField(), true);
                break;
            default:
        }

        // The name field is added for every form type.
        final TextboxControl name = formLayout.addTextbox(getNameField());
        name.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        name.setNeedReplaceYo(true);
        // Only in card mode: after four digits, focus moves from the card field to the name field.
        if (cardPantailView != null) {
            cardPantailView.setNextFocus(name.getEditText().getId());
            ViewUtilsKt.setNextFocusEditText((EditText) cardPantailView.findViewById(R.id.pantail),
                    name.getEditText(), CARD_PAN_LENGTH);
        }

        if (settings.isUseKeyword()) {
            formLayout
                    .addTextbox(getKeywordField());
        }

        if (settings.isShowPhone()) {
            formLayout.addMaskedTextbox(getPhoneField(), this);
        }
        if (settings.isShowEmail()) {
            formLayout.addTextbox(getEmailField()).setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        // The agreement checkbox is shown only when the settings carry agreement text; an
        // unchecked box shows agree_warning on validation.
        if (!TextUtils.isEmpty(settings.getAgreement())) {
            formLayout
                    .addCheckbox(Field.newAgreement(settings.getAgreement(), null), this)
                    .setValidateText(getString(R.string.agree_warning));
        }

        viewsState.setBtnText(R.string.continue_btn);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checked event is handled, so the paired uncheck of the other button causes no
        // second toggle.
        if (isChecked) {
            final boolean isRf = buttonView.getId() == R.id.rf;
            if (rfPassport != null)
                rfPassport.setVisibility(isRf ? View.VISIBLE : View.GONE);
            if (foreignDocument != null)
                foreignDocument.setVisibility(isRf ? View.GONE : View.VISIBLE);
            formLayout.requestFocus();
        }
    }

    @Override
    protected boolean validate() {
        // A card error stops validation before the base fields are checked: validateSoft still
        // runs on the form, and the method returns false.
        if (cardPantailView != null) {
            String cardPantailError = cardPantailView.validate();
            if (!TextUtils.isEmpty(cardPantailError)) {
                showValidateError(cardPantailError);
                formLayout.validateSoft();
                return false;
            }
        }
        return super.validate();
    }

    @Override
    public void sendActionRequest() {
        // Clearing hostControl makes the Host callbacks below answer for registration rather than
        // delegating to the base class.
        hostControl = null;
        if (settings.isFastRegistration()) {
            PermissionUtils.safeCalledAction(this);
        } else {
            super.sendActionRequest();
        }
    }

    @Override
    public void action() {
        // When hostControl has been set elsewhere, the base permission action runs; otherwise this
        // is the registration path, and the base send goes ahead.
        if (hostControl != null) {
            super.action();
        } else {
            super.sendActionRequest();
        }
    }

    @Override
    public String getPermission() {
        if (hostControl != null) {
            return super.getPermission();
        }
        return Manifest.permission.READ_PHONE_STATE;
    }

    @Override
    public int getDeniedText() {
        if (hostControl != null) {
            return super.getDeniedText();
        }
        return R.string.perm_enter;
    }

    @Override
    protected Request createRequest() {
        // Card digits are passed only in card mode; other modes pass null.
        return new RegisterRequest(settings.isFastRegistration(), formLayout, cardPantailView == null ? null :
                cardPantailView.getValue());
    }

    @Override
    public boolean customBackBehaviour() {
        return oneProductBackBehaviour();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the foreign document box is visible; only the passport form sets
        // foreignDocument.
        if (foreignDocument != null) {
            outState.putBoolean(FOREIGN_CHECKED, foreignDocument.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Fast registration expects a LoginResponse under "saved_bundle_data" and logs in, going to
     * the fast-registration PIN screen. Otherwise it reads a RegistrationType under
     * "json/register". An outer registration, or an inner one that does not need recovery, opens
     * the login-setting screen; an inner one that needs recovery sends RecoverLoginRequest.
     * Nothing happens if the fragment has no activity.
     */
    protected void goToTheNextFragment(Bundle data) {
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) {
            if (settings.isFastRegistration()) {
                activity.onLogin((LoginResponse) data.getParcelable("saved_bundle_data"),
                        PinCodeFragment.fastRegistration());
            } else {
                // The registration type is dereferenced directly, so the response must contain it.
                final RegistrationType registrationType = data.getParcelable("json/register");
                if (!registrationType.isOuterRegistration()) {
                    if (registrationType.isRecoverLogin()) {
                        sendRequest(new RecoverLoginRequest()
                                .addListener(new RecoverListener(this)));
                    } else {
                        goToRegistrationSetLoginFragment(data);
                    }
                } else {
                    goToRegistrationSetLoginFragment(data);
                }
            }
        }
    }

    /**
     * The whole response bundle becomes the next fragment's arguments.
     */
    private void goToRegistrationSetLoginFragment(final Bundle data) {
        Fragment shadow = new RegistrationSetLoginFragment();
        shadow.setArguments(data);
        innerClick(shadow);
    }

    @Override
    protected RequestListener getVerifyListener() {
        return new FormRequestListener(this);
    }

    @Override
    public boolean showCustomErrorDialog(final CustomRequestException exc, final Request request, final int requestCode) {
        // For error code -95, a dialog with a contacts button replaces the default error handling;
        // returning true marks the error as handled.
        if (exc.getErrorCode() == -95) {
            SimpleDialogFragment.createBuilder(this)
                    .setAppTitle()
                    .setMessage(R.string.registration_client_not_found)
                    .setPositiveButtonText(R.string.contacts)
                    .setTargetFragment(this, CONTACT_BTN)
                    .show();
            return true;
        } else {
            return super.showCustomErrorDialog(exc, request, requestCode);
        }
    }

    @Override
    public boolean onPositiveButtonClicked(final int requestCode, final Bundle extras) {
        // The contacts button from that dialog opens ContactsFragment; other request codes go to
        // the base class.
        if (requestCode == CONTACT_BTN) {
            innerClick(new ContactsFragment());
            return true;
        }
        return super.onPositiveButtonClicked(requestCode, extras);
    }


    /**
     * Russian passport field; its name is shared with the foreign document field below.
     */
    private Field getPassportField() {
        return Field.newTextbox("passport", R.string.registration_passport_field, R.string.empty, null,
                false, true, true);
    }

    private Field getForeignDocumentField() {
        return Field.newTextbox("passport", R.string.registration_document_field, R.string.empty, null,
                false, false, true);
    }

    /**
     * Account field with the account validator from ValidatorUtils.
     */
    private Field getAccField() {
        final Field textbox = Field.newTextbox("accNumber",
                R.string.registration_acc_field,
                R.string.registration_acc_field_hint, null, false, true, true);
        textbox.addValidator(ValidatorUtils.getAccountValidator(getContext(), true));
        return textbox;
    }

    /**
     * The full name may have at most 160 characters and, after trimming, must contain a space. For
     * example, "word" fails with check_value, and "first last" passes.
     */
    private Field getNameField() {
        final Field textbox = Field.newTextbox("fio", R.string.registration_fio_field, R.string.empty, null,
                false, false, true);
        textbox.addValidator(Validator.maxLength(160));
        textbox.addValidator(new Validator(Validator.ValidatorType.SPECIFIC, null,
                getString(R.string.check_value)) {
            @Override
            protected String specificValidate(String value) {
                return value.trim().contains(" ") ? null : getMessage();
            }
        });
        return textbox;
    }

    /**
     * The keyword field is required and has no other validator.
     */
    private Field getKeywordField() {
        return Field.newTextbox("keyword", R.string.registration_keyword_field, R.string.empty, null)
                .setRequired(true);
    }

    private Field getPhoneField() {
        return Field.newPhone("phone", R.string.registration_phone_field, true);
    }

    /**
     * The email field is required and must match Patterns.EMAIL_ADDRESS; otherwise check_value is
     * shown.
     */
    private Field getEmailField() {
        final Field textbox = Field.newTextbox("email", R.string.registration_email_field, R.string.empty, null)
                .setRequired(true);
        textbox.addValidator(new Validator(Validator.ValidatorType.SPECIFIC, null,
                getString(R.string.check_value)) {
            @Override
            protected String specificValidate(String email) {
                return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : getMessage();
            }
        });
        return textbox;
    }

    @Override
    public void onScreenView() {
        // Passes -1 as the type when the fragment has no arguments.
        Analytics.onScreenView(AnalyticsUtils.getNameByRegType(getArguments() != null ?
                getArguments().getInt(FORM_TYPE) : -1), "registration");
    }

    /**
     * Handles the RecoverLoginRequest response. The login is read from "json/recoverLogin", and an
     * empty or missing login leaves the user on this screen.
     */
    protected static class RecoverListener extends OverContentRequestListener<RegistrationFormFragment> {

        RecoverListener(RegistrationFormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(final Bundle data) {
            String login = data.getString("json/recoverLogin");
            if (!TextUtils.isEmpty(login)) {
                fragment.goToChangePassword(login);
            }
        }

    }

    /**
     * The login is stored in preferences under "fragment_login" before the last fragment is
     * replaced by the password-change screen built from this fragment's arguments.
     */
    private void goToChangePassword(final String login) {
        FakturaApp.getPrefs().edit().putString("fragment_login", login).apply();
        replaceLastFragment(ChangePasswordFragment.fromRegistration(getArguments()));
    }


    /**
     * Listener returned by getVerifyListener; it passes the registration response bundle to
     * goToTheNextFragment.
     */
    protected static class FormRequestListener extends OverContentRequestListener<RegistrationFormFragment> {

        FormRequestListener(RegistrationFormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle data) {
            fragment.goToTheNextFragment(data);
        }
    }
}
