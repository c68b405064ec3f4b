/*
 * Changes the user's password, either from login or as a step of registration. Every edit in the
 * password boxes re-runs validate, which shows a match or mismatch indicator and enables the
 * button only when the form is complete. The login path sends a plain change-password request. The
 * registration path goes through PermissionUtils with this fragment as host, and action then sends
 * a combined login-and-change request. Success, or error codes 11 and 12, runs passwordChanged,
 * which shows a toast and pops the back stack. On success the listener also logs in with a PIN
 * screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangePasswordRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.RegistrationType;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.ProgressDialogViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Экран смены пароля
 */
public class ChangePasswordFragment extends DataDroidFragment
		implements View.OnClickListener, TextView.OnEditorActionListener, PermissionUtils.Host {

	/**
	 * Argument flag set only by fromRegistration. isRegistration and isOuterRegistration both read
	 * it.
	 */
	private static final String IS_REGISTRATION = "is_registration_key";

	private TextboxControl oldPassword;
	private TextboxControl newPassword;
	private TextboxControl repeatPassword;
	private View positiveResult;
	private View negativeResult;
	private Button changePasswordBtn;

	private ProgressDialogViewState viewState;

	/**
	 * Sets no arguments, so isRegistration returns false.
	 */
	public static Fragment fromLogin() {
		return new ChangePasswordFragment();
	}

	/**
	 * Adds the flag to the caller's bundle when one is given, otherwise to a new bundle.
	 */
	public static Fragment fromRegistration(Bundle args) {
		Fragment f = new ChangePasswordFragment();
		if (args == null) {
			args = new Bundle();
		}
		args.putBoolean(IS_REGISTRATION, true);
		f.setArguments(args);
		return f;
	}

	private boolean isRegistration() {
		Bundle args = getArguments();
		return args != null && args.getBoolean(IS_REGISTRATION, false);
	}

	/**
	 * True only when the registration flag is set and the "json/register" argument is a
	 * RegistrationType that reports outer registration.
	 */
	private boolean isOuterRegistration() {
		Bundle args = getArguments();
		if (args != null && args.getBoolean(IS_REGISTRATION, false)) {
			RegistrationType type = args.getParcelable("json/register");
			return type != null && type.isOuterRegistration();
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_password, container, false);
		viewState = new ProgressDialogViewState(getLifecycleActivity());

		// For outer registration the old-password field is hidden and oldPassword stays null.
		// getPasswords and validate then treat it as not required.
		if (isOuterRegistration()) {
			v.findViewById(R.id.desc).setVisibility(View.GONE);
			v.findViewById(R.id.old_password).setVisibility(View.GONE);
		} else {
			oldPassword = v.findViewById(R.id.old_password);
			oldPassword.addTextChangedListener(textWatcher);
		}
		newPassword = v.findViewById(R.id.new_password);
		newPassword.addTextChangedListener(textWatcher);
		repeatPassword = v.findViewById(R.id.re_enter_new_password);
		repeatPassword.addTextChangedListener(textWatcher);
		repeatPassword.setOnEditorActionListener(this);
		positiveResult = v.findViewById(R.id.positive_result);
		negativeResult = v.findViewById(R.id.negative_result);
		changePasswordBtn = v.findViewById(R.id.change_password);
		changePasswordBtn.setOnClickListener(this);
		v.findViewById(R.id.recommendations).setOnClickListener(this);

		if (FakturaApp.isAlexbank()) {
			v.findViewById(R.id.descriptionForChangePassword).setVisibility(View.VISIBLE);
		}

		// Sets the initial button state. With empty fields the button starts disabled.
		validate();
		PermissionUtils.requestLocation(getLifecycleActivity());
		return v;
	}

	@Override
	public void setTitle() {
		setTitle(R.string.change_pass_title);
	}

	/**
	 * Returns old, new and repeat in that order. Index 0 is null when the old-password field is
	 * hidden.
	 */
	private String[] getPasswords() {
		String[] res = new String[3];
		res[0] = oldPassword == null ? null : oldPassword.getText().toString();
		res[1] = newPassword.getText().toString();
		res[2] = repeatPassword.getText().toString();
		return res;
	}

	private boolean validate() {
		boolean emptyWarning = TextUtils.isEmpty(newPassword.getText()) || TextUtils.isEmpty(repeatPassword.getText());
		boolean repeatedMatches = false;

		if (!emptyWarning) {
			if (newPassword.getText().toString().equals(repeatPassword.getText().toString())) {
				// Runs on every text change while both new fields are filled, so the events can
				// repeat many times.
				Analytics.logEventWithInfo(getClass().getSimpleName(), "correct_new_password");
				positiveResult.setVisibility(View.VISIBLE);
				negativeResult.setVisibility(View.INVISIBLE);
				repeatedMatches = true;
			} else {
				Analytics.logEventWithInfo(getClass().getSimpleName(), "incorrect_new_password");
				positiveResult.setVisibility(View.INVISIBLE);
				negativeResult.setVisibility(View.VISIBLE);
			}
		} else {
			positiveResult.setVisibility(View.INVISIBLE);
			negativeResult.setVisibility(View.INVISIBLE);
		}

		// True when the old field is absent or non-empty.
		boolean allFieldsFills = !(oldPassword != null && TextUtils.isEmpty(oldPassword.getText()));

		// Example: new "abc", repeat "abc", and the shown old field empty gives a positive
		// indicator but a disabled button.
		if (allFieldsFills && repeatedMatches) {
			changePasswordBtn.setEnabled(true);
			return true;
		} else {
			changePasswordBtn.setEnabled(false);
			return false;
		}
	}

	private void changePassword() {
		// Rechecked here because the IME send action can call this method while the button is
		// disabled.
		if (!validate()) {
			return;
		}
		if (isRegistration()) {
			UiUtils.hideKeyboard(getLifecycleActivity());
			// Registration does not send ChangePasswordRequest. PermissionUtils is given this
			// host, whose permission comes from getPermission and whose action sends the request.
			PermissionUtils.safeCalledAction(this);
		} else {
			sendRequest(new ChangePasswordRequest(getPasswords())
					.addListener(new ChangePasswordListener(this)));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.change_password) {
			changePassword();
		} else if (id == R.id.recommendations) {
			SimpleDialogFragment.createBuilder(this)
					.setTitle(R.string.recommendations_title)
					.setMessage(getString(R.string.recommendations_text, "%", "<"))
					.setNegativeButtonText(R.string.positive)
					.show();
		}
	}

	@Override
	public void action() {
		sendRequest(
				LoginRequest.loginAndChangePassword(getPasswords())
						.addListener(new ChangePasswordListener(this)));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, getAnalyticsFragmentName());
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
		// Location is requested again after the permission result is handled, as in onCreateView.
		PermissionUtils.requestLocation(getLifecycleActivity());
	}

	@Override
	public String getPermission() {
		return Manifest.permission.READ_PHONE_STATE;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public int getDeniedText() {
		return R.string.perm_enter;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			changePassword();
		}
		return false;
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public boolean showCustomErrorDialog(CustomRequestException ex, Request request, int customCode) {
		// Codes 11 and 12 run passwordChanged and then still fall through to the default error
		// handling.
		switch (ex.getErrorCode()) {
			case 11:
			case 12:
				passwordChanged();
				break;

		}
		return super.showCustomErrorDialog(ex, request, customCode);
	}

	/**
	 * Returns null when detached, so the toast, the back stack pop and the caller's login step are
	 * all skipped.
	 */
	protected FragmentActivity passwordChanged() {
		FragmentActivity fa = getLifecycleActivity();
		if (fa != null) {
			Toast.makeText(fa, R.string.change_success, Toast.LENGTH_LONG).show();
			FragmentManager fm = fa.getSupportFragmentManager();
			fm.popBackStack();
		}
		return fa;
	}

	protected static class ChangePasswordListener extends OverContentRequestListener<ChangePasswordFragment> {
		ChangePasswordListener(ChangePasswordFragment hostFragment) {
			super(hostFragment);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// The flag is written even when the fragment has been detached.
			FakturaApp.getPrefs().edit().putBoolean("login_fragment_has_logged_login", true).apply();
			FragmentActivity fa = fragment.passwordChanged();
			if (fa != null) {
				LoginResponse loginResponse = bundle.getParcelable("saved_bundle_data");
				((BaseActivity) fa).onLogin(loginResponse,
					fragment.isRegistration() ? PinCodeFragment.newInstance(true) : PinCodeFragment.isNeedConfigurePin());
			}
		}
	}

	/**
	 * A field initializer, so it already exists when onCreateView attaches it to the boxes.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			validate();
		}
	};
}
