/*
 * Collects a cash withdrawal order (source card and amount), then has the user scan a QR code and
 * sends the withdrawal with it. The form description comes from saved state or from a request, and
 * the source list comes from the accounts helper or, when the arguments carry a card, from that
 * card alone. Both feed checkForm, and createForm then builds the account picker and the amount
 * field. The button validates the form and asks for camera permission. Once the scanner decodes a
 * code, createRequest combines the stored code with the picker and amount values.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.avtogradbank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.CashWithdrawalByQrCodeFormRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.CashWithdrawalByQrCodeRequest;
import ru.taltavia.faktura.multibank.datamanager.AccountsListsHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.CashWithdrawalByQrCodeForm;
import ru.taltavia.faktura.multibank.model.PayProductsList;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.dialog.IntroDialog;
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingFragment;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class CashWithdrawalByQrCodeFragment extends FormFragment implements PermissionUtils.Host, AccountsRequestHelper.Host,
		QrScannerFragment.QrDecoderCallback, TextView.OnEditorActionListener {
	/**
	 * Created in createForm and read in createRequest, so a request can only be built after the
	 * form exists.
	 */
	private AccountsControl from;
	private TextboxControl amount;

	/**
	 * Set by onDecoded just before sendActionRequest, which is the only path that leads to
	 * createRequest reading it.
	 */
	private String qrCode;
	/**
	 * Null until it is restored from saved state or delivered by FormRequestListener. Only its
	 * info block is used on this screen.
	 */
	private CashWithdrawalByQrCodeForm form;
	/**
	 * When non-null, the form is locked to this one card and account loading is skipped.
	 */
	private Card card;

	private AccountsRequestHelper accountsHelper;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on every view creation, but the preference flag checked inside means the onboarding
		// is shown at most once.
		showOnBoarding();
		ImageButton payBackButton = getView().findViewById(R.id.payBackButton);
		payBackButton.setOnClickListener(view1 -> onBackPressed());
	}

	@Override
	protected void requestData(Bundle savedInstanceState) {
		viewsState.setBtnText(R.string.read_qr_code);

		// Reusing the saved form avoids a second form request after recreation. The key matches
		// onSaveInstanceState and FormRequestListener.
		form = savedInstanceState == null ? null :
				savedInstanceState.<CashWithdrawalByQrCodeForm>getParcelable(
						"json/cashWithdrawalByQrCodeForm");
		if (form == null) {
			sendRequest(new CashWithdrawalByQrCodeFormRequest()
						.addListener(new FormRequestListener(this)));
		}

		card = CardDetailFragment.getCard(getArguments());
		// Overrides the helper so that a card passed in arguments stands in for the loaded account
		// list.
		accountsHelper = new AccountsRequestHelper(this, savedInstanceState) {
			@Override
			public boolean checkAccounts() {
				if (card != null) {
					// With a fixed card, the helper's result is forced to 0 and true is returned
					// without calling the parent check.
					accountsLoadedResult = 0;
				}
				return card != null || super.checkAccounts();
			}

			@Override
			protected PayProductsList getProductsByIds(List<SelectItem> params) {
				if (card != null) {
					// A one-element list holding only the card, matching the single id that
					// createForm puts in the picker.
					PayProductsList products = new PayProductsList(1);
					products.addPayProduct(card);
					return products;
				} else {
					return super.getProductsByIds(params);
				}
			}
		};
		accountsHelper.checkAccounts();
	}

	@Override
	public void setTitle() {
		setTitle(R.string.cash_withdrawal);
	}

	@Override
	protected void createForm() throws NoPayAccountsException, NoValidFormException {
		List<SelectItem> fromAccounts;
		if (card != null) {
			fromAccounts = Collections.singletonList(SelectItem.fromOnlyId(card.getProductId()));
		} else {
			fromAccounts = AccountsListsHelper.getCashWithdrawalCards(accountsHelper.getAccounts());
		}
		// A null or empty source list aborts form creation with the no-cards message.
		if (fromAccounts == null || fromAccounts.isEmpty()) {
			throw new NoValidFormException(getString(R.string.cash_withdrawal_no_cards));
		} else {
			NestedScrollView scroll = viewsState.getContent().findViewById(R.id.scroll);
			// Scrolls back to the top before the controls are added.
			scroll.smoothScrollTo(0, 0);
			from = formLayout.addAccountsControl(Field.newCombobox(R.string.payment_from,
					fromAccounts, true, null).setReadOnly(card != null), this);
			from.setBigTitle();

			amount = formLayout.addTextbox(Field.newTextbox(R.string.payment_sum, R.string.empty).setRequired().setSum());
			amount.getEditText().setOnEditorActionListener(this);
			amount.setErrorHint(getString(R.string.amount_must_be_multiple_of_100));
			// Accepts only non-zero multiples of 100. For example, 250 gives 250 % 100 = 50 and
			// shows an error, 300 passes, and 0 fails through the explicit zero check because 0 %
			// 100 is 0. A null parsed value adds no error here.
			amount.addValidator(new Validator(Validator.ValidatorType.SPECIFIC, null, null) {
				@Override
				protected String specificValidate(String string) {
					String result = null;
					Double d = amount.getDoubleValue();
					if (d != null && (d == 0 || ((d % 100) != 0))) {
						result = getString(R.string.amount_must_be_multiple_of_100);
					}
					return result;
				}
			});

		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Moves focus off the amount and hides the keyboard. Returning false leaves the editor
		// action unconsumed.
		formLayout.requestFocus();
		UiUtils.hideKeyboard(getLifecycleActivity());
		return false;
	}

	@Override
	protected void onFormCreated() {
		NestedScrollView scrollView = viewsState.getContent().findViewById(R.id.scroll);
		// A form that is still null passes a null info block.
		UiUtils.setInfoBlockForNestedScrollView(form != null ? form.getInfoBlock() : null, scrollView);
	}

	@Override
	public void onBtnClick() {
		if (!validate()) {
			return;
		}
		formLayout.requestFocus();

		// Clearing hostControl marks the coming permission request as the camera one. action,
		// getPermission and getDeniedText all branch on it.
		hostControl = null;
		PermissionUtils.safeCalledAction(this);
	}

	@Override
	public void action() {
		// Without a host control the camera permission was requested for scanning the QR code
		if (hostControl != null) {
			super.action();
		} else {
			// Opens the scanner with this fragment as the decode callback, which leads to
			// onDecoded.
			innerClick(QrScannerFragment.newInstance(this, false));
		}
	}

	@Override
	public String getPermission() {
		return hostControl != null ? super.getPermission() : Manifest.permission.CAMERA;
	}

	@Override
	public int getDeniedText() {
		return hostControl != null ? super.getDeniedText() : R.string.perm_qr;
	}

	@Override
	public void onDecoded(String content) {
		qrCode = content;
		sendActionRequest();
	}

	@Override
	protected Request createRequest() {
		// Built from three sources: the scanned code, the selected source account and the raw
		// amount text.
		return new CashWithdrawalByQrCodeRequest(qrCode, from.getValue(), amount.getValue());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_question, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.notifications_help) {
			showDialog(IntroDialog.newCashWithdrawalScreens(null));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getConfirmMessage() {
		return getString(R.string.cash_withdrawal_success);
	}

	@Override
	public void accountsLoaded(int accountsLoadedResult) {
		// Ignores the result code and lets checkForm decide whether the form can now be built.
		checkForm();
	}

	@Override
	public AccountsRequestHelper getAccountsRequestHelper() {
		return accountsHelper;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("json/cashWithdrawalByQrCodeForm", form);
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView("screen_cash_withdrawal", null);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_pay_form;
	}

	@Override
	protected PaymentToolbarParams getToolbarParams() {
		return new PaymentToolbarParams(getResources().getString(R.string.cash_withdrawal),
				null,
				R.drawable.ic_categories_withdraw_cash,
				R.color.service_background, R.color.accent_color, false, null);
	}

	/**
	 * Stores the received form on the host fragment under the same key as saved state, then
	 * re-runs checkForm.
	 */
	protected static class FormRequestListener extends InsteadOfContentRequestListener<CashWithdrawalByQrCodeFragment> {
		FormRequestListener(CashWithdrawalByQrCodeFragment hostFragment) {
			super(hostFragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			fragment.form = bundle.getParcelable("json/cashWithdrawalByQrCodeForm");
			fragment.checkForm();
		}
	}

	/**
	 * The onboarding fragment is built on every call but opened only when the flag is unset. The
	 * flag is written before opening it, so the onboarding shows once.
	 */
	private void showOnBoarding() {
		OnBoardingFragment onBoardingFragment = OnBoardingFragment.newInstance(
				R.drawable.ic_bankomat,
				R.string.cash_withdraw_title,
				new ArrayList<>(Arrays.asList(R.string.cash_withdraw_description_1,
						R.string.cash_withdraw_description_2, R.string.cash_withdraw_description_3)),
				R.string.cash_withdraw_button_text,
				this::onBackPressed, false
		);
		SharedPreferences preferences =
				FakturaApp.getPrefs();

		if (!preferences.getBoolean(
				"cash_with_draw_on_boarding_already_show_key",
				false)) {
			preferences.edit()
					.putBoolean("cash_with_draw_on_boarding_already_show_key",
							true)
					.apply();
			innerClick(onBoardingFragment);
		}
	}
}
