/*
 * Builds the detail screen for one deposit, taken from the fragment arguments, and fills it with
 * the balance and interest data of one of its contract accounts, chosen by index. That index comes
 * from the arguments when the view is created and from the currency adapter afterwards, and
 * updateContent rebuilds the header, the action list and the view pager for it. Each action and
 * settings item carries an integer code, and clickAction dispatches on that code. onCreateView
 * assigns deposit, and nearly every other method dereferences it, so it must run first.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel;
import ru.taltavia.faktura.multibank.ui.adapter.ActionListener;
import ru.taltavia.faktura.multibank.ui.adapter.CurrenciesAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DepositCloseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DepositMultiPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocTypesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class DepositDetailFragment extends ProductDetailFragment
		implements CurrenciesAdapter.ClickListener, ActionListener {

	/**
	 * Assigned only for an open deposit and left null for a closed one, which is why updateContent
	 * null-checks both fields.
	 */
	private TextView nextInterestPayDate;
	private SumTextView interestAmount;
	private View rootView;
	/**
	 * Arguments key holding the index into deposit.getContractAccounts(). clickAction rewrites it
	 * with the current selection before opening the details or terms screen.
	 */
	public static final String CURRENCY_POSITION_IN_DEPOSIT = "currency_position_in_deposit";
	private Deposit deposit;

	/**
	 * The target fragment with request code 42 is what clickAction later checks for
	 * FinancesFragment, to rename the product or change its visibility.
	 */
	public static DepositDetailFragment newInstance(Deposit deposit, int currencyPosition, Fragment targetFragment) {
		DepositDetailFragment depositFragment = new DepositDetailFragment();
		Bundle args = getProductArguments(deposit);
		args.putInt(CURRENCY_POSITION_IN_DEPOSIT, currencyPosition);
		depositFragment.setArguments(args);
		depositFragment.setTargetFragment(targetFragment, 42);
		return depositFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before anything else here, because the title, status and content steps below all
		// use deposit.
		deposit = getDeposit(getArguments());
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		title.setText(deposit.getProductName());
		if (deposit.isClose()) {
			ImageView img = rootView.findViewById(R.id.status_card_image);
			TextView text = rootView.findViewById(R.id.status_card_text);
			img.setImageResource(R.drawable.ic_card_closed);
			text.setText(R.string.closed_deposit);
			img.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
		} else {
			interestAmount = rootView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.additional_amount);
			nextInterestPayDate = rootView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.additional_hint);
		}
		if (deposit.isMultiCurrency()) {
			showMultiCurrencies(rootView, deposit.getCurrencyList(), this);
		}
		// Falls back to 0, the first contract account, when the arguments are null or lack the
		// key.
		int position = getArguments() != null ? getArguments().getInt(CURRENCY_POSITION_IN_DEPOSIT, 0) : 0;
		setInvisibleViews(rootView);
		// Builds the header, actions and pager for the chosen account. The settings are then built
		// with forceHiddeProduct false, so the hide/show-in-list item may appear.
		updateContent(position);
		createDepositSettings(false);
		return rootView;
	}

	/**
	 * Only the first contract account's isCanDoStatement is checked, whichever currency is
	 * selected. The shorter title array is used only for a closed deposit that has a non-null
	 * account list.
	 */
	private String[] getViewPagerTitles() {
		if (deposit.isClose() && deposit.getContractAccounts() != null
				&& !deposit.getContractAccounts().get(0).isCanDoStatement()) {
			//если выписку получить нельзя - скрываем её
			return getResources().getStringArray(R.array.deposit_detali_without_story);
		}
		return getResources().getStringArray(R.array.deposit_detali);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Overwrites the closed status text set in onCreateView, appending a space and the close
		// date, and swaps the icon for Card.Status.CLOSE's icon.
		if (deposit.isClose()) {
			TextView status = view.findViewById(R.id.status_card_text);
			status.setVisibility(View.VISIBLE);
			status.setText(getString(R.string.deposit_closed_colon) + " " + deposit.getCloseDate());
			ImageView img = view.findViewById(R.id.status_card_image);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(Card.Status.CLOSE.getIcon());
		}
	}

	/**
	 * args must be non-null; the value under "product_info_key" is cast to Deposit without a
	 * check.
	 */
	public static Deposit getDeposit(Bundle args) {
		return (Deposit) args.get("product_info_key");
	}

	/**
	 * The account's own flags decide the replenish (12), take-off (11) and exchange (22) entries,
	 * and the selected bank's settings decide the application entry (27). The info header is added
	 * only if at least one of these is present. For example, an account allowing only
	 * replenishment yields replenish, info header, account details (17), then terms (21) if
	 * deposit.getTerm() is non-null.
	 */
	private void createDepositActions(DepositContractAccount account) {
		ArrayList<SimpleImgAndTextRecourseModel> actionsList = new ArrayList<>();
		if (account.isDepositIn()) {
			actionsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_replenish_new,
					R.string.action_replenish,
					12));
		}
		if (account.isDepositOut()) {
			actionsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_transfer_or_pay,
					R.string.special_action_take_off,
					11));
		}
		if (account.isDepositConversion()) {
			actionsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_convert,
					R.string.deposit_actions_exchange_title,
					22));
		}
		BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
		if (bankSettings != null && bankSettings.isCanCreateFreeDocsDeposit()) {
			actionsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_product_rename,
					R.string.submit_application,
					27));
		}
		if (!actionsList.isEmpty()) {
			actionsList.add(new SimpleImgAndTextRecourseModel(R.string.info));
		}
		actionsList.add(new SimpleImgAndTextRecourseModel(
				R.drawable.ic_card_details,
				R.string.account_details,
				17));
		if (deposit.getTerm() != null) {
			actionsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_product_detail_terms,
					R.string.product_detail_terms,
					21));
		}
		productDetailViewModelGoogle.setActionsList(actionsList);
	}

	/**
	 * forceHiddeProduct is true only when called right after code 7. That leaves the
	 * hide/show-in-list item out after one toggle, until the list is rebuilt with false.
	 */
	private void createDepositSettings(boolean forceHiddeProduct) {
		ArrayList<SimpleImgAndTextRecourseModel> settingsList = new ArrayList<>();
		if (product.canRename()) {
			settingsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_product_rename,
					R.string.product_rename,
					19));
		}

		// Preference keyed by product id, defaulting to true when nothing is stored. True gives
		// the "hide balance" icon and text, so the item offers the opposite of the current state.
		boolean visibilityBalance = FakturaApp.getPrefs()
				.getBoolean(product.getProductId(), true);

		int visibilityIcon = visibilityBalance ? R.drawable.ic_closed_new : R.drawable.ic_opened_new;
		int visibilityText = visibilityBalance ? R.string.balance_hide : R.string.balance_show;

		// The balance toggle (28) appears only for an open deposit whose main sum view exists and
		// holds a non-null amount.
		if (!deposit.isClose()) {
			if (mainSum != null && mainSum.getAmount() != null) {
				settingsList.add(new SimpleImgAndTextRecourseModel(
						visibilityIcon,
						visibilityText,
						28));
			}
		}

		if (product.canChangeVisibility() && (getTargetFragment() instanceof FinancesFragment) && !forceHiddeProduct) {
			int resImage = product.isHidden() ? R.drawable.ic_show_product_programly : R.drawable.ic_hide_product_programly;
			int resText = product.isHidden() ? R.string.product_in_list_show : R.string.product_in_list_hide;
			settingsList.add(new SimpleImgAndTextRecourseModel(
					resImage,
					resText,
					7));
		}
		if (deposit.isCloseEnabled()) {
			settingsList.add(new SimpleImgAndTextRecourseModel(
					R.drawable.ic_close_deposit,
					R.string.close_the_deposit,
					18));
		}

		productDetailViewModelGoogle.setSettingsList(settingsList);
	}

	/**
	 * The interest amount shows only when the account has a next interest amount and
	 * deposit.getNextDate returns a non-null string. The date hint hides whenever that string is
	 * null.
	 */
	private void updateContent(int position) {
		DepositContractAccount depositContractAccount = deposit.getContractAccounts().get(position);
		if (mainSum != null) {
			setMainSum(depositContractAccount.getCurrentAmount(), depositContractAccount.getCurrency());
			Double nextInterestAmount = depositContractAccount.getNextInterestAmount();
			String nextDate = deposit.getNextDate(getContext(), nextInterestAmount);
			if (interestAmount != null && nextInterestAmount != null) {
				interestAmount.setSum(nextInterestAmount, depositContractAccount.getCurrency());
				interestAmount.setVisibility(nextDate != null ? View.VISIBLE : View.GONE);
			} else if (interestAmount != null) {
				interestAmount.setVisibility(View.GONE);
			}
			if (nextInterestPayDate != null) {
				nextInterestPayDate.setVisibility(nextDate == null ? View.GONE : View.VISIBLE);
				nextInterestPayDate.setText(nextDate);
			}
		}
		// The actions list is rebuilt per account because the replenish, take-off and exchange
		// flags differ between contract accounts.
		createDepositActions(depositContractAccount);
		if (rootView != null) {
			View frame = rootView.findViewById(R.id.frame);
			ViewPager pager = rootView.findViewById(R.id.viewPager);
			// The current tab index is saved before createViewPager and restored after it, so
			// switching currency keeps the user on the same tab.
			int currentPager = pager.getCurrentItem();
			createViewPager(frame, null, this, getViewPagerTitles(), depositContractAccount);
			pager.setCurrentItem(currentPager);
		}
	}

	@Override
	public void clickAction(int actionCode) {
		// Stays 0 when there is no currency list, so single-currency deposits always act on the
		// first contract account.
		int selectedAcc = 0;
		if (recyclerCurrencies != null) {
			selectedAcc = ((CurrenciesAdapter) recyclerCurrencies.getAdapter()).getSelectedPosition();
		}
		DepositContractAccount option = deposit.getContractAccounts().get(selectedAcc);
		switch (actionCode) {
			case 11:
				innerClick(TransferInnerFragment.newDepositTakeOffFragment(
						option.getAccount()));
				break;
			case 12:
				innerClick(TransferInnerFragment.newDepositReplenishFragment(option,
						option.getAccount()));
				break;
			case 7:
				// After the visibility change, the settings list is rebuilt with forceHiddeProduct
				// true, which drops this item.
				if (getTargetFragment() instanceof FinancesFragment) {
					((FinancesFragment) getTargetFragment()).changeProductVisibility(getProductForChangeVisibility());
					createDepositSettings(true);
				}
				break;
			case 19:
				if (getTargetFragment() instanceof FinancesFragment) {
					((FinancesFragment) getTargetFragment()).changeProductName(product, null);
				}
				break;
			case 17:
				AccountPropsFragment fragment = new AccountPropsFragment();
				// The selected index is written into this fragment's own arguments bundle before
				// navigating.
				getArguments().putInt(CURRENCY_POSITION_IN_DEPOSIT, selectedAcc);
				goToFragment(fragment);
				break;
			case 18:
				goToFragment(new DepositCloseFragment());
				break;
			case 22:
				innerClick(TransferInnerFragment.newDepositExchangeFragment(
						DepositContractAccount.getAccounts(deposit.getContractAccounts()),
						option.getAccount()));
				break;
			case 21:
				DepositMultiPropsFragment depositFragment = new DepositMultiPropsFragment();
				getArguments().putInt(CURRENCY_POSITION_IN_DEPOSIT, selectedAcc);
				goToFragment(depositFragment);
				break;
			case 28:
				// Code 28 reuses the base class's balance toggle by clicking imageHideProduct,
				// instead of changing the preference here.
				imageHideProduct.performClick();
				break;
			case 27:
				innerClick(FreeDocTypesFragment.newInstance(GetFreeDocTypesRequest.Type.DEPOSIT));
				break;
		}
	}

	@Override
	public void setTitle() {
		title.setText(deposit.getProductName());
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView("screen_deposit", null);
	}

	@Override
	public void onCurrencyClick() {
		// Reads the adapter's current selection and refreshes the header, actions and pager for
		// it. Nothing happens when the list has no adapter.
		CurrenciesAdapter adapter = (CurrenciesAdapter) recyclerCurrencies.getAdapter();
		if (adapter != null) {
			updateContent(adapter.getSelectedPosition());
		}
	}

	@Override
	public LinearLayout getHeader() {
		// No custom header is supplied for deposits.
		return null;
	}
}
