/*
 * Collects a new signing password from the user and passes it to the UIManager response listener,
 * with optional biometric encryption. The policy picks the input mode: when
 * Utilities.isLessThanTwo(policy) holds, two six-digit pin rows are filled from the on-screen
 * number keyboard; otherwise two edit texts with the system keyboard are used. Both paths end in
 * next(password, confirm), which checks that the entries match and meet the policy, shows errors
 * through showError, and stores the accepted password. The password is then either encrypted
 * through the biometric prompt or returned with no encrypted bytes and an iv of -1.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.nio.charset.Charset;

import javax.crypto.Cipher;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class UICreatePasswordActivity extends BaseFingerprintActivity {
	View										password_layout;
	View										confirm_password_layout;
	View										password_et_layout;
	View										confirm_password_et_layout;
	EditText									etPassword;
	EditText									etConfirmPassword;
	/**
	 * Tick images shown when a pin row is complete; index 0 is the first entry and index 1 the
	 * confirmation.
	 */
	ImageView[]									img;
	/**
	 * Pin rows indexed like img; pintType picks which row receives keyboard input.
	 */
	UIPinLayout[]								pins;

	/**
	 * Signing password policy read in checkPasswordPolicy; it picks the input mode and drives both
	 * validation and the hint text.
	 */
	private int									policy;

	/**
	 * When true the password is never offered for biometric encryption, even if biometry is ready.
	 */
	private boolean								isDenyStoreWithOSProtection;

	/**
	 * Index, 0 or 1, of the pin row being filled; showError resets it to 0 so input restarts at
	 * the first row.
	 */
	private int									pintType;

	TextView									txtTitle, txtHint, txtError;

	UINumberKeyboard							keyboard;

	/**
	 * Last password that passed next's checks; the fingerprint callbacks read it after the prompt
	 * returns.
	 */
	private String								password;

	private final TextWatcher					textWatcher	= new TextWatcher() {

																@Override
																public void onTextChanged(CharSequence s, int start,
																		int before, int count) {
																	// Do nothing
																}

																@Override
																public void beforeTextChanged(CharSequence s, int start,
																		int count, int after) {
																	// Do nothing
																}

																@Override
																public void afterTextChanged(Editable s) {
																	// Only non-empty text clears the error: showError
																	// empties both fields when it shows a message, which
																	// fires this watcher with empty text, and without
																	// the length check the new message would be hidden
																	// at once.
																	if (s.length() > 0)
																		showError(null);
																}

															};

	/**
	 * Acts on pintType, not on the row that fired: the first completion ticks row 0 and moves
	 * input to row 1, the second ticks row 1 and submits both pins through next().
	 */
	private void onPinEntered(String pin) {
		img[pintType].setVisibility(View.VISIBLE);
		if (pintType == 0)
			pintType = 1;
		else
			next();
	}

	/**
	 * Hides the controls of the unused mode; in edit-text mode the number keyboard and both pin
	 * rows are hidden and focus goes to the first field. It must run before updateTexts, which
	 * builds the hint from policy.
	 */
	private void checkPasswordPolicy() {
		policy = DSSUsersManager.getOptions().user.getPasswordPolicy(User.CodeType.CODE_TYPE_SIGN);
		isDenyStoreWithOSProtection = DSSUsersManager.getOptions().user
				.isDenyStoreWithOSProtection(User.CodeType.CODE_TYPE_SIGN);
		if (Utilities.isLessThanTwo(policy)) {
			password_et_layout.setVisibility(View.GONE);
			confirm_password_et_layout.setVisibility(View.GONE);
		} else {
			etPassword.requestFocus();

			keyboard.setVisibility(View.GONE);
			password_layout.setVisibility(View.GONE);
			confirm_password_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void applyTheme() {
		MyDss.getAppearance().applyTheme(toolbar, MyDss.getAppearance().getBaseAppearance().getMain());
		MyDss.getAppearance().applyTheme((View) findViewById(R.id.dsssdk_main_coordinator),
				MyDss.getAppearance().getViews().getMain());
		MyDss.getAppearance().applyTheme(txtError, MyDss.getAppearance().getLabels().getError());
		MyDss.getAppearance().applyTheme(txtTitle, MyDss.getAppearance().getLabels().getH2());
		MyDss.getAppearance().applyTheme(txtHint, MyDss.getAppearance().getLabels().getSubtitle());

		// default edittext appearance
		MyDss.getAppearance().applyTheme(etPassword, MyDss.getAppearance().getLabels().getEditText());
		MyDss.getAppearance().applyTheme(etConfirmPassword, MyDss.getAppearance().getLabels().getEditText());
		MyDss.getAppearance().applyTheme(etPassword, MyDss.getAppearance().getViews().getEditText());
		MyDss.getAppearance().applyTheme(etConfirmPassword, MyDss.getAppearance().getViews().getEditText());

		for (ImageView imageView : img)
			MyDss.getAppearance().applyTheme(imageView, MyDss.getAppearance().getImages().getPassedInputImage());
		for (UIPinLayout pin : pins)
			pin.applyAppearance(MyDss.getAppearance().getButtons().getDots());
		keyboard.applyAppearance(MyDss.getAppearance().getButtons().getKeyboard());
		// The status bar color is left as is when the configured value is -1 or the device is
		// below API 21.
		if (MyDss.getAppearance().getBaseAppearance().statusBarColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(
					ContextCompat.getColor(this, MyDss.getAppearance().getBaseAppearance().statusBarColor));
	}

	@Override
	public void close(boolean isBack) {
		// Finishes only when the close is not a back action.
		if (!isBack)
			finish();
	}

	@Override
	public void error(DSSError error) {
		toast(error.getMessage());
	}

	@Override
	public void error(DSSNetworkError error) {
		toast(error.getMessage());
	}

	@Override
	protected void findViewsById() {
		txtTitle = (TextView) findViewById(R.id.dsssdk_txt_title);
		txtError = (TextView) findViewById(R.id.dsssdk_txt_error);
		txtHint = (TextView) findViewById(R.id.dsssdk_txt_hint);
		password_layout = findViewById(R.id.dsssdk_password_layout);
		confirm_password_layout = findViewById(R.id.dsssdk_confirm_password_layout);
		password_et_layout = findViewById(R.id.dsssdk_password_et_layout);
		confirm_password_et_layout = findViewById(R.id.dsssdk_confirm_password_et_layout);
		etPassword = (EditText) findViewById(R.id.dsssdk_et_password);
		etConfirmPassword = (EditText) findViewById(R.id.dsssdk_et_confirm_password);

		img = new ImageView[2];
		pins = new UIPinLayout[2];
		img[0] = (ImageView) findViewById(R.id.dsssdk_password_success);
		img[1] = (ImageView) findViewById(R.id.dsssdk_confirm_password_success);
		pins[0] = (UIPinLayout) findViewById(R.id.dsssdk_password);
		pins[1] = (UIPinLayout) findViewById(R.id.dsssdk_confirm_password);
		keyboard = (UINumberKeyboard) findViewById(R.id.dsssdk_keyboard);
	}

	@Override
	protected void fingerprintError() {
		toast(R.string.dsssdk_error_fingerprint_save);
	}

	@Override
	protected void fingerprintPass(byte[] encryptedPassword, int iv) {
		// Takes the encrypted bytes and iv from the base class's biometric flow and sends them
		// with the stored plain password.
		response(password, encryptedPassword, iv);
	}

	private void initActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.dsssdk_ic_back);
		}
	}

	private void initEdittexts() {
		etPassword.addTextChangedListener(textWatcher);
		etConfirmPassword.addTextChangedListener(textWatcher);
		// Done on the confirmation field submits the form, the same as completing the second pin
		// row.
		etConfirmPassword.setOnEditorActionListener(new DoneActionListener(etConfirmPassword, this::next));
	}

	private void initKeyboard() {
		keyboard.hideFingerprintButton();
		keyboard.setKeyListener(new UINumberKeyboard.KeyListener() {

			@Override
			public void onDigit(int button) {
				// Any key press hides a shown error; digits and deletes go to the row selected by
				// pintType.
				showError(null);
				pins[pintType].addDigit(button);
			}

			@Override
			public void onDelete() {
				showError(null);
				pins[pintType].deleteLastDigit();
			}

			@Override
			public void onFingerprint() {
			}
		});
	}

	@Override
	protected void initInterface() {
		// Order matters: the policy is read before the inputs and texts that depend on it are set
		// up.
		initActionBar();
		checkPasswordPolicy();
		initEdittexts();
		initPins();
		initKeyboard();
		updateTexts();
	}

	private void initPins() {
		for (UIPinLayout pin : pins) {
			// Both rows take exactly six digits; reaching that length calls onPinEntered.
			pin.setPinLength(6);
			pin.setPinListener(UICreatePasswordActivity.this::onPinEntered);
		}
		pintType = 0;
	}

	protected void next() {
		// Reads both entries from the mode the policy selected; in edit-text mode the soft
		// keyboard is hidden first.
		if (!Utilities.isLessThanTwo(policy)) {
			hideKeyboard();
			next(etPassword.getText().toString(), etConfirmPassword.getText().toString());
		} else {
			next(pins[0].getPin(), pins[1].getPin());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the inherited back handling, the listener gets the no-argument response and the
		// screen exits with a slide to the right.
		if (UIManager.getResponseListener() != null)
			UIManager.getResponseListener().response();
		overridePendingTransition(R.anim.nothing, R.anim.slide_right_exit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		// Every menu item is reported as handled, not only home.
		return true;
	}

	@Override
	protected void pause() {
	}

	/**
	 * Null bytes with an iv of -1 mean the password is not biometrically protected. Nothing is
	 * sent when no listener is set.
	 */
	private void response(String password, byte[] encryptedPassword, int iv) {
		if (UIManager.getResponseListener() != null)
			UIManager.getResponseListener().response(password,
					new ProtectionItem(DSSUsersManager.getOptions().name, encryptedPassword, iv));
	}

	@Override
	protected void setAttr() {
		setContentLayoutId(R.layout.dsssdk_layout_create_password);
		setTAG(UICreatePasswordActivity.class.getSimpleName());
	}

	private void showError(String error) {
		// A null error only hides the label; INVISIBLE keeps its space. A message resets input:
		// pintType goes back to 0, and in pin mode the ticks are hidden and both rows cleared,
		// while in edit-text mode both fields are emptied and the first gets focus.
		txtError.setVisibility(error != null ? View.VISIBLE : View.INVISIBLE);
		if (error != null) {
			pintType = 0;
			if (Utilities.isLessThanTwo(policy)) {
				for (ImageView ii : img)
					ii.setVisibility(View.INVISIBLE);
				for (UIPinLayout p : pins)
					p.clearPin();
			} else {
				etPassword.setText("");
				etConfirmPassword.setText("");
				etPassword.requestFocus();
			}
			txtError.setText(error);
		}
	}

	@Override
	protected void startTest() {
		// Some test data
		next("1q2w3e4rT", "1q2w3e4rT");
	}

	@Override
	protected void updateUI() {
	}

	private void updateTexts() {
		txtTitle.setText(R.string.dsssdk_txt_input_pin);
		// The hint shows the policy text, the same message shown on a policy mismatch.
		txtHint.setText(Utilities.getPasswordErrorMessage(policy, this));

		showError(null);
	}

	/**
	 * Returns DSS_ERROR_PASS_EMPTY for null or empty input, DSS_ERROR_PASS_POLICY_MISMATCH when
	 * PasswordValidator rejects it under the current policy, and DSS_ERROR_OK otherwise.
	 */
	protected int verifyPassword(String password) {
		if (password != null && password.length() != 0) {
			if (!PasswordValidator.isPasswordValid(password, policy)) {
				return DSSError.DSS_ERROR_PASS_POLICY_MISMATCH;
			}
			return DSSError.DSS_ERROR_OK;
		}
		return DSSError.DSS_ERROR_PASS_EMPTY;
	}

	protected void next(String password, String confirm) {
		// Equality is checked before policy, so two different entries report a mismatch even if
		// each would fail the policy; two empty entries pass this step and then fail as empty.
		if (!confirm.equals(password)) {
			showError(getString(R.string.dsssdk_error_input_password_not_match));
			return;
		}
		int verification = verifyPassword(password);
		// Any nonzero code is rejected; a policy mismatch shows the policy text instead of the
		// error's own message.
		if (verification != 0) {
			DSSError dssError = new DSSError(verification);
			if (dssError.getType() == DSSError.DSS_ERROR_PASS_EMPTY) {
				showError(dssError.getMessage());
			} else if (dssError.getType() == DSSError.DSS_ERROR_PASS_POLICY_MISMATCH) {
				showError(Utilities.getPasswordErrorMessage(policy, this));
			} else {
				showError(dssError.getMessage());
			}
			return;
		}

		this.password = password;

		// Biometric encryption is offered only when biometry is available, the key helper is ready
		// and the options do not deny it.
		if (BiometryUtils.getInstance().isBiometryAvailable() && BiometricKeyHelper.isReady() && !isDenyStoreWithOSProtection) {
			showUserFingerprintPrompt();
		} else {
			response(this.password, null, -1);
		}
	}

	private void showUserFingerprintPrompt() {
		// Holds the plain UTF-8 bytes to be encrypted; initCryptoObject prepares the cipher in
		// encrypt mode with no iv (-1).
		byte[] encryptedPassword = password.getBytes(Charset.forName("UTF-8"));
		initCryptoObject(encryptedPassword, -1, Cipher.ENCRYPT_MODE);
		suggestUsingFingerprint(cryptoObject, new FingerprintCallback() {
			@Override
			public void onSuccess(BiometricPrompt.CryptoObject cryptoObject) {
				onFingerprintSuccess(cryptoObject);
			}

			@Override
			public void onError(String errorMessage) {
				// An error only shows a toast; no response is sent from here.
				toast(errorMessage);
			}

			@Override
			public void onCancelled(int errorCode) {
				// Declining or cancelling the prompt still returns the password, but without
				// protection.
				response(password, null, -1);
			}
		});
	}
}
