/*
 * Base for the SDK's screens: onCreate runs a fixed setup sequence that subclasses fill in, and a
 * helper turns BiometricPrompt outcomes into a three-way callback. Subclasses set the layout id
 * and tag in setAttr, because onCreate reads them right after; views are looked up before
 * initInterface and applyTheme use them. Each screen stays registered with UIManager as a listener
 * until onDestroy and records itself in the static activity field. Back press finishes with
 * RESULT_CANCELED, and when TEST is set, startTest runs on the UI thread 500 ms after creation.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

abstract class UIDSSActivity extends AppCompatActivity implements UIManager.UIListener {
	static boolean			TEST	= false;
	/**
	 * Holds the most recently created screen. onDestroy clears it only while it still refers to the
	 * screen being destroyed.
	 */
	protected static UIDSSActivity	activity;

	/**
	 * Stays 0 unless setAttr sets it; setContentView uses it in onCreate.
	 */
	private int				contentLayoutId	= 0;
	protected Toolbar		toolbar;
	private String			TAG				= "UIDSSActivity";

	protected abstract void applyTheme();

	protected static UIDSSActivity getActivity() {
		return UIDSSActivity.activity;
	}

	private int getContentLayoutId() {
		return contentLayoutId;
	}

	String getTAG() {
		return TAG;
	}

	protected abstract void findViewsById();

	protected void hideKeyboard() {
		Utilities.hideKeyboard(UIDSSActivity.this);
	}

	protected abstract void initInterface();

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.dsssdk_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setAttr, so getActivity already returns the new screen during the rest of
		// setup.
		UIDSSActivity.activity = UIDSSActivity.this;
		setAttr();
		Logger2.logDebug(TAG, "onCreate() called");
		setContentView(getContentLayoutId());

		initToolBar();
		UIManager.addListener(UIDSSActivity.this);
		findViewsById();
		initInterface();
		applyTheme();
		test();
		try {
			// In day mode the status bar gets dark icons; in night mode the flag is cleared and,
			// from API 21, the navigation bar takes the main view's background color. A failure
			// here is logged and does not stop creation.
			boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && getWindow() != null
					&& getWindow().getDecorView() != null) {
				getWindow().getDecorView()
						.setSystemUiVisibility(!isNightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow() != null && isNightMode) {
				getWindow().setNavigationBarColor(
						ResourcesCompat.getColor(getResources(), MyDss.getAppearance().getViews().getMain().backgroundColor, null));
			}
		} catch (Exception ex) {
			Logger2.logErrorWithThrowable(TAG, "Caught exception while adjusting status and navigation bars", ex);
		}
	}

	@Override
	protected void onDestroy() {
		Logger2.logDebug(TAG, "onDestroy() called");
		UIManager.removeListener(UIDSSActivity.this);
		if (UIDSSActivity.activity == UIDSSActivity.this) {
			UIDSSActivity.activity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	protected abstract void pause();

	/**
	 * Without biometry it reports through onError and shows no prompt. Otherwise results run on
	 * the main executor: the three cancel codes go to onCancelled, any other error to onError,
	 * success without a crypto object to onError, and success with one to onSuccess.
	 */
	public void requireFingerprint(String title, String desc, String negativeTitle, BiometricPrompt.CryptoObject cryptoObject, FingerprintCallback callback) {
		if (!BiometryUtils.getInstance().isBiometryAvailable()) {
			callback.onError(getString(R.string.dsssdk_error_fingerprint_not_supported));
			return;
		}
		BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setDescription(desc).setNegativeButtonText(negativeTitle).build();
		BiometricPrompt biometricPrompt = new BiometricPrompt(UIDSSActivity.this, ContextCompat.getMainExecutor(UIDSSActivity.this), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
				Logger2.logWarning(TAG, "Authentication with fingerprint came to error: code = " + errorCode
						+ "; error = " + errString);
				if ((errorCode == BiometricPrompt.ERROR_CANCELED) || (errorCode == BiometricPrompt.ERROR_USER_CANCELED) ||
						(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)) {
					Logger2.logInfo(TAG, "User cancelled submitting fingerprint");
					callback.onCancelled(errorCode);
					return;
				}
				callback.onError(errString.toString());
			}

			@Override
			public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
				if (result.getCryptoObject() == null) {
					callback.onError(getString(R.string.dsssdk_error_fingerprint_no_crypto_object));
					return;
				}
				callback.onSuccess(result.getCryptoObject());
			}

			@Override
			public void onAuthenticationFailed() {
				// A rejected fingerprint is only logged; no callback runs and the prompt stays
				// open for another try.
				Logger2.logWarning(TAG, "Authentication with provided fingerprint failed");
			}
		});
		biometricPrompt.authenticate(promptInfo, cryptoObject);
	}

	private void runStartTest() {
		// Posted from test() so startTest runs on the UI thread.
		runOnUiThread(this::startTest);
	}

	protected abstract void setAttr();

	void setContentLayoutId(int resID) {
		this.contentLayoutId = resID;
	}

	void setTAG(String tAG) {
		this.TAG = tAG;
	}

	protected void suggestUsingFingerprint(BiometricPrompt.CryptoObject cryptoObject, FingerprintCallback callback) {
		// Offers biometric protection with fixed texts and a decline button; declining reaches
		// onCancelled.
		requireFingerprint(getString(R.string.dsssdk_title_use_fingerprint), getString(R.string.dsssdk_message_use_fingerprint),
				getString(R.string.dsssdk_action_no_thanks), cryptoObject, callback);
	}

	protected interface FingerprintCallback {
		void onSuccess(@NonNull BiometricPrompt.CryptoObject cryptoObject);
		void onError(String errorMessage);
		void onCancelled(int errorCode);
	}

	void toast(int id) {
		Toast.makeText(UIDSSActivity.this, id, Toast.LENGTH_SHORT).show();
	}

	void toast(String message) {
		Toast.makeText(UIDSSActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	protected abstract void startTest();

	private void cancel() {
		// Reached from onBackPressed, so leaving by back always reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected abstract void updateUI();

	private void test() {
		if (UIDSSActivity.TEST) {
			getWindow().getDecorView().postDelayed(UIDSSActivity.this::runStartTest, 500);
		}
	}
}
