package ru.taltavia.faktura.multibank.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.FingerprintView;

/**
 * Drives the fingerprint authentication UI: shows errors and reports success.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

	/**
	 * Interface for being notified when the authentication succeed.
	 */
	public interface Callback {

		/**
		 * Called when the fingerprint was recognized successfully.
		 */
		void onAuthenticated();
	}

	/**
	 * A builder class for {@link FingerprintUiHelper}.
	 */
	public static class FingerprintUiHelperBuilder {
		private final FingerprintManager mFingerPrintManager;

		public FingerprintUiHelperBuilder(Context context) {
			mFingerPrintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		}

		public FingerprintUiHelper build(FingerprintView fingerprintView,
										 View errorView, boolean hasSuccessDelay, Callback callback) {
			return new FingerprintUiHelper(mFingerPrintManager, fingerprintView, errorView, hasSuccessDelay, callback);
		}
	}

	private static final long SUCCESS_TIMEOUT_MILLIS = 1000;
	private static final long RESET_TIMEOUT_MILLIS = 1600;

	private final FingerprintManager fingerprintManager;
	private final FingerprintView fingerprintView;
	private final View errorContentView;
	private final boolean hasSuccessDelay;
	private final Callback callback;
	private CancellationSignal cancellationSignal;

	/**
	 * Set by stopListening so that the cancellation error this causes is not shown.
	 */
	private boolean selfCancelled;
	/**
	 * Set after a success and cleared only by reset.
	 */
	private boolean authenticationSucceeded;

	/**
	 * Constructor for {@link FingerprintUiHelper}.
	 */
	private FingerprintUiHelper(FingerprintManager fingerprintManager, FingerprintView fingerprintView,
								View errorContentView, boolean hasSuccessDelay, Callback callback) {

		this.fingerprintManager = fingerprintManager;
		this.fingerprintView = fingerprintView;
		this.errorContentView = errorContentView;
		this.hasSuccessDelay = hasSuccessDelay;
		this.callback = callback;
	}

	/**
	 * Starts listening for fingerprint events.
	 */
	public void startListening(FingerprintManager.CryptoObject cryptoObject, FragmentActivity activity, int noFingersEnrollMessage) {
		if (cryptoObject == null) {
			// A null crypto object is treated as "cannot authenticate": the UI is hidden and the
			// caller's message is shown in a dialog.
			hideAll(noFingersEnrollMessage, activity);
		} else {
			cancellationSignal = new CancellationSignal();
			// Cleared before each new session, so an earlier stopListening does not mute this
			// session's errors.
			selfCancelled = false;
			fingerprintManager
					.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
		}
	}

	/**
	 * Stops listening for fingerprint events.
	 */
	public void stopListening() {
		if (cancellationSignal != null) {
			selfCancelled = true;
			cancellationSignal.cancel();
			// Nulling the signal makes repeated stopListening calls do nothing.
			cancellationSignal = null;
		}
	}

	public void reset() {
		// Runs the reset directly, so text and icon are cleared at once instead of after the
		// timeout.
		mResetErrorTextRunnable.run();
		authenticationSucceeded = false;
	}

	public boolean isAuthenticationSucceeded() {
		return authenticationSucceeded;
	}

	public void hideAll(int message, FragmentActivity activity) {
		stopListening();
		fingerprintView.setVisibility(View.GONE);
		if (errorContentView instanceof TextView)
			((TextView) errorContentView).setText(null);
		if (activity != null) {
			SimpleDialogFragment.createBuilder(activity)
					.setTitle(R.string.ab_title)
					.setMessage(message)
					.show();
		}
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		// Errors are ignored when this helper cancelled the session or when the system reports a
		// cancellation.
		if (!selfCancelled && errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
			showError(errString);
		}
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		showError(helpString);
	}

	@Override
	public void onAuthenticationFailed() {
		// errorContentView must be non-null, because its resources supply the message.
		showError(errorContentView.getResources().getString(R.string.fingerprint_not_recognized));
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		fingerprintView.onSuccess();
		if (errorContentView instanceof TextView)
			((TextView) errorContentView).setText(null);
		// The pending reset is removed so that it does not turn the success icon back to its idle
		// state.
		errorContentView.removeCallbacks(mResetErrorTextRunnable);
		if (hasSuccessDelay) {
			// The delay keeps the success state on screen for one second before the callback runs;
			// stopListening does not remove this posted task.
			errorContentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onAuthenticated();
				}
			}, SUCCESS_TIMEOUT_MILLIS);
		} else {
			callback.onAuthenticated();
		}
		// The flag is set after the callback, so a callback without delay that queries
		// isAuthenticationSucceeded still sees false.
		authenticationSucceeded = true;
	}

	private void showError(CharSequence error) {
		fingerprintView.onError();
		if (errorContentView instanceof TextView) {
			((TextView) errorContentView).setText(error);
		} else {
			// Blank messages skip the Snackbar, but the icon still shows the error and a reset is
			// still scheduled.
			if (error != null && !error.toString().trim().isEmpty())
				Snackbar.make(errorContentView, error, Snackbar.LENGTH_SHORT).show();
		}
		errorContentView.removeCallbacks(mResetErrorTextRunnable);
		// Removing and then reposting makes each new error restart the full 1600 ms before the
		// text clears.
		errorContentView.postDelayed(mResetErrorTextRunnable, RESET_TIMEOUT_MILLIS);
	}

	/**
	 * A single shared instance is needed so that removeCallbacks can find and cancel the pending
	 * reset.
	 */
	private Runnable mResetErrorTextRunnable = new Runnable() {
		@Override
		public void run() {
			if (errorContentView instanceof TextView)
				((TextView) errorContentView).setText(null);
			fingerprintView.onReset();
		}
	};
}
