/*
 * Offers to turn on fingerprint login by encrypting the PIN passed in with a fingerprint-bound
 * cipher. Listening runs only while the fragment is resumed and not hidden: onResume and
 * onHiddenChanged start it, and onPause or hiding stops it. A successful scan encrypts the PIN
 * through FingerprintModule, shows a result toast and leaves through loggedOrGoBack. The skip
 * button, shown only when allowed, switches the SHOW_SET_FINGERPRINT preference off.
 * isNeedConfigureFingerprint reads that preference to decide whether the offer should appear.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import javax.crypto.Cipher;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.FingerprintModule;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.FingerprintUiHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.fragment.settings_profile_fragment.SettingsProfileViewModel;
import ru.taltavia.faktura.multibank.ui.view.FingerprintView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class FingerprintSetFragment extends BaseFragment implements View.OnClickListener,
        FingerprintUiHelper.Callback, BackInterface {

    private static final String PIN_KEY = "pin_key";
    private static final String ABILITY_TO_SKIP = "ability_to_skip";
    public static final String SHOW_SET_FINGERPRINT = "turn_on_fingerprint";
    private FingerprintModule fingerprintModule;
    private FingerprintUiHelper fingerprintUiHelper;
    private SettingsProfileViewModel settingsProfileViewModel;

    /**
     * True only when no PIN is saved yet and the user has not skipped. The preference defaults to
     * true, so a fresh install is offered the setup.
     */
    public static boolean isNeedConfigureFingerprint() {
        return !FingerprintModule.hasSavedPin() && FakturaApp.getPrefs().getBoolean(SHOW_SET_FINGERPRINT, true);
    }

    /**
     * All arguments are set here. The other methods read getArguments without a null check, so the
     * fragment must be created through this method.
     */
    public static FingerprintSetFragment newInstance(String pin, boolean fromSettings, boolean isCloseSkipDialogAvailable) {
        FingerprintSetFragment fragment = new FingerprintSetFragment();
        Bundle args = new Bundle();
        args.putString(PIN_KEY, pin);
        args.putBoolean("from_settings", fromSettings);
        args.putBoolean(ABILITY_TO_SKIP, isCloseSkipDialogAvailable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so eventUpdateSettingsItems in loggedOrGoBack
        // reaches the settings screen that shares it.
        settingsProfileViewModel = ViewModelProviders.of(getLifecycleActivity()).get(SettingsProfileViewModel.class);
        final View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);

        fingerprintModule = new FingerprintModule();
        FingerprintView fingerprintView = view.findViewById(R.id.fingerprint);
        fingerprintUiHelper = new FingerprintUiHelper.FingerprintUiHelperBuilder(getContext())
                .build(fingerprintView, view.findViewById(R.id.fingerprint_hint), true, this);

        View buttonSkip = view.findViewById(R.id.image_cansel);
        boolean buttonSkipVisible = getArguments().getBoolean(ABILITY_TO_SKIP);
        if (buttonSkipVisible) {
            buttonSkip.setOnClickListener(this);
        } else {
            buttonSkip.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            // A hidden fragment can still be resumed; onHiddenChanged starts listening when it
            // becomes visible again.
            fingerprintUiHelper.startListening(fingerprintModule.getCryptoObject(Cipher.ENCRYPT_MODE),
                    getLifecycleActivity(), R.string.fingerprint_error_on_set);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintUiHelper.stopListening();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            fingerprintUiHelper.stopListening();
        } else {
            fingerprintUiHelper.startListening(fingerprintModule.getCryptoObject(Cipher.ENCRYPT_MODE),
                    getLifecycleActivity(), R.string.fingerprint_error_on_set);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_cansel) {
            // Не показываем диалог в следующий раз
            SharedPreferences prefs = FakturaApp.getPrefs();
            // Once this is false, isNeedConfigureFingerprint returns false until onAuthenticated
            // sets it back to true.
            prefs.edit().putBoolean(SHOW_SET_FINGERPRINT, false).apply();
            UiUtils.showToast(getContext(), R.string.fingerprint_skip_toast, Toast.LENGTH_LONG);
            loggedOrGoBack();
        }
    }

    /**
     * The settings items are refreshed first. Then a fragment opened from settings goes back,
     * while one shown during login finishes login and opens the first page.
     */
    private void loggedOrGoBack() {
        settingsProfileViewModel.eventUpdateSettingsItems();
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity != null) {
            if (getArguments().getBoolean("from_settings")) {
                activity.onBackPressed();
            } else {
                activity.loggedAndShowFirstPage();
            }
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.fingerprint_enable);
    }

    @Override
    public void onAuthenticated() {
        String pin = getArguments().getString(PIN_KEY);
        boolean success = false;

        // An empty or null PIN skips encryption, so success stays false and the failure toast is
        // shown.
        if (!TextUtils.isEmpty(pin)) {
            success = fingerprintModule.encryptPin(pin);
        }

        // Включаем настройку
        SharedPreferences prefs = FakturaApp.getPrefs();
        // The preference is set to true even when encryption failed, so isNeedConfigureFingerprint
        // still depends on whether a PIN was saved.
        prefs.edit().putBoolean(SHOW_SET_FINGERPRINT, true).apply();
        int messageId = success ? R.string.fingerprint_success : R.string.fingerprint_not_success;
        UiUtils.showToast(getContext(), messageId, Toast.LENGTH_LONG);
        loggedOrGoBack();
    }

    @Override
    public boolean customBackBehaviour() {
        Bundle arguments = getArguments();
        // The from_settings flag is cleared before the activity's onBackPressed runs. If this
        // method is reached again during that call, it falls through and returns false.
        if (arguments != null && arguments.getBoolean("from_settings")) {
            arguments.putBoolean("from_settings", false);
            FragmentActivity lifecycleActivity = getLifecycleActivity();
            if (lifecycleActivity != null) {
                lifecycleActivity.onBackPressed();
            }
        }
        return false;
    }
}
