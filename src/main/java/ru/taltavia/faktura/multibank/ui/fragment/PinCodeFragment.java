/*
 * Runs a numeric PIN keypad in three modes: logging in with a saved PIN (or by fingerprint),
 * setting a new PIN by entering it twice, and verifying the current PIN from settings before
 * fingerprint setup. Factory methods put boolean flags into the arguments, and onCreate and
 * onCreateView turn them into the mode fields and the layout. Digit clicks fill PinCodeBlock; once
 * it is full, the click handler either calls action() or goes through
 * PermissionUtils.safeCalledAction. action() then builds the request for the current mode. The
 * nested listeners handle each successful response by writing preferences and navigating through
 * BaseActivity, while the lifecycle callbacks start and stop fingerprint listening.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.util.ArrayList;

import javax.crypto.Cipher;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginByPinRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PinRequest;
import ru.taltavia.faktura.multibank.datamanager.FingerprintModule;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.Warning;
import ru.taltavia.faktura.multibank.ui.FingerprintUiHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.DialogWithClickableLink;
import ru.taltavia.faktura.multibank.ui.dialog.PickAvatarDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.dialog.WarningDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.settings_profile_fragment.SettingsProfileViewModel;
import ru.taltavia.faktura.multibank.ui.view.DrawerMenuLayout;
import ru.taltavia.faktura.multibank.ui.view.FingerprintView;
import ru.taltavia.faktura.multibank.ui.view.PinCodeBlock;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class PinCodeFragment extends EntryFragment implements View.OnClickListener, FingerprintUiHelper.Callback {
    /**
     * Argument keys; each factory stores one or more of them as booleans, and the fragment reads
     * them back through getArguments() on every check.
     */
    private static final String IS_CONFIGURE_PIN_KEY = "is_configure_pin_key";
    private static final String IS_FAST_REGISTRATION_KEY = "is_fast_registration_key";
    /**
     * Preference flag written as true by LoginRequestListener after each successful login, whether
     * by typed PIN or by fingerprint.
     */
    public static String HAS_LOGGED_BY_PIN_KEY = "pin_code_fragment_has_logged_by_pin";
    private static final String TITLE = "pint_title";
    protected static final String OPEN_FROM_SETTINGS = "from_settings";
    private static final String VERIFY_PIN = "verify_pin";
    /**
     * Saved-state key used to restore helpString, so a first PIN entry survives recreation of the
     * fragment.
     */
    private static final String PIN_HELP_STRING = "pin_help_string";
    /**
     * Preference that controls the "set a PIN" prompt. It defaults to true, becomes false when the
     * user skips setup, and is set back to true after a PIN is stored.
     */
    private static final String SHOW_SET_PIN = "turn_on_pin_code";
    /**
     * Target request code for the cancel-confirmation dialog; onPositiveButtonClicked matches it
     * to send the delete-PIN request.
     */
    private static final int CANCEL_PIN_REQUEST_CODE = 4321;
    /**
     * First PIN typed in set mode. Null means the fragment is waiting for the first entry;
     * non-null means the next full entry is compared against it.
     */
    private String helpString;
    private PinCodeBlock pinCodeBlock;
    /**
     * True for configure and fast-registration fragments. It selects the set layout, the set-PIN
     * request and the two-entry confirmation flow.
     */
    private boolean isSetPin;
    private boolean isFastRegistration;
    private TextView pinHint;
    private FingerprintModule fingerprintModule;
    private FingerprintUiHelper fingerprintUiHelper;
    /**
     * Set by onAuthenticated and cleared when the typed PIN is complete; action() uses it to
     * choose the decrypted stored PIN over the typed one.
     */
    private boolean isFingerprintSignIn;
    private boolean openedFromSettings;
    private SettingsProfileViewModel settingsProfileViewModel;

    /**
     * Returns true in login mode and false for configure or fast-registration fragments.
     */
    @Override
    public boolean noNeedResetWhenResumeAndSessionExpired() {
        return !isConfigurePin();
    }

    /**
     * Returns a configure fragment only when the prompt preference is still on (default true) and
     * no PIN has been recorded (default false). For example, after the user skips setup the prompt
     * preference is false, so this returns null.
     */
    @Nullable
    public static Fragment isNeedConfigurePin() {
        SharedPreferences prefs = FakturaApp.getPrefs();
        if (prefs.getBoolean(SHOW_SET_PIN, true)
                && !prefs.getBoolean("has_user_pin_code?", false)) {
            return newInstance(true);
        }
        return null;
    }

    public static PinCodeFragment newInstance(boolean isSetPin) {
        return generateParameters(IS_CONFIGURE_PIN_KEY, isSetPin);
    }

    /**
     * Sets only the fast-registration key, but isConfigurePin also counts that key, so isSetPin
     * still ends up true.
     */
    public static PinCodeFragment fastRegistration() {
        return generateParameters(IS_FAST_REGISTRATION_KEY, true);
    }

    /**
     * Configure fragment with a settings flag and a title resource added. The settings flag hides
     * the cancel button and makes success go back instead of opening the first page.
     */
    public static PinCodeFragment fromSettings(@StringRes int resTitle) {
        PinCodeFragment f = newInstance(true);
        Bundle arg = f.getArguments();
        if (arg != null) {
            arg.putBoolean(OPEN_FROM_SETTINGS, true);
            arg.putInt(TITLE, resTitle);
        }
        return f;
    }

    /**
     * Adds the verify flag on top of fromSettings. That makes action() send verifyPin and keeps
     * the hint at plain "enter".
     */
    public static PinCodeFragment verify() {
        PinCodeFragment f = fromSettings(R.string.fingerprint_enable);
        f.getArguments().putBoolean(VERIFY_PIN, true);
        return f;
    }

    /**
     * Every factory starts here with a fresh Bundle holding a single boolean.
     */
    private static PinCodeFragment generateParameters(String key, boolean value) {
        PinCodeFragment f = new PinCodeFragment();
        Bundle args = new Bundle();
        args.putBoolean(key, value);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        isFastRegistration = arg != null && arg.getBoolean(IS_FAST_REGISTRATION_KEY, false);
        // Fast registration counts as setting a PIN even without the configure key.
        isSetPin = isFastRegistration || isConfigurePin();
        openedFromSettings = arg != null && arg.getBoolean(OPEN_FROM_SETTINGS, false);
        // Scoped to the activity, so the settings screen and this fragment share one
        // SettingsProfileViewModel; eventUpdateSettingsItems is fired through it on several exits.
        settingsProfileViewModel = ViewModelProviders.of(getLifecycleActivity()).get(SettingsProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set mode always uses the set layout. Otherwise the inherited fullScreenBg flag chooses
        // between the two login layouts, and checkDeviceForFingerprintOnDisplay casts layout
        // params based on that choice.
        final int layout = isSetPin ? R.layout.pincode_set :
                fullScreenBg ? R.layout.pincode_sex : R.layout.pincode;
        View view = inflater.inflate(layout, container, false);
        pinCodeBlock = view.findViewById(R.id.pin_text_block);
        View cancel = view.findViewById(R.id.pin_code_cancel);
        // The cancel button is hidden for fast registration and settings flows, so its click
        // handler is only wired in the other modes.
        if (isFastRegistration || openedFromSettings) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(this);
        }
        pinHint = view.findViewById(R.id.pin_text_hint);
        fingerprintModule = new FingerprintModule();

        if (isSetPin) {
            // After recreation, a restored non-null helpString switches the hint to the "repeat"
            // text so it matches the pending second entry.
            if (savedInstanceState != null) {
                helpString = savedInstanceState.getString(PIN_HELP_STRING);
            }
            if (isVerify()) {
                pinHint.setText(R.string.pin_code_hint_enter);
            } else {
                pinHint.setText(TextUtils.isEmpty(helpString) ? R.string.pin_code_hint_enter_set :
                        R.string.pin_code_hint_enter_repeat);
            }
        } else if (fingerprintModule.availableForEnter(getContext())) {
            view.findViewById(R.id.fingerprint_stub).setVisibility(View.VISIBLE);
            FingerprintView fingerprintView = view.findViewById(R.id.fingerprint);
            fingerprintView.setOnClickListener(this);
            checkDeviceForFingerprintOnDisplay(view, layout);
            if (!fullScreenBg) {
                fingerprintView.setColorFilter(UiUtils.getColor(R.color.primary_text));
            }
            Activity activity = getLifecycleActivity();
            // The helper is created only while an activity is attached; with no helper,
            // fingerprintListening does nothing.
            if (activity != null) {
                fingerprintUiHelper = new FingerprintUiHelper
                        .FingerprintUiHelperBuilder(activity)
                        .build(fingerprintView, activity.findViewById(R.id.content_frame),
                                false, this);
            }
        }

        ImageView erase = view.findViewById(R.id.backspace);
        // The array index matches the digit, but onClick reads the digit from the button's text
        // instead. Backspace is appended last only so it shares the same listener.
        final View[] digits = {view.findViewById(R.id.digit_zero),
                view.findViewById(R.id.digit_one),
                view.findViewById(R.id.digit_two),
                view.findViewById(R.id.digit_three),
                view.findViewById(R.id.digit_four),
                view.findViewById(R.id.digit_five),
                view.findViewById(R.id.digit_six),
                view.findViewById(R.id.digit_seven),
                view.findViewById(R.id.digit_eight),
                view.findViewById(R.id.digit_nine),
                erase};
        for (View btn : digits) {
            btn.setOnClickListener(this);
        }

        // Login-only decoration: avatar, personalised welcome hint and the backspace icon.
        if (!isSetPin) {
            ImageView avatar = view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.avatar);
            // The avatar view may be absent from the chosen layout. When the small avatar file is
            // missing, the view is hidden rather than left empty.
            if (avatar != null) {
                File f = PickAvatarDialog.getAvatarSmallFile(getContext());
                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
                    avatar.setImageBitmap(bitmap);
                } else {
                    avatar.setVisibility(View.GONE);
                }
            }

            String first = getUserFirstName();
            if (!TextUtils.isEmpty(first)) {
                pinHint.setText(getString(R.string.welcome_text, first));
            }

            Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_backspace));
            erase.setImageDrawable(d);
        }

        // Only some layouts contain this back button; when it is present it delegates to
        // onBackPressed.
        View back = view.findViewById(R.id.pinCodeSetBackButton);
        if (back != null) {
            Activity a = getLifecycleActivity();
            if (a != null) {
                back.setOnClickListener(v -> onBackPressed());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts fingerprint listening on resume unless the fragment is hidden. In login mode it
        // also asks for location permission each time.
        fingerprintListening(isHidden());
        if (!isSetPin) {
            PermissionUtils.requestLocation(getLifecycleActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening always stops on pause so the sensor is not held while the fragment is off
        // screen.
        fingerprintListening(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fingerprintListening(hidden);
    }

    /**
     * Passing true stops listening. Passing false starts it with a fresh decrypt-mode crypto
     * object, but first resets the cipher and helper if a previous authentication succeeded, so
     * each new listen session starts from a clean state.
     */
    private void fingerprintListening(boolean stop) {
        if (fingerprintUiHelper == null) {
            return;
        }
        if (stop) {
            fingerprintUiHelper.stopListening();
        } else {
            if (fingerprintUiHelper.isAuthenticationSucceeded()) {
                fingerprintModule.resetCipher();
                fingerprintUiHelper.reset();
            }
            fingerprintUiHelper.startListening(fingerprintModule.getCryptoObject(Cipher.DECRYPT_MODE),
                    getLifecycleActivity(), R.string.fingerprint_fatal_error);
        }
    }

    /**
     * Fast registration is treated as configuration here, which also drives the screen-view name
     * and the session-reset answer.
     */
    private boolean isConfigurePin() {
        Bundle args = getArguments();
        return args != null && (
                args.getBoolean(IS_CONFIGURE_PIN_KEY, false) ||
                        args.getBoolean(IS_FAST_REGISTRATION_KEY, false)
        );
    }

    private boolean isVerify() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(VERIFY_PIN, false);
    }

    /**
     * Title priority: an explicit title resource from fromSettings (getInt returns 0 when absent),
     * then the set-PIN title, then the base title.
     */
    @Override
    public void setTitle() {
        Bundle b = getArguments();
        int res = b == null ? 0 : b.getInt(TITLE);
        if (res != 0) {
            setTitle(res);
        } else if (isSetPin) {
            setTitle(R.string.pin_code_hint);
        } else {
            super.setTitle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fingerprint:
                Toast.makeText(getContext(), R.string.fingerprint_click, Toast.LENGTH_LONG).show();
                break;
            case R.id.digit_zero:
            case R.id.digit_one:
            case R.id.digit_two:
            case R.id.digit_three:
            case R.id.digit_four:
            case R.id.digit_five:
            case R.id.digit_six:
            case R.id.digit_seven:
            case R.id.digit_eight:
            case R.id.digit_nine:
                // Acts only when the digit was accepted and that digit completed the block; a
                // partial PIN does nothing further.
                if (pinCodeBlock.enterDigit(((TextView) v).getText().toString()) && pinCodeBlock.isFill()) {
                    // A typed PIN overrides any earlier fingerprint success, so action() uses the
                    // keypad value.
                    isFingerprintSignIn = false;
                    String pin = pinCodeBlock.getPin();
                    if (isVerify()) {
                        action();
                    } else if (isSetPin) {
                        // In set mode, the warning text is set on every full entry.
                        TextView warning = getView().findViewById(R.id.pin_text_warning);
                        warning.setText(R.string.pin_code_warning);
                        // Two-step confirmation. For example, typing 1234 stores it and flips the
                        // block for the repeat. Typing 1234 again proceeds, while typing 1243
                        // clears helpString, so the next entry counts as a new first PIN.
                        if (helpString == null) {
                            helpString = pin;
                            pinCodeBlock.flip();
                            pinHint.setText(R.string.pin_code_hint_enter_repeat);
                        } else if (helpString.equals(pin)) {
                            PermissionUtils.safeCalledAction(this);
                        } else {
                            clearPinCodeBlock();
                            SimpleDialogFragment.createBuilder(this)
                                    .setTitle(R.string.ab_title)
                                    .setMessage(R.string.pin_code_hint_enter_wrong).show();
                        }
                    } else {
                        PermissionUtils.safeCalledAction(this);
                    }
                }
                break;
            case R.id.backspace:
                pinCodeBlock.clearDigit();
                break;
            case R.id.pin_code_cancel:
                // Skipping setup refreshes settings items, opens the first page and turns the
                // prompt preference off, so isNeedConfigurePin later returns null.
                if (isSetPin) {
                    settingsProfileViewModel.eventUpdateSettingsItems();
                    BaseActivity activity = (BaseActivity) getLifecycleActivity();
                    if (activity != null) {
                        activity.loggedAndShowFirstPage();
                    }
                    prefs.edit().putBoolean(SHOW_SET_PIN, false).apply();
                    Toast.makeText(activity, R.string.pin_code_skip_toast, Toast.LENGTH_LONG).show();
                } else {
                    // In login mode, cancelling asks for confirmation first. The positive button
                    // comes back through CANCEL_PIN_REQUEST_CODE and deletes the PIN.
                    SimpleDialogFragment.createBuilder(this)
                            .setTitle(R.string.ab_title)
                            .setPositiveButtonText(R.string.text_continue)
                            .setTargetFragment(this, CANCEL_PIN_REQUEST_CODE)
                            .setMessage(R.string.pin_code_cancel_text).show();
                }
                break;
        }
    }

    /**
     * Resets the confirmation state and flips the block. The hint goes back to "set" only in set
     * mode without verify; the login and verify hints are left as they are.
     */
    private void clearPinCodeBlock() {
        helpString = null;
        if (isSetPin && !isVerify()) {
            pinHint.setText(R.string.pin_code_hint_enter_set);
        }
        pinCodeBlock.flip();
    }

    @Override
    public void action() {
        String pin = pinCodeBlock.getPin();
        Request request = isFingerprintSignIn ? checkFingerPrint() :
                isVerify() ? PinRequest.verifyPin(pin).addListener(new VerifyPinListener(this)) :
                        isSetPin ? PinRequest.setPin(pin).addListener(new SetPinListener(this)) :
                                new LoginByPinRequest(pin).addListener(new LoginRequestListener(this));
        sendRequest(request);
    }

    /**
     * Uses the PIN stored for fingerprint login instead of the keypad. When decryption yields an
     * empty value, the helper shows the decrypt error and null is returned.
     */
    private Request checkFingerPrint() {
        String pin = fingerprintModule.decryptPin();
        if (TextUtils.isEmpty(pin)) {
            fingerprintUiHelper.hideAll(R.string.fingerprint_error_on_decrpyt, getLifecycleActivity());
            return null;
        }
        return new LoginByPinRequest(pin).addListener(new LoginRequestListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Reports the permission outcome to analytics before acting on it.
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
        // When PermissionUtils reports false, the entered PIN is cleared; location permission is
        // requested again regardless of the outcome.
        if (!PermissionUtils.onRequestPermissionsResult(this,
                requestCode, grantResults, true)) {
            clearPinCodeBlock();
        }
        PermissionUtils.requestLocation(getLifecycleActivity());
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException e, Request req, int requestCode) {
        // Returning true marks the error as handled here; the default branch passes any unhandled
        // code to the base class.
        switch (e.getErrorCode()) {
            case -98: // Сбрасываем пин, происходит редирект на экран входа
                FragmentActivity act = getLifecycleActivity();
                BaseActivity activity = (BaseActivity) act;
                // resetToLoginFragment accepts a null activity and then skips only the logout. The
                // server message is shown only when it is non-empty and an activity is attached.
                resetToLoginFragment(activity);
                String message = e.getMessage();
                if (act != null && !TextUtils.isEmpty(message)) {
                    SimpleDialogFragment.createBuilder(act)
                            .setMessage(message)
                            .show();
                }
                return true;
            case 5:
                // Warnings arrive as a parcelable list in the error details. Only the first
                // warning is checked for a link, and that decides which dialog receives the whole
                // list and the failed request.
                Bundle details = e.getDetails();
                ArrayList<Warning> warnings =
                        details.getParcelableArrayList("warnings");
                if (warnings == null || warnings.isEmpty()) {
                    SimpleDialogFragment.createBuilder(this)
                            .setMessage(R.string.server_error_no_code).show();
                } else {
                    if (UiUtils.isHaveLinkInString(warnings.get(0).getMessage())) {
                        showDialog(DialogWithClickableLink
                                .newInstance(warnings, req, this));
                    } else {
                        showDialog(WarningDialogFragment.newInstance(warnings, req, this));
                    }
                }
                return true;
            default:
                // Any other error first clears the entered PIN. Code -101 with a link in its
                // message gets the clickable-link dialog; everything else goes to the base
                // handler.
                clearPinCodeBlock();
                if (e.getErrorCode() == -101 && UiUtils.isHaveLinkInString(e.getMessage())) {
                    showDialog(DialogWithClickableLink
                            .newInstance(e.getMessage(), this));
                    return true;
                }
                return super.showCustomErrorDialog(e, req, requestCode);
        }
    }

    /**
     * Clears the stored has-PIN flag, the fingerprint preference and the saved encrypted PIN, then
     * logs out if an activity is given. Both the -98 error path and a successful PIN deletion use
     * it.
     */
    protected static void resetToLoginFragment(BaseActivity activity) {
        FakturaApp.getPrefs().edit()
                .putBoolean("has_user_pin_code?", false)
                .remove("turn_on_fingerprint")
                .apply();
        FingerprintModule.clearSavedPin();
        if (activity != null) {
            activity.onLogout(true, true);
        }
    }

    @Override
    protected RequestListener getVerifyListener() {
        // In login mode, the base verify flow's result is handled by LoginRequestListener, the
        // same handler as a PIN login.
        return isSetPin ? super.getVerifyListener() : new LoginRequestListener(this);
    }

    @Override
    public void onScreenView() {
        // Fast registration is also reported as the set-PIN screen, since isConfigurePin includes
        // it.
        Analytics.onScreenView(isConfigurePin() ? "screen_pin_set" : "screen_pin", null);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Handles a successful login, typed or by fingerprint. It marks the login-by-PIN flag, clears
     * the keypad and reads the LoginResponse and PIN from the result bundle. A fingerprint setup
     * fragment is offered only when the hardware is available, the PIN is non-empty and
     * FingerprintSetFragment reports setup is needed; otherwise null is passed to onLogin.
     */
    protected static class LoginRequestListener
            extends OverContentRequestListener<PinCodeFragment> {

        LoginRequestListener(PinCodeFragment f) {
            super(f);
        }

        @Override
        public void setBundle(Bundle bundle) {
            FakturaApp.getPrefs().edit().putBoolean(HAS_LOGGED_BY_PIN_KEY, true).apply();
            fragment.clearPinCodeBlock();
            LoginResponse loginResponse = bundle.getParcelable("saved_bundle_data");
            String pin = bundle.getString("pin");
            FingerprintSetFragment fgf = fragment.fingerprintModule.available(fragment.getContext()) && !TextUtils.isEmpty(pin)
                    && FingerprintSetFragment.isNeedConfigureFingerprint() ?
                    FingerprintSetFragment.newInstance(pin, false, true) : null;
            BaseActivity activity = (BaseActivity) fragment.getLifecycleActivity();
            if (activity != null) {
                activity.onLogin(loginResponse, fgf);
            }
        }
    }

    /**
     * After the server deletes the PIN, this clears local PIN state and logs out through
     * resetToLoginFragment.
     */
    protected static class DeletePinListener
            extends OverContentRequestListener<PinCodeFragment> {
        DeletePinListener(PinCodeFragment f) {
            super(f);
        }

        @Override
        public void setBundle(Bundle bundle) {
            resetToLoginFragment((BaseActivity) fragment.getLifecycleActivity());
        }
    }

    /**
     * Shared success path for set and verify. With fingerprint hardware and a returned PIN, it
     * opens FingerprintSetFragment: from settings it is pushed with this fragment passed along,
     * and otherwise the login entry in the stack is replaced first. Without that fragment,
     * settings flows go back and other flows open the first page.
     */
    private void goToFingerprintFragmentOrLogged(BaseActivity activity, Bundle bundle) {
        settingsProfileViewModel.eventUpdateSettingsItems();
        String pin = bundle == null ? null : bundle.getString("pin");
        FingerprintSetFragment fgf = fingerprintModule.available(activity) && !TextUtils.isEmpty(pin) ?
                FingerprintSetFragment.newInstance(pin, openedFromSettings, !isVerify()) :
                null;
        if (fgf != null) {
            if (openedFromSettings) {
                activity.innerClick(fgf, this);
            } else {
                activity.replaceLoginFragmentInStackToPin();
                activity.innerClick(fgf, null);
            }
        } else if (openedFromSettings) {
            activity.onBackPressed();
        } else {
            activity.loggedAndShowFirstPage();
        }
    }

    /**
     * Verify success goes straight to the fingerprint-or-finish navigation.
     */
    protected static class VerifyPinListener
            extends OverContentRequestListener<PinCodeFragment> {
        VerifyPinListener(PinCodeFragment f) {
            super(f);
        }

        @Override
        public void setBundle(Bundle bundle) {
            BaseActivity activity = (BaseActivity) fragment.getLifecycleActivity();
            if (activity != null) {
                fragment.goToFingerprintFragmentOrLogged(activity, bundle);
            }
        }
    }

    /**
     * Records that a PIN now exists and re-enables the prompt preference, then shows a success
     * toast and refreshes the drawer's entry fragment. Fast registration also turns off the
     * greetings page and, when a saved login exists, shows it in an HTML dialog before navigating
     * on.
     */
    protected static class SetPinListener
            extends OverContentRequestListener<PinCodeFragment> {
        SetPinListener(PinCodeFragment f) {
            super(f);
        }

        @Override
        public void setBundle(Bundle bundle) {
            BaseActivity activity = (BaseActivity) fragment.getLifecycleActivity();
            if (activity == null) {
                return;
            }
            fragment.prefs.edit()
                    .putBoolean(SHOW_SET_PIN, true)
                    .putBoolean("has_user_pin_code?", true)
                    .apply();
            Toast.makeText(activity, R.string.pin_code_success, Toast.LENGTH_LONG).show();
            DrawerMenuLayout drawerMenuLayout = fragment.getDrawerMenu();
            if (drawerMenuLayout != null) {
                drawerMenuLayout.changeEntryFragment();
            }
            if (fragment.isFastRegistration) {
                fragment.prefs.edit()
                        .putBoolean("greetings_fragment_show_greetings_page", false)
                        .apply();
                String login = fragment.prefs.getString("fragment_login", null);
                if (!TextUtils.isEmpty(login)) {
                    SimpleDialogFragment.createBuilder(activity)
                            .setMessage(activity.getString(R.string.your_login, login))
                            .setIsHtml(true)
                            .show();
                }
            }
            fragment.goToFingerprintFragmentOrLogged(activity, bundle);
        }
    }

    @Override
    public void onAuthenticated() {
        if (getLifecycleActivity() != null) {
            isFingerprintSignIn = true;
            PermissionUtils.safeCalledAction(this);
        }
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode, Bundle args) {
        switch (requestCode) {
            case CANCEL_PIN_REQUEST_CODE:
                sendRequest(PinRequest.deletePin().addListener(new DeletePinListener(this)));
                return true;
            default:
                return super.onPositiveButtonClicked(requestCode, args);
        }
    }

    @Override
    public boolean onCancelButtonClicked(int requestCode) {
        for (Request req : requestList) {
            if (req.isReturnWithError() && req instanceof LoginByPinRequest) {
                requestList.remove(req);
                clearPinCodeBlock();
                fingerprintListening(isHidden());
                return true;
            }
        }
        settingsProfileViewModel.eventUpdateSettingsItems();
        return super.onCancelButtonClicked(requestCode);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the first PIN entry so the repeat step continues after recreation.
        outState.putString(PIN_HELP_STRING, helpString);
    }

    /**
     * On models the view model lists as having an in-display sensor, the fingerprint icon is made
     * invisible, so it keeps its space, and the keyboard is raised. The pincode layout adds
     * big_item_height through RelativeLayout params. The pincode_sex layout adds big_item_height
     * plus padding_medium through ConstraintLayout params and zeroes the cancel button's bottom
     * margin. The params are set back so the change takes effect.
     */
    private void checkDeviceForFingerprintOnDisplay(View view, final int layout) {
        if (settingsProfileViewModel.isFingerprintOnDisplay(Build.MODEL)) {
            View fingerprintView = view.findViewById(R.id.fingerprint);
            fingerprintView.setVisibility(View.INVISIBLE);

            View keyboardView = view.findViewById(R.id.keyboard);
            ViewGroup.LayoutParams params = keyboardView.getLayoutParams();
            if (layout == R.layout.pincode) {
                ((RelativeLayout.LayoutParams) params).bottomMargin
                        += FakturaApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.big_item_height);
            }
            if (layout == R.layout.pincode_sex) {
                ((ConstraintLayout.LayoutParams) params).bottomMargin
                        += FakturaApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.big_item_height) +
                        FakturaApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.padding_medium);

                View cancelView = view.findViewById(R.id.pin_code_cancel);
                ConstraintLayout.LayoutParams cancelParams = (ConstraintLayout.LayoutParams) cancelView.getLayoutParams();
                cancelParams.bottomMargin = 0;
                cancelView.setLayoutParams(cancelParams);
            }

            keyboardView.setLayoutParams(params);
        }
    }

    public boolean isOpenedFromSettings() {
        return openedFromSettings;
    }
}
