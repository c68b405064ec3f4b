/*
 * Asks for a verification code to enable push notifications, then finishes login. onBtnClick sends
 * VerifyPushRequest with the code and the inherited push token, and RegisterRequestListener
 * handles success by updating the login response and calling nextStep. A "later" menu item lets
 * the user skip. It appears once the push timeout is below 1, either from the start or after
 * ShowSkipHandler zeroes it when the countdown ends.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.VerifyPushRequest;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.listener.RequestListener;

public class PushActivateFragment extends GetPushTokenFragment implements ViewStateWithBtn.Host, TextView.OnEditorActionListener {

	protected LoginResponse loginResponse;
	private ShowSkipHandler showSkipHandler;
	private long handlerStartTime;
	private TextboxControl verificationCode;


	public static PushActivateFragment newInstance(Bundle bundle) {
		PushActivateFragment fragment = new PushActivateFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// With no arguments the login response stays null and may later be taken from the
		// verification result.
		loginResponse = args == null ? null : args.getParcelable("saved_bundle_data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_push_activate, container, false);
		viewState = new ViewStateWithBtn(root, savedInstanceState, false, R.id.btn, this);
		verificationCode = (TextboxControl) root.findViewById(R.id.verification_code);
		TextView textView = verificationCode.getEditText();
		textView.setOnEditorActionListener(this);
		// Together with onEditorAction, this makes the keyboard's send key act like the button.
		textView.setImeOptions(EditorInfo.IME_ACTION_SEND);
		Analytics.mapLogEvent("push", "PushActivate", Analytics.ACTION.VIEW);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		/* if we do not have any handler */
		if (showSkipHandler == null) {
			/* if we have a login response set in onCreate */
			if (loginResponse != null && loginResponse.getPushEnabledTimeout() != null) {
				/* if we have timeout > 0 */
				if (loginResponse.getPushEnabledTimeout() > 0) {
					// The start time lets onSaveInstanceState subtract the time already waited.
					handlerStartTime = System.nanoTime();
					showSkipHandler = new ShowSkipHandler(this);
					// The timeout is in seconds, so 30 means the message arrives after 30000 ms.
					// The handler is created once per fragment, so resuming again does not restart
					// the countdown.
					showSkipHandler.sendEmptyMessageDelayed(ShowSkipHandler.MESSAGE_CODE, loginResponse.getPushEnabledTimeout() * 1000);
				}
			}
		}
		FakturaApp.crashlytics.log("Error DROID-10274 :PushActivateFragment resume!");
	}

	@Override
	public void setTitle() {
		setTitle(R.string.security_check_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.push_later, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		final MenuItem laterItem = menu.findItem(R.id.later_item);
		// The item shows only for a timeout of zero or less, and a null timeout keeps it hidden.
		// It is enabled only while containsRequestsOnlyWithError() holds, re-checked whenever the
		// menu is invalidated.
		laterItem.setVisible(loginResponse != null && loginResponse.getPushEnabledTimeout() != null
				&& loginResponse.getPushEnabledTimeout() < 1);

		laterItem.setEnabled(containsRequestsOnlyWithError());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.later_item) {
			return super.onOptionsItemSelected(item);
		}

		Analytics.mapLogEvent("push", "PushActivate", Analytics.ACTION.CLOSE);
		nextStep();
		return true;
	}

	@Override
	public void onBtnClick() {

		// AppGallery builds skip verification. Otherwise the request is sent only if Play Services
		// are available and the code validates.
		if (FakturaApp.isAppGallery){
			nextStep();
		} else {
			if (FcmRegisterHelper.checkPlayServices(getLifecycleActivity()) && verificationCode.validate()) {
				FakturaApp.crashlytics.log("Error DROID-10274 :verify push request sent");
				sendRequest(new VerifyPushRequest(verificationCode.getValue(), pushToken).addListener(getVerifyListener()));
			}
		}
	}

	@Override
	protected void addProgress() {
		super.addProgress();
		if (getLifecycleActivity() != null) {
			getLifecycleActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			onBtnClick();
		}
		// Returning false keeps the editor's default handling of the action.
		return false;
	}

	@Override
	protected RequestListener getVerifyListener() {
		return new RegisterRequestListener(this);
	}

	private static class RegisterRequestListener extends GetPushRequestListener<PushActivateFragment> {

		private RegisterRequestListener(PushActivateFragment f) {
			super(f);
		}

		@Override
		public void setBundle(Bundle b) {
			UiUtils.showRequiredToast(fragment.getContext(), R.string.security_check_success, Toast.LENGTH_LONG);
			// Without a login response from the arguments, the one in the result is used.
			// Otherwise each bank that may register for notifications is registered, and the
			// result is not read.
			if (fragment.loginResponse == null) {
				fragment.loginResponse = b.getParcelable("saved_bundle_data");
			} else {
				List<BankInfo> list = fragment.loginResponse.getBankInfos();
				if (list != null) {
					for (BankInfo bankInfo : list) {
						if (bankInfo.mayRegisterForNotifications()) {
							bankInfo.registerForNotifications();
						}
					}
				}
			}
			fragment.nextStep();
		}

		@Override
		protected void removeSwipeRefreshing() {
			super.removeSwipeRefreshing();
			if (fragment.getLifecycleActivity() != null) {
				fragment.getLifecycleActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (handlerStartTime != 0) {
			// Elapsed time is truncated to whole seconds: with a timeout of 30 and 12.7 s passed,
			// diff is 12 and 18 is stored. If the handler already fired, 0 becomes negative, which
			// still counts as below 1.
			long diff = (System.nanoTime() - handlerStartTime) / 1000000000L;
			loginResponse.setPushEnabledTimeout(loginResponse.getPushEnabledTimeout() - (int) diff);
		}
	}

	private static class ShowSkipHandler extends Handler {

		static final int MESSAGE_CODE = 1;

		/**
		 * Held weakly so a pending delayed message does not keep a destroyed fragment reachable.
		 * The message is ignored if the fragment is gone or has no login response.
		 */
		private final WeakReference<PushActivateFragment> fragmentReference;

		private ShowSkipHandler(PushActivateFragment fragment) {
			fragmentReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_CODE: {
					PushActivateFragment fragment = fragmentReference.get();
					if (fragment != null) {
						if (fragment.loginResponse != null) {
							fragment.loginResponse.setPushEnabledTimeout(0);
							FragmentActivity act = fragment.getLifecycleActivity();
							if (act != null) {
								act.invalidateOptionsMenu();
							}
						}
					}
				}
			}
		}

	}

	private void nextStep() {
		FragmentActivity activity = getLifecycleActivity();
		if (activity != null) {
			// This screen leaves the back stack before login continues, and the cast requires the
			// host to be a BaseActivity.
			activity.getSupportFragmentManager().popBackStack();
			((BaseActivity) activity).onLogin(loginResponse, PinCodeFragment.isNeedConfigurePin());
		}
	}
}
