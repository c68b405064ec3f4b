/*
 * Builds and drives one screen for moving money between the user's own products: inner transfers,
 * currency exchange, deposit replenishment, withdrawal and conversion, card replenishment and
 * bonus transfer between cards. Static factories store a Section name and product ids in the
 * arguments. requestData reads the section and creates the courses control, and createForm builds
 * the source and target comboboxes and the sum control, wiring callbacks so account and currency
 * changes refresh courses, the info block and, when both accounts allow it, a partner online-rate
 * quote. A quote starts a countdown in time that decides whether the button asks for a new quote
 * or sends the transfer; createRequest and getVerifyListener branch on the same conditions. Server
 * error codes 5, 4, 1 and -101 open dialogs that share that countdown.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.custom.patched.json.Gson;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentNotVisibleRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.CardBonusRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetCoursesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetInfoBlockRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetOnlineRateRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.TransferRequest;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountSettings;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.BonusCardValidate;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.ContextType;
import ru.taltavia.faktura.multibank.model.ConversionRates;
import ru.taltavia.faktura.multibank.model.Courses;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.CurrencyRate;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.InfoBlock;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.OnlineRate;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.Callable;
import ru.taltavia.faktura.multibank.model.forms.CurrencyTransferTextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TransferAccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.TransferTextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.adapter.CoursesAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.dialog.WarningDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.courses_fragment.CoursesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.transfer_inner_fragment.ITransferInnerViewModel;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.ExchangeViewTreeObserver;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.UtilsKt;
import ru.taltavia.faktura.multibank.util.ViewResizeUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class TransferInnerFragment extends PaymentFragment
        implements Courses.CoursesView, ConfirmDialog.DeniedListener {
	/**
	 * Argument and saved-state keys. FROM_ID and TO_ID are also the request keys given to the two
	 * comboboxes, which is why onChangeEvent and isFieldReqKeyFromOrTo compare incoming reqKey
	 * values against them.
	 */
	private static final String TO_ID = "toid";
	private static final String FROM_ID = "fromid";
	private static final String SUM = "sum";
	/**
	 * Holds Section.name() as written by newInstance; getType turns it back into the enum with
	 * valueOf.
	 */
	private static final String TYPE_OF_OPERATION = "transfer_type_operation";
	/**
	 * Аккаунты, с которыми можно обменяться.
	 */
	private static final String EXCHANGE_ACCOUNTS = "deposit_exchange_accounts";
	/**
	 * Договор на пополнение
	 */
	private static final String CONTRACT_ACCOUNT_FOR_REPLENISH = "ca_for_replenish";
	/**
	 * Null until requestData copies the section out of the arguments; nearly every later branch
	 * reads it.
	 */
	@Nullable private Section transferType;
	private AccountsControl to;
	private TransferTextboxControl sum;
	/**
	 * Created in requestData and dereferenced without checks in createForm, createRequest and the
	 * timer task, so those must run after requestData.
	 */
	@Nullable private Courses courses;
	/**
	 * Saved-state key under which hintRates survives recreation; requestData reads it back and
	 * createForm shows the restored list at once.
	 */
	private static final String STORED_RATES_KEY = "rates_rates_key";
	/**
	 * Rate list from GetCoursesRequest shown in coursesList on the currency exchange screen.
	 */
	@Nullable private ArrayList<CurrencyRate> hintRates;
	private RecyclerView coursesList;
	private View coursesListShadowView;
	private SumTextView sumTextViewCredit;
	private TextView viewCreditTitle;
	private TextView rateComment;
	private SumTextView sumTextViewHintFrom;
	private SumTextView sumTextViewHintTo;
	/**
	 * Lower bound passed to the sum field validator, so amounts below 0.01 are rejected before any
	 * request is built.
	 */
	private static final double MIN_VALUE = 0.01;
	private static final String REPLENISH = "replanish";
	private static final String IS_WRITE_OFF = "is_write_off";
	private static final String IS_TO_READ_ONLY = "isToReadOnly";
	private static final String CONTEXT_TYPE = "contextType";
	/**
	 * Delay in milliseconds before a partner quote is requested after an account change, so quick
	 * successive selections cancel each other through infoblockHandler.
	 */
	private final Long DURATION = 600L;
	/**
	 * Bonus transfer limits filled by BonusRequestListener; while maxBonusAmount still holds the
	 * default 0, validate rejects every bonus amount.
	 */
	private double minBonusAmount;
	private double maxBonusAmount;
	/**
	 * Text from a failed bonus response, shown as a toast by updateBonus.
	 */
	private String message;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * Seconds left on the current partner quote; 0 means no usable quote. ShowTimerTask decrements
	 * it on the Timer thread while the UI thread reads it.
	 */
	private int time = 0;
	private Timer timer;
	private View onlineCoursesViaPartnerBlock;
	private TextView timerView;
	private WarningDialogFragment warningDialogFragment;
	/**
	 * Set by clickPositiveButton; while true, needUpdateCourse does not mark the quote as stale
	 * when a warning dialog closes.
	 */
	private boolean isConfirm = false;
	/**
	 * Last partner quote, stored by startTimer and read by createRequest, needUpdateCourse and
	 * onCancelButtonClicked.
	 */
	private OnlineRate onlineRate;
	/**
	 * Set by the swap button and cleared at the end of onChangeEvent, so the change caused by a
	 * swap does not trigger a partner quote from onChangeEvent.
	 */
	private boolean swaped = false;
	/**
	 * Amount at the last button press or quote; needOnlineRate compares it with the current field
	 * value.
	 */
	private Double lastSum = 0.;
	/**
	 * Info block that came with the form parameters, shown again for sections that do not request
	 * their own.
	 */
	private InfoBlock usualInfoBlock;
	private boolean alreadySentInfoBlockRequest = false;
	/**
	 * One handler for quote and info-block posts so removeCallbacksAndMessages(null) drops every
	 * pending one before a new one is scheduled.
	 */
	private Handler infoblockHandler = new Handler();
	/**
	 * Commission extracted from code 5 warnings and reported on the local result screen in
	 * onCancelButtonClicked.
	 */
	private String fakeCommission;
	/**
	 * Resolved through Koin; supplies the card LiveData observed in createForm and receives the
	 * refreshed bonus figures.
	 */
	private ITransferInnerViewModel transferInnerViewModel = KoinJavaComponent.get(ITransferInnerViewModel.class);
	/**
	 * Latest card from the view model; updateBonus dereferences it, so a bonus refresh needs the
	 * observer to have fired first.
	 */
	private Card card;
	private ViewResizeUtils viewResize;
	private ConfirmDialog confirmDialog;

	/**
	 * Создать фрагмент перевода на счет по договору для конкретного счета.
	 * @param probablyCA договор. Может не подходить счет подставляемому счету.
	 * @param toAccount для кого создается этот фрагмент (то есть куда перечислять)
	 */
	public static TransferInnerFragment newDepositReplenishFragment(DepositContractAccount probablyCA,
	                                                                Account toAccount){
		// Target id and contract go into the arguments; the contract minimum prefills the amount
		// only when both limit values exist and its currency equals the target account's. Example:
		// a 1000 minimum in roubles with a dollar account leaves the field empty.
		TransferInnerFragment fragment = newInstance(Section.DEPOSIT_REPLENISH);
		Bundle args = fragment.getArguments();
		args.putString(TO_ID, toAccount.getProductId());
		args.putParcelable(CONTRACT_ACCOUNT_FOR_REPLENISH, probablyCA);
		Double creditMinimum = probablyCA.getMinimumCreditAmount();
		Currency creditCurr = probablyCA.getCreditAmountsCurrency();
		if(creditMinimum != null && creditCurr != null && creditCurr.equals(toAccount.getCurrency()))
			args.putDouble(SUM, creditMinimum);
		return fragment;
	}

	/**
	 * Withdrawal fixes only the source deposit; the user picks the target.
	 */
	public static TransferInnerFragment newDepositTakeOffFragment(Account account){
		TransferInnerFragment fragment = newInstance(Section.DEPOSIT_TAKE_OFF);
		fragment.getArguments().putString(FROM_ID, account.getProductId());
		return fragment;
	}

	/**
	 * The exchangeable list is a fallback; getExchangeAccounts prefers the order form's contract
	 * accounts when present.
	 */
	public static TransferInnerFragment newDepositExchangeFragment(ArrayList<Account> exchangeableAccounts,
	                                                               Account firstAccount){
		TransferInnerFragment fragment = newInstance(Section.DEPOSIT_EXCHANGE);
		Bundle args = fragment.getArguments();
		args.putParcelableArrayList(EXCHANGE_ACCOUNTS, exchangeableAccounts);
		args.putString(FROM_ID, firstAccount.getProductId());
		return fragment;
	}

	/**
	 * Sets the context type that getContextType returns for the info-block request.
	 */
	public static TransferInnerFragment newCurrencyExchangeFragment(){
		TransferInnerFragment fragment = newInstance(Section.CURRENCY_EXCHANGE);
		fragment.getArguments().putString(CONTEXT_TYPE, ContextType.CURRENCY_EXCHANGE.name());
		return fragment;
	}

	public static TransferInnerFragment newCardReplenishFragment(Card card, Account account, Loan loan){
		TransferInnerFragment fragment = newInstance(Section.CARD_REPLENISH);
		Bundle args = fragment.getArguments();

		// Targets the card's product id when the account's setting at index 2 is in WITH_CARDS
		// mode, otherwise the account's own id.
		String toId = account.getSettings().getSetting(2).getMode() == AccountSettings.Mode.WITH_CARDS
				? card.getProductId() : account.getProductId();

		args.putString(TO_ID, toId);
		// Automatically add amount from nearest loan payment
		if(loan != null && loan.getNextPayment() != null){
			// Prefills the amount with the next loan payment when a loan with a scheduled payment
			// is given.
			args.putDouble(SUM, loan.getNextPayment().getAmount());
		}
		args.putString(CONTEXT_TYPE, ContextType.CARD_REPLENISH.name());

		return fragment;
	}

	public static TransferInnerFragment newCardReplenishFragment(Card card, Account account, Loan loan,
	                                                             Boolean isToReadOnly){
		// Reuses the three-argument factory and adds the flag that createForm turns into a
		// read-only target.
		TransferInnerFragment fragment = newCardReplenishFragment(card, account, loan);
		Bundle args = fragment.getArguments();
		args.putBoolean(IS_TO_READ_ONLY, isToReadOnly);
		fragment.setArguments(args);
		return fragment;
	}

	public static TransferInnerFragment newAccountReplenishFragment(ArrayList<PayProduct> accounts,
	                                                          boolean isWriteOff) {
		// Opens an inner transfer with a product list that createForm preselects as the source
		// when isWriteOff is true and as the target otherwise.
		TransferInnerFragment fragment = newInstance(Section.TRANSFER_TYPE);
		Bundle args = fragment.getArguments();
		args.putParcelableArrayList(REPLENISH, accounts);
		args.putBoolean(IS_WRITE_OFF, isWriteOff);
		fragment.setArguments(args);
		return fragment;
	}

	public static TransferInnerFragment newAccountReplenishCurrencyExchangeFragment(ArrayList<PayProduct> account,
	                                                                          boolean isWriteOff) {
		// Same as the inner-transfer variant but on the currency exchange section with its context
		// type.
		TransferInnerFragment fragment = newCurrencyExchangeFragment();
		Bundle args = fragment.getArguments();
		args.putParcelableArrayList(REPLENISH, account);
		args.putBoolean(IS_WRITE_OFF, isWriteOff);
		fragment.setArguments(args);
		return fragment;
	}

	public static TransferInnerFragment newCardTransferBonusFragment(Card fromCard){
		TransferInnerFragment fragment = newInstance(Section.CARD_BONUS_TRANSFER);
		// The source card id is also what createValidateBonusRequest reads from the arguments.
		fragment.getArguments().putString(FROM_ID, fromCard.getProductId());
		return fragment;
	}

	/**
	 * Maps an order type to a section. The reverse mapping in getOrderType sends card replenish,
	 * currency exchange and bonus transfer to TRANSFER_OWN_INSIDE_BANK, so those sections come
	 * back here as TRANSFER_TYPE.
	 */
	@Nullable
	public static Fragment newInstance(Order.Type orderType){
		switch(orderType){
			case DEPOSIT_REINFORCEMENT:
				return newInstance(Section.DEPOSIT_REPLENISH);
			case DEPOSIT_WITHDRAWAL:
				return newInstance(Section.DEPOSIT_TAKE_OFF);
			case DEPOSIT_CONVERSION:
				return newInstance(Section.DEPOSIT_EXCHANGE);
			case TRANSFER_OWN_INSIDE_BANK:
			default:
				return newInstance(Section.TRANSFER_TYPE);
		}
	}

	@Nullable
	@Override
	protected ContextType getContextType(){
		// Returns null when no context type was stored; an unknown name would make valueOf throw.
		Bundle args = getArguments();
		return args != null && args.getString(CONTEXT_TYPE) != null ? ContextType.valueOf(
				args.getString(CONTEXT_TYPE)) : null;
	}

	/**
	 * Callers in this class pass the fragment arguments; a missing or empty value yields
	 * TRANSFER_TYPE, while a name outside the enum makes valueOf throw.
	 */
	@NonNull
	public Section getType(@Nullable Bundle savedInstanceState){
		String string = savedInstanceState == null ? null : savedInstanceState.getString(TYPE_OF_OPERATION);
		boolean notExists = TextUtils.isEmpty(string);
		return notExists ? Section.TRANSFER_TYPE
				: Section.valueOf(string);
	}

	@Nullable
	public String getFromId(@Nullable Bundle savedInstanceState){
		String fromId = orderForm == null ? null : orderForm.getFrom();
		return fromId == null && savedInstanceState != null ? savedInstanceState.getString(FROM_ID) : fromId;
	}

	@Nullable
	public String getToId(@Nullable Bundle savedInstanceState){
		String toId = orderForm == null ? null : orderForm.getTo();
		return toId == null && savedInstanceState != null ? savedInstanceState.getString(TO_ID) : toId;
	}

	@Nullable
	private String getSum(@Nullable Bundle savedInstanceState){
		Double sumo = orderForm == null ? null : orderForm.getSum();
		if(sumo == null && savedInstanceState != null && savedInstanceState.containsKey(SUM))
			sumo = savedInstanceState.getDouble(SUM);
		return sumo == null ? null : String.valueOf(sumo);
	}

	/** Получает аргумент {@link #CONTRACT_ACCOUNT_FOR_REPLENISH}, передаваемый при создании фрагмента. */
	@Nullable
	public DepositContractAccount getDepositContractAccountForReplenish(){
		final Bundle args = getArguments();

		// Only replenishment carries a contract, so other sections return null even if the
		// argument exists.
		if(transferType != Section.DEPOSIT_REPLENISH)
			return null;

		if(args != null && args.containsKey(CONTRACT_ACCOUNT_FOR_REPLENISH))
			return args.getParcelable(CONTRACT_ACCOUNT_FOR_REPLENISH);

		// Without the argument, searches the order form's contract accounts for the one whose
		// account product id equals the target id; null when none matches.
		if(orderForm != null && orderForm.getDepositContractAccounts() != null){
			String toId = getToId(args);
			if(toId != null)
				for(DepositContractAccount dca : orderForm.getDepositContractAccounts())
					if(toId.equals(dca.getAccount().getProductId()))
						return dca;
		}


		return null;
	}

	/** Получает аргумент {@link #EXCHANGE_ACCOUNTS}, передаваемый при создании фрагмента. */
	@NonNull
	public ArrayList<Account> getExchangeAccounts(){
		// Never returns null: order form contracts first, then the factory list, then an empty
		// list.
		Bundle args = getArguments();
		ArrayList<Account> accounts = orderForm == null || orderForm.getDepositContractAccounts() == null
				? null : DepositContractAccount.getAccounts(orderForm.getDepositContractAccounts());
		if(accounts == null && args != null)
			accounts = args.getParcelableArrayList(EXCHANGE_ACCOUNTS);

		return accounts != null ? accounts : new ArrayList<>();
	}

	@Override
	protected void requestData(@Nullable Bundle savedInstanceState){
		// transferType and courses are set here, before delegating to super.requestData, because
		// createForm and the callbacks it installs read both.
		transferType = getType(getArguments());

		if(savedInstanceState != null)
			hintRates = savedInstanceState.getParcelableArrayList(STORED_RATES_KEY);

		courses = Courses.create(savedInstanceState, this, viewsState.getContent());
		// When the courses control reports a failure, the partner block is hidden and the
		// countdown stopped so no stale quote remains usable.
		courses.setCrunchCallback(() -> {
			if (onlineCoursesViaPartnerBlock != null)
				onlineCoursesViaPartnerBlock.setVisibility(View.GONE);
			if (timer != null)
				timer.cancel();
			time = 0;
		});

		super.requestData(savedInstanceState);
	}

	private void createValidateBonusRequest(){
		// The response arrives in BonusRequestListener, which stores the limits or starts a
		// balance refresh.
		sendRequest(CardBonusRequest.getValidator(getArguments().getString(FROM_ID))
				.addListener(new BonusRequestListener(this)));
	}

	/**
	 * Base factory: every other factory starts from this bundle and adds its own keys.
	 */
	protected static TransferInnerFragment newInstance(Section type){
		TransferInnerFragment fragment = new TransferInnerFragment();
		Bundle args = new Bundle();
		args.putString(TYPE_OF_OPERATION, type.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Order.Type getOrderType(){
		// Reads the section from the arguments rather than transferType, so it works before
		// requestData has run.
		switch(getType((getArguments()))){
			case DEPOSIT_REPLENISH:
				return Order.Type.DEPOSIT_REINFORCEMENT;
			case DEPOSIT_TAKE_OFF:
				return Order.Type.DEPOSIT_WITHDRAWAL;
			case DEPOSIT_EXCHANGE:
				return Order.Type.DEPOSIT_CONVERSION;
			case CARD_BONUS_TRANSFER:
			case CURRENCY_EXCHANGE:
			case CARD_REPLENISH:
			case TRANSFER_TYPE:
			default:
				return Order.Type.TRANSFER_OWN_INSIDE_BANK;
		}
	}

	private boolean isCurrencyExchangeType(boolean allTypes){
		// True only when the selected bank allows exchange and the section is CURRENCY_EXCHANGE,
		// or TRANSFER_TYPE when allTypes is set. Example: TRANSFER_TYPE with allTypes false gives
		// false.
		BankSettings settings = BanksHelper.getSelectedBankSettings();
		return settings != null && settings.isShowExchange() &&
				((allTypes && transferType == Section.TRANSFER_TYPE)
				|| transferType == Section.CURRENCY_EXCHANGE);
	}

	@Override
	protected void checkTemplateSettingsVisibility() {
		// Template settings are hidden for exchanges and bonus transfers; in change-only mode the
		// main button follows the same visibility.
		int visibility = (sum.isCurrencyExchange() || transferType == Section.CARD_BONUS_TRANSFER)
				? View.GONE
				: View.VISIBLE;
		if(templateSettingsControl != null)
			templateSettingsControl.setVisibility(visibility);
		if (isOnlyChangeParam()){
			viewsState.getBtn().setVisibility(visibility);
		}
	}

	@Override
	public void onClick(@NonNull View v){
		// Swap writes the chosen source product into the target combobox, or the target into the
		// source when no source is chosen; swaped makes the next onChangeEvent skip its partner
		// quote.
		if(v.getId() == R.id.swap) {
			swaped = true;
			if (onlineCoursesViaPartnerPermission())
				Analytics.logEvent("exchange_online_via_partner_swap");
			if (fromAccountField.getPayProduct() != null)
				to.setChosenProduct(fromAccountField.getPayProduct());
			else
				fromAccountField.setChosenProduct(to.getPayProduct());
		}
		else
			super.onClick(v);
	}

	@Override
	public boolean onCancelButtonClicked(int errorCode) {
		// Codes -300 and 17 end on a locally built result screen instead of an error dialog. It
		// reads onlineRate, so a quote must have arrived first.
		if (errorCode == -300 || errorCode == 17) {
			JSONObject details = new JSONObject();
			try {
				// Amount for a non write-off: the quoted target sum, or the field value when the
				// quote has 0. Example: sumTo 0 and a field of 250 report 250.
				double sum = onlineRate.getSumTo() != 0 ? onlineRate.getSumTo() : this.sum.getDoubleValue();
				details.put("amount", this.sum.isThisWriteOff() ? onlineRate.getCalculatedSum() : sum);
				// The currency object is serialised with Gson and parsed into a JSONObject so it
				// nests as an object in the details.
				String json = new Gson().toJson(this.sum.isThisWriteOff() ? onlineRate.getCalculatedCurrency() : onlineRate.getToCurrency());
				JSONObject currency = new JSONObject(json);
				details.put("currency", currency);
				if (!TextUtils.isEmpty(fakeCommission)){
					details.put("commission", Double.valueOf(fakeCommission));
					details.put("currencyCommission", currency);
				}
				details.put("message",  getString(R.string.unsuccess));
				details.put("type", sumTextViewHintFrom.getText() + " " + sumTextViewHintTo.getText());
				details.put("iconName",  "inProcessing");
				details.put("crossServiceStates", new ArrayList<>());
				details.put("canSendPrintedForm", false);
				details.put("canSaveTemplate", false);
			} catch (JSONException e) {
				FakturaApp.crashlytics.recordException(e);
				e.printStackTrace();
			}
			Analytics.logEvent("exchange_online_via_partner_confirmed_screen");
			CompletedOperation completedOperation = new CompletedOperation(details, false, false, null, null);
			Bundle bundle = new Bundle();
			bundle.putParcelable("op_inf", completedOperation);
			addToBackStack(ConfirmedPaymentFragment.newInstance(bundle, this, true), null);
			return true;
		}
		// Other codes keep the default cancel behaviour.
		return super.onCancelButtonClicked(errorCode);
	}

	@NonNull
	@Override
	protected AccountsRequestHelper getAccountsHelper(@Nullable Bundle savedInstanceState){
		// The helper gets the section so it can load accounts that fit it.
		return new TransferAccountsRequestHelper(this, savedInstanceState, getType(getArguments()));
	}

	@Override
	protected String getTitleName(){
		// Requires transferType, so it is valid only after requestData.
		return getString(transferType.title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Views used by startTimer, needUpdateCourse and the cancel screen; they must exist before
		// a quote response arrives.
		onlineCoursesViaPartnerBlock = root.findViewById(R.id.onlineCoursesViaPartnerBlock);
		timerView = root.findViewById(R.id.innerTransferFragmentTimer);
		sumTextViewCredit = root.findViewById(R.id.innerTransferTransferFragmentSumTo);
		viewCreditTitle = root.findViewById(R.id.innerTransferTransferFragmentSumToTitle);
		sumTextViewHintFrom = root.findViewById(R.id.innerTransferTransferFragmentRateHintFrom);
		sumTextViewHintTo = root.findViewById(R.id.innerTransferTransferFragmentRateHintTo);
		rateComment = root.findViewById(R.id.innerTransferTransferFragmentRateComment);
		// Resize helper bound to the lifecycle; its keyboard changes are reverted in onPause.
		viewResize = new ViewResizeUtils(getLifecycle());
		viewResize.addKeyboardLisner(getLifecycleActivity());

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		viewResize.revertViewPartametr(getLifecycleActivity());
	}

	public boolean onlineCoursesViaPartnerBlockVisible() {
		// Dereferences the block found in onCreateView, so it needs the view to be created.
		return onlineCoursesViaPartnerBlock.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void createForm() throws NoPayAccountsException {
		// Deposit accounts are merged into the helper's list before the comboboxes read it.
		accountsHelper.mergeAccountsWithDeposit();
		Bundle args = getArguments();
		// Source combobox type by section: bonus source cards, deposit replenish and deposit
		// exchange have their own types; every other section uses OWN_ACC_WRITE_OFF.
		AccountComboboxType fromComboType = transferType == Section.CARD_BONUS_TRANSFER ?
				AccountComboboxType.CARD_BONUS_TRANSFER_OFF :
				transferType == Section.DEPOSIT_REPLENISH ? AccountComboboxType.OWN_ACC_WRITE_OFF_DEPOSIT_REPLENISH :
						transferType == Section.DEPOSIT_EXCHANGE ? AccountComboboxType.OWN_ACC_WRITE_OFF_DEPOSIT_EXCHANGE
								: AccountComboboxType.OWN_ACC_WRITE_OFF;
		fromAccountField = formLayout.findViewById(R.id.account_from);
		fromAccountField.setFragment(this)
				.setField(Field.newCombobox(FROM_ID,
						R.string.payment_from,
						fromComboType,
						getFromId(args),
						order != null));
		fromAccountField.setVisibility(View.VISIBLE);

		// Only the bonus transfer uses a special target type.
		AccountComboboxType toComboType = (transferType == Section.CARD_BONUS_TRANSFER) ?
				AccountComboboxType.CARD_BONUS_TRANSFER_ON :
				AccountComboboxType.OWN_ACC_WRITE_ON;
		to = formLayout.findViewById(R.id.account_to);
		to.setFragment(this)
				.setField(Field.newCombobox(TO_ID,
						R.string.payment_to,
						toComboType,
						getToId(args),
						order != null));
		to.setVisibility(View.VISIBLE);

		fromAccountField.addRelatedViews(to);

		// Fails form creation when the target combobox cannot offer two different products, since
		// a transfer to oneself then has no valid pair.
		if(!to.hasAtLeastTwoDifferentProducts())
			throw new NoPayAccountsException(getString(R.string.no_transfer_accounts));

		// The swap button is made visible and wired only for inner transfers and currency
		// exchange.
		if(transferType == Section.TRANSFER_TYPE || transferType == Section.CURRENCY_EXCHANGE){
			View swap = formLayout.findViewById(R.id.swap);
			swap.setVisibility(View.VISIBLE);
			swap.setOnClickListener(this);
		}

		Field sumField = Field.newTextbox(R.string.payment_sum,
				getSum(args),
				true,
				true,
				true).addValidator(Validator.minValue(MIN_VALUE));
		// The control class depends on the section, see getTransferTextboxControl.
		sum = (TransferTextboxControl) formLayout.addControl(getTransferTextboxControl(), sumField);
		sum.setFragment(this);
		// Runs whenever either account changes. With both chosen it sets the sum currencies,
		// refreshes courses and schedules a partner quote after DURATION, and stops the countdown
		// when the pair loses partner permission; otherwise it disables the exchange currency
		// spinner.
		Callable withSumToAccountField = () -> {
			if (!fromAccountField.isEmptyProduct() && !to.isEmptyProduct()){
				sum.setCurrencyFromTo(fromAccountField.getBankId(), fromAccountField.getCurrency(), to.getCurrency(), false, transferType == Section.CARD_BONUS_TRANSFER);
				checkTemplateSettingsVisibility();
				// Обновляем контрол расчета курсов изначально и при каждом изменении счета.
				courses.accountChanged();
				sendViaPartnerRequestAndInfoBlock(onlineCoursesViaPartnerPermission(), true);
				if(!onlineCoursesViaPartnerPermission()) {
					if (timer != null)
						timer.cancel();
					time = 0;
				}
			} else
				if (sum instanceof CurrencyTransferTextboxControl)
					((CurrencyTransferTextboxControl) sum).enabledCurrensySpinner(false);
		};
		fromAccountField.setCallable(withSumToAccountField);
		to.setCallable(withSumToAccountField);
		// Called once here so the initial selection is processed without waiting for a change.
		withSumToAccountField.methodToPass(); // Сразу валюта проставится и обновится курс

		sum.setCallable(() -> {
			// Обновляем контрол расчета курсов при каждом изменении валюты в поле сумма.
			courses.updateHintCourse(true);
		});

		sum.setCallback(() -> {
			// Re-requests the partner quote without delay and logs the currency change only when
			// the pair is allowed.
			sendViaPartnerRequestAndInfoBlock(onlineCoursesViaPartnerPermission(), false);
			if (onlineCoursesViaPartnerPermission())
				Analytics.logEvent("exchange_online_via_partner_change_currency");
		});

		sum.callMethodToPass(); //Загрузка валюты по умолчанию и всяких других дополнительных фишек с настройкой SumTextboxControl

		// Two alternatives because && binds tighter than ||: a new deposit or card replenishment,
		// or a saved exchange order whose currency equals the target account currency. Either
		// selects the target currency in the sum control.
		if(orderForm == null && (transferType == Section.DEPOSIT_REPLENISH || transferType == Section.CARD_REPLENISH)
				|| orderForm != null && orderForm.getCurrency() != null
				&& sum.isCurrencyExchange() && orderForm.getCurrency().equals(to.getCurrency())){
			sum.selectCurrencyTo();
		}

		if(FakturaApp.isLiteMode()){
			courses.setTextColor(Color.WHITE);
		}

		// The static exchange hint is added for TRANSFER_TYPE and CURRENCY_EXCHANGE; the rate list
		// exists only on the exchange screen.
		if(isCurrencyExchangeType(true)){
			addStaticHintToTopInfoBlock(null);
			if (transferType == Section.CURRENCY_EXCHANGE) {
				coursesList = viewsState.getContent().findViewById(R.id.courses);
				coursesList.setLayoutManager(new LinearLayoutManager(getContext()));
				coursesListShadowView = viewsState.getContent().findViewById(R.id.courses_bottom_shadow);
			}

			// After recreation the restored rates are shown at once, without waiting for a new
			// request.
			if (transferType == Section.CURRENCY_EXCHANGE && hintRates != null && !hintRates.isEmpty()) {
				CoursesViewModel coursesViewModel = ViewModelProviders.of(getLifecycleActivity()).get(CoursesViewModel.class);
				coursesList.setAdapter(new CoursesAdapter(getContext(), hintRates, coursesViewModel.getFlagsMap()));
				coursesList.setVisibility(View.VISIBLE);
				coursesListShadowView.setVisibility(View.VISIBLE);
			}
		}

		// Listener removed again in onDestroyView.
		layoutListener = ExchangeViewTreeObserver.createLayoutListener(getLifecycleActivity(), sum);

		// For bonus transfers the limits are requested first and the source card is locked.
		if (transferType == Section.CARD_BONUS_TRANSFER) {
			createValidateBonusRequest();
			fromAccountField.setBonusCard(true);
			fromAccountField.setReadOnly(true);
			to.setBonusCard(true);
			to.setProductsWithoutRelated(true);
			fromAccountField.setCanClick(false);
		}
		// The observer stores the card for updateBonus and, for bonus transfers, selects it as the
		// source and sets the loyalty images.
		transferInnerViewModel.cardData().observe(getViewLifecycleOwner(), card -> {
			this.card = card;
			if (transferType == Section.CARD_BONUS_TRANSFER) {
				fromAccountField.setChosenProduct(card);
				fromAccountField.setBonusImage(card.getLoyaltyId());
				to.setBonusImage(card.getLoyaltyId());
				sum.setBonusImage(card.getLoyaltyId());
			}
		});

		boolean isWriteOff = false;
		ArrayList<PayProduct> accounts = null;
		if (getArguments() != null) {
			accounts = getArguments().getParcelableArrayList(REPLENISH);
			isWriteOff = getArguments().getBoolean(IS_WRITE_OFF, false);
		}
		// A factory list with the write-off flag preselects the source; without it, the target.
		if(accounts != null && !accounts.isEmpty() && isWriteOff) {
			fromAccountField.setChosenProductSIfExist(accounts);
		} else if (accounts != null && !accounts.isEmpty()){
			to.setChosenProductSIfExist(accounts);
		}

		// счёт зачисления не меняется
		if (getArguments() != null && getArguments().getBoolean(IS_TO_READ_ONLY, false)) {
			to.setReadOnly(true);
		}

		// Initial rates request; later ones come from onChangeEvent on account changes.
		if (transferType == Section.CURRENCY_EXCHANGE)
			sendCoursesRequest();
	}

	@Override
	protected void onFormCreated(){
		super.onFormCreated();
		// Remembered so sections without their own info-block request can restore it.
		usualInfoBlock = formParams != null ? formParams.getInfoBlock() : null;

	}

	@Override
	public void onChangeEvent(@NonNull String reqKey, boolean fromCallable){
		// Read before swaped is cleared below, so a change caused by the swap button does not
		// request a quote here.
		boolean sendViaPartner = !swaped && onlineCoursesViaPartnerPermission();
		// Account changes on the exchange screen refresh the rate list and its visibility; amount
		// changes do not.
		if(transferType == Section.CURRENCY_EXCHANGE && isFieldReqKeyFromOrTo(reqKey))
			sendCoursesRequest();
		if(transferType == Section.CURRENCY_EXCHANGE && coursesList != null) {
			if (isFieldReqKeyFromOrTo(reqKey)) {
				coursesList.setVisibility(getVisibleCourse() ? View.VISIBLE : View.GONE);
				coursesListShadowView.setVisibility(getVisibleCourse() ? View.VISIBLE : View.GONE);
			}
		}

		sendViaPartnerRequestAndInfoBlock(sendViaPartner, false);
		// "fromid" equals FROM_ID, so the open event is logged only for source account changes
		// outside a swap.
		if (!swaped && onlineCoursesViaPartnerPermission() && "fromid".equals(reqKey)) {
			Bundle bundle = new Bundle();
			bundle.putString("where", "currencyExchangeScreen");
			Analytics.logEvent("exchange_online_via_partner_open", bundle);
		}
		swaped = false;
		((Button)viewsState.getBtn()).setText(R.string.btn_transfer);
		super.onChangeEvent(reqKey, fromCallable);
	}

	private void sendViaPartnerRequestAndInfoBlock(boolean sendViaPartner, boolean byTimer) {
		// Cancels earlier pending posts, so only the latest request survives. Partner pairs get a
		// quote after DURATION or at once, exchange, card replenish and inner transfer sections
		// fetch an info block and hide the partner block, and others show the stored info block.
		infoblockHandler.removeCallbacksAndMessages(null);
		if (sendViaPartner) {
			infoblockHandler.postDelayed(() -> sendOnlineRateRequestViaPartner(), byTimer ? DURATION : 0);
		} else if (transferType == Section.CURRENCY_EXCHANGE || transferType == Section.CARD_REPLENISH || transferType == Section.TRANSFER_TYPE){
			infoblockHandler.post(() -> {
				getInfoBlockForOnlineCourseViaPartner();
				onlineCoursesViaPartnerBlock.setVisibility(View.GONE);
			});
		} else {
			onlineCoursesViaPartnerBlock.setVisibility(View.GONE);
			updateInfoBlock(usualInfoBlock);
		}
	}

	private void sendOnlineRateRequestViaPartner(){
		// The field amount is sent as the source sum only for a non write-off exchange; otherwise
		// it is the target sum. Example: an exchange with 100 entered and no write-off sends
		// sumFrom 100 and sumTo null.
		Double sumTo = null;
		Double sumFrom = null;
		if (sum.isCurrencyExchange()) {
			if (!sum.isThisWriteOff())
				sumFrom = sum.getDoubleValue();
			else
				sumTo = sum.getDoubleValue();
		} else
			sumTo = sum.getDoubleValue();

		// Needs both accounts; the quote also needs an amount, but the info block is requested
		// even when the field is empty.
		if (fromAccountField.getValue() != null && to.getValue() != null) {
			if (sum.getDoubleValue() != null) {
				// Any running countdown is stopped and time reset before asking for a new quote,
				// so the old one cannot be used meanwhile.
				if (timer != null)
					timer.cancel();
				onlineCoursesViaPartnerBlock.setVisibility(View.GONE);
				time = 0;
				Request request = new GetOnlineRateRequest(fromAccountField.getValue(),
						to.getValue(),
						sumTo,
						sumFrom,
						courses.getCurrentRate(),
						courses.getCurrentCalculatedSum(),
						getTemplateId(),
						getPfmCategoryCode(), true,
						getThreeDsMethodCompId(), getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(), isCode19isAlreadyTaken());
				request.addListener(new OnlineCoursesViaPartnerListener(this));
				sendRequest(request);
			}
			getInfoBlockForOnlineCourseViaPartner();
		}
	}

	private void sendCoursesRequest(){
		// Rates are fetched only when getVisibleCourse allows the list.
		boolean send = getVisibleCourse();

		if(send){
			Request request = new GetCoursesRequest(BanksHelper.getSelectedBankBic(), true, false);
			request.addListener(new RatesRequestListener(this));
			sendRequest(request);
		}
	}

	@Override
	protected boolean validate(){
		// Bonus limits are checked before the generic validation and only when an amount is
		// present. Example: min 10, max 500 and 600 entered shows the maximum error.
		if (transferType == Section.CARD_BONUS_TRANSFER && sum.getDoubleValue() != null) {
			if (maxBonusAmount == 0) {
				sum.showError(getString(R.string.server_error_code_1));
				return false;
			}
			if (sum.getDoubleValue() < minBonusAmount || sum.getDoubleValue() == 0) {
				String error = getResources().getString(R.string.transfer_bonus_cards_valid_min,
						minBonusAmount);
				sum.showError(error);
				return false;
			} else if (sum.getDoubleValue() > maxBonusAmount) {
				String error = getResources().getString(R.string.transfer_bonus_cards_valid_max,
						maxBonusAmount);
				sum.showError(error);
				return false;
			}
		}

		if(!super.validate())
			return false;

		// Rejects a transfer whose source and target have equal ids.
		if(fromAccountField.getPayProduct() != null && fromAccountField.getPayProduct().equalIds(to.getPayProduct())){
			showValidateError(R.string.transfer_equals_accounts);
			return false;
		}

		// For exchanges, blocks when the bank disallows exchange, the source has no debit
		// permission or the target has no credit permission, in that order.
		if(sum.isCurrencyExchange()){
			Account fromAccount = fromAccountField.getAccount();
			Account toAccount = to.getAccount();
			if(fromAccount != null && toAccount != null){
				if(BanksHelper.getSelectedBankSettings() != null &&
						!BanksHelper.getSelectedBankSettings().isShowExchange()){
					showValidateError(R.string.conversion_not_available);
					return false;
				} else if(!fromAccount.getPermissions().isDebitAvailable()){
					showValidateError(R.string.no_conversion_from_account);
					return false;
				} else if(!toAccount.getPermissions().isCreditAvailable()){
					showValidateError(R.string.no_conversion_to_account);
					return false;
				}
			}
		}

		// Contract limits apply only to deposit replenishment with a known contract. Example:
		// minimum 1000 in the same currency and 500 entered shows the minimum error.
		if(transferType == Section.DEPOSIT_REPLENISH){
			DepositContractAccount contractAccount = getDepositContractAccountForReplenish();
			if(contractAccount != null){
				// Лимиты договора проверяются, только если сумма указана в валюте пополнения договора.
				Currency creditCurr = contractAccount.getCreditAmountsCurrency();
				if(creditCurr == null || !creditCurr.getCode().equalsIgnoreCase(sum.getSelectedCurrencyCode()))
					return true;
				Double creditMinimum = contractAccount.getMinimumCreditAmount();
				Double creditMaximum = contractAccount.getMaximumCreditAmount();
				Double sum = this.sum.getDoubleValue();
				if(sum != null){
					if(creditMinimum != null && sum < creditMinimum) {
						showValidateError(String.format(getString(
								R.string.amount_of_enrollment_less_than_the_minimum_amount), NumberUtils.formatSum(creditMinimum) + " " + creditCurr.getDisplayName()));
						return false;
					}
					if(creditMaximum != null && sum > creditMaximum) {
						showValidateError(String.format(getString(
								R.string.amount_of_enrollment_exceeds_the_allowable_amount), NumberUtils.formatSum(creditMaximum) + " " + creditCurr.getDisplayName()));
						return false;
					}
				}
			}
		}

		return true;
	}

	@Override
	@Nullable
	public Courses getCourses(){
		return courses;
	}

	private Boolean getVisibleCourse() {
		// The rate list shows only on an exchange screen with different currencies, a source
		// without online rates and at least one side lacking partner rates.
		return isCurrencyExchangeType(false) &&
				isCurrencyDifferent() &&
				fromAccountField != null &&
				fromAccountField.getAccount() != null &&
				!fromAccountField.getAccount().getPermissions().isOnlineRateAvailable() &&
				isSomeAccountNotSupportOnlineRateViaPartner();
	}

	private boolean isSomeAccountNotSupportOnlineRateViaPartner() {
		return (fromAccountField != null &&
				fromAccountField.getAccount() != null &&
				!fromAccountField.getAccount().getPermissions().isOnlineRateViaPartnerAvailable()) ||
				(to != null &&
				to.getAccount() != null &&
				!to.getAccount().getPermissions().isOnlineRateViaPartnerAvailable());
	}

	private boolean isFieldReqKeyFromOrTo(String reqKey){
		// False for null keys and for a combobox not yet created.
		return reqKey != null && ((fromAccountField != null && reqKey.equals(FROM_ID))
				|| (to != null && reqKey.equals(TO_ID)));
	}

	private boolean isCurrencyDifferent(){
		// False when either account or the source currency is missing, so absent data never counts
		// as a currency difference.
		if (fromAccountField != null && fromAccountField.getAccount() != null && fromAccountField.getAccount().getCurrency() != null
				&& to != null && to.getAccount() != null){
			return !fromAccountField.getAccount().getCurrency().equals(to.getAccount().getCurrency());
		}
		return false;
	}

	@Override
	protected Request createRequest(){
		// Branch order: bonus request; an exchange whose rates were recalculated shows a dialog
		// and returns null; a partner pair sends a quote or the quoted transfer; a source with
		// online rates sends a quote; anything else sends a plain transfer.
		Double sumFrom = null;
		Double sumTo = null;
		if (transferType == Section.CARD_BONUS_TRANSFER) {
			return CardBonusRequest.getTransferRequest(sum.getValue(), to.getPayProduct().getProductId(),
					fromAccountField.getPayProduct().getProductId());
		} else if (sum.isCurrencyExchange()) {
			// Returning null tells callers such as send3Ds20request to send nothing.
			if (courses.recalculatedExchangeRates(sum)) {
				SimpleDialogFragment.createBuilder(getLifecycleActivity())
						.setMessage(R.string.sum_changed_on_conversion)
						.show();
				return null;
			} else {
				if (!sum.isThisWriteOff())
					sumFrom = sum.getDoubleValue();
				else
					sumTo = sum.getDoubleValue();
			}
		} else
			sumTo = sum.getDoubleValue();

		if (onlineCoursesViaPartnerPermission()) {
			// A fresh quote is requested while the countdown is 0 or the amount changed, see
			// needOnlineRate; otherwise the held quote is executed.
			if (needOnlineRate()) {
				return new GetOnlineRateRequest(fromAccountField.getValue(),
						to.getValue(),
						sumTo,
						sumFrom,
						courses.getCurrentRate(),
						courses.getCurrentCalculatedSum(),
						getTemplateId(),
						getPfmCategoryCode(), true, getThreeDsMethodCompId(),
						getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(), isCode19isAlreadyTaken());
			} else {

				double fromSum;
				double toSum;
				// With no expiry the field value is used on both sides. Example: expiry 30,
				// sumFrom 0, sumTo 95.5 and 100 entered give fromSum 100 and toSum 95.5.
				if (onlineRate.getExchangeRateExpireTime() == 0) {
					fromSum = sum.getDoubleValue();
					toSum = sum.getDoubleValue();
				} else {
					fromSum = onlineRate.getSumFrom() != 0 ? onlineRate.getSumFrom() : sum.getDoubleValue();
					toSum = onlineRate.getSumTo() != 0 ? onlineRate.getSumTo() : sum.getDoubleValue();
				}
				// Passes fromSum only for write-off and toSum only otherwise, with the quoted
				// calculated sum and whether the timer is still shown.
				return new TransferRequest(
						fromAccountField.getPayProduct().getProductId(),
						to.getPayProduct().getProductId(),
						sum.isThisWriteOff() ? fromSum : null,
						!sum.isThisWriteOff() ? toSum : null,
						null,
						onlineRate.getCalculatedSum(),
						timerView != null && timerView.getVisibility() != View.GONE,
						getTemplateId(),
						getPfmCategoryCode(), getThreeDsMethodCompId(), getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(), Boolean.valueOf(isCode19isAlreadyTaken()));
			}
		}
			// Sources with online rates but no partner pair get a quote request with the partner
			// flag false.
			if (needOnlineCourses())
				return new GetOnlineRateRequest(fromAccountField.getValue(),
						to.getValue(),
						sumTo,
						sumFrom,
						courses.getCurrentRate(),
						courses.getCurrentCalculatedSum(),
						getTemplateId(),
						getPfmCategoryCode(), false, getThreeDsMethodCompId(),
						getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(), isCode19isAlreadyTaken());

		return new TransferRequest(fromAccountField.getValue(),
				to.getValue(),
				sumTo,
				sumFrom,
				courses.getCurrentRate(),
				courses.getCurrentCalculatedSum(),
				getTemplateId(),
				getPfmCategoryCode(), getThreeDsMethodCompId(), getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(), Boolean.valueOf(isCode19isAlreadyTaken()));
	}

	@Override
	protected RequestListener getVerifyListener() {
		// Mirrors createRequest: the listener matches the request that will be sent; a partner
		// pair that executes a held quote falls through to the default listener.
		if (transferType == Section.CARD_BONUS_TRANSFER) {
			return new BonusRequestListener(this);
		} else if (onlineCoursesViaPartnerPermission()) {
			if (needOnlineRate())
				return new OnlineCoursesViaPartnerListener(this);
		} else {
			if (needOnlineCourses()) {
				return new OnlineRateRequestListener(this);
			}
		}

		return super.getVerifyListener();
	}

	/**
	 * A new quote is needed when the countdown has ended or the amount changed since the last
	 * button press or quote. It is needed only while the timer view is shown. `lastSum` may be
	 * null after a press with an empty field; `Objects.equals` handles that.
	 */
	private boolean needOnlineRate () {
		return (time == 0 || !Objects.equals(lastSum, sum.getDoubleValue())) && timerView != null && timerView.getVisibility() != View.GONE;
	}

	@Override
	public void onWarningDismiss() {
		// Clearing the reference stops the timer task from updating a closed dialog; the quote is
		// marked stale unless the user confirmed.
		warningDialogFragment = null;
		needUpdateCourse();
		isConfirm = false;
	}

	private void needUpdateCourse() {
		// Marks an expiring quote stale: error-coloured notice, greyed amounts, "update" button
		// text and time reset so needOnlineRate requests a new quote on the next press.
		if (onlineRate != null && onlineRate.getExchangeRateExpireTime() != 0 && !isConfirm) {
			timerView.setVisibility(View.VISIBLE);
			timerView.setText(R.string.detail_rate_comment);
			timerView.setTextColor(getResources().getColor(R.color.status_error_color));
			sumTextViewCredit.setTextColor(getResources().getColor(R.color.text_9397A1));
			viewCreditTitle.setTextColor(getResources().getColor(R.color.text_9397A1));
			sumTextViewHintFrom.setTextColor(getResources().getColor(R.color.text_9397A1));
			sumTextViewHintTo.setTextColor(getResources().getColor(R.color.text_9397A1));
			((Button) viewsState.getBtn()).setText(R.string.btn_transfer_update);
			time = 0;
			if (timer != null)
				timer.cancel();
		}
	}

	@Override
	public void onDeniedClicked() {
		// Denying the confirmation drops the dialog reference and marks the quote stale as well.
		confirmDialog = null;
		needUpdateCourse();
	}

	@Nullable
	@Override
	public TransferTextboxControl getSumView(){
		return sum;
	}

	@Override
	public boolean showCustomErrorDialog(CustomRequestException ex, Request request, int responseCode){
		int code = ex.getErrorCode();

		// Custom handling for codes 5, 4, 1 and -101; code 5 and 1 get it only for partner pairs,
		// other cases use the default dialog.
		switch(code){
			case 5:
				if (onlineCoursesViaPartnerPermission()) {
					// Warnings come from the error details; the dialog gets the remaining seconds
					// and whether a new quote is needed.
					ArrayList warnings = ex.getDetails().getParcelableArrayList("warnings");
					if (warnings != null && !warnings.isEmpty()) {
						fakeCommission = UtilsKt.findFakeCommission(warnings);
						warningDialogFragment = (WarningDialogFragment) WarningDialogFragment.newInstance(warnings, request,
								this, true, time, needOnlineRate());
						showDialog(warningDialogFragment);
					} else {
						SimpleDialogFragment.createBuilder(this)
								.setMessage(R.string.server_error_no_code)
								.show();
					}
					Bundle bundle = new Bundle();
					bundle.putString("where", "warningDialog");
					Analytics.logEvent("exchange_online_via_partner_open", bundle);
				} else
					return super.showCustomErrorDialog(ex, request, responseCode);
				return true;
			// The server's rates, or an empty set when none came, replace the courses stored for
			// the current currency pair.
			case 4:   // Курсы изменились: сохраняем присланные курсы
				SimpleDialogFragment.createBuilder(getLifecycleActivity())
						.setMessage(R.string.courses_changed)
						.show();
				Bundle bundle = ex.getDetails();
				ConversionRates rates = bundle.getParcelable("saved_bundle_data");
				if(rates == null)
					rates = new ConversionRates();
				courses.put(sum.getPair(), rates);

				return true;
			case 1:
				if (onlineCoursesViaPartnerPermission()) {
					String message = ex.getMessage();
					ConfirmDialog.Builder builder = ConfirmDialog.createBuilder(this)
							.setTargetFragment(this, 1);
					// The exception message is used only when SSL validation is off; otherwise the
					// request's own confirm text, if any.
					if (!TextUtils.isEmpty(message) && !Request.isSslValidationEnabled())
						builder.setMessage(message);
					else if (request.getConfirmDialogMessage() != null)
						builder.setMessage(request.getConfirmDialogMessage());
					builder.setOtpMessage(request.getBundle() == null ? null : (OtpMessage) request.getBundle().getParcelable("otp_key"));
					confirmDialog = builder.show();
					confirmDialog.setVerifiedRequest(request);
					// The dialog starts from the current seconds; ShowTimerTask keeps it in step
					// through changeTime.
					confirmDialog.setTime(time);
					bundle = new Bundle();
					bundle.putString("where", "confirmDialog");
					Analytics.logEvent("exchange_online_via_partner_open", bundle);
				} else
					return super.showCustomErrorDialog(ex, request, responseCode);

				return true;
			case -101:
				// An expired-rate error marks the quote stale before the default dialog is shown.
				if (onlineCoursesViaPartnerPermission())
					needUpdateCourse();
				return super.showCustomErrorDialog(ex, request, responseCode);
			default:
				return super.showCustomErrorDialog(ex, request, responseCode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Both are read back in requestData.
		outState.putParcelableArrayList(STORED_RATES_KEY, hintRates);
		courses.saveState(outState);
	}

	@Override
	public String getAnalyticsScreenName() {
		return getType(getArguments()).analyticsScreenName;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

		ExchangeViewTreeObserver.removeLayoutObserver(getLifecycleActivity(), layoutListener);
		// Stopping the timer prevents further ticks touching views after they are destroyed.
		stopTimer();
	}

	@Override
	public void clickPositiveButton() {
		// Remembered so the following warning dismissal keeps the quote valid.
		isConfirm = true;
	}

	private boolean needOnlineCourses() {
		// True when an exchange's source account offers online rates, whatever the target allows.
		return sum.isCurrencyExchange() &&
				fromAccountField != null &&
				fromAccountField.getAccount() != null &&
				fromAccountField.getAccount().getPermissions().isOnlineRateAvailable();
	}

	private boolean onlineCoursesViaPartnerPermission() {
		// Partner quotes need an exchange with both accounts allowing them and different currency
		// codes.
		return sum.isCurrencyExchange() &&
				fromAccountField != null &&
				fromAccountField.getAccount() != null &&
				fromAccountField.getAccount().getPermissions().isOnlineRateViaPartnerAvailable() &&
				to != null &&
				to.getAccount() != null &&
				to.getAccount().getPermissions().isOnlineRateViaPartnerAvailable() &&
				!fromAccountField.getAccount().getCurrency().getCode().equals(to.getAccount().getCurrency().getCode());
	}

	@StringRes
	@Override
	public int getCoursesText(){
		// Defaults to the empty string; partner pairs keep it, and other exchanges get the
		// need-online text or 0 depending on needOnlineCourses.
		int text = R.string.empty;

		if(sum.isCurrencyExchange() && fromAccountField.getAccount() != null && to.getAccount() != null
				&& transferType != Section.CARD_BONUS_TRANSFER){
			if(BanksHelper.getSelectedBankSettings() != null &&
					!BanksHelper.getSelectedBankSettings().isShowExchange())
				text = R.string.conversion_not_available;
			else if (!onlineCoursesViaPartnerPermission())
				text = needOnlineCourses() ? R.string.currency_exchange_need_online : 0;
		}

		return text;
	}

	@Override
	public void onBtnClick() {
		super.onBtnClick();
		// The amount at the press becomes the baseline needOnlineRate compares against.
		lastSum = sum.getDoubleValue();

		if (onlineCoursesViaPartnerPermission() && lastSum != null && sum.validate() && timerView != null && timerView.getVisibility() != View.GONE)
			Analytics.logEvent("exchange_online_via_partner_click_button");
		((Button)viewsState.getBtn()).setText(R.string.btn_transfer);
	}

	public void stopTimer() {
		// Resets time so needOnlineRate reports a quote is needed, and hides the countdown.
		time = 0;
		if (timer != null)
			timer.cancel();
		if (timerView != null)
			timerView.setVisibility(View.GONE);
	}

	private void startTimer(OnlineRate onlineRate) {
		// Replaces any running countdown, stores the quote and starts time at its expiry in
		// seconds.
		if (timer != null)
			timer.cancel();
		viewsState.setBtnText(R.string.btn_transfer);
		this.onlineRate = onlineRate;
		time = onlineRate.getExchangeRateExpireTime();
		onlineCoursesViaPartnerBlock.setVisibility(View.VISIBLE);
		Context context = getContext();
		// Details are shown only with a context and both rate values non-zero; otherwise the
		// empty-course comment replaces them.
		if (context != null && onlineRate.getFromValue() != 0 && onlineRate.getToValue() != 0) {
			sumTextViewCredit.setVisibility(View.VISIBLE);
			viewCreditTitle.setVisibility(View.VISIBLE);
			sumTextViewHintFrom.setVisibility(View.VISIBLE);
			sumTextViewHintTo.setVisibility(View.VISIBLE);
			timerView.setTextColor(getResources().getColor(R.color.text_9397A1));
			sumTextViewCredit.setTextColor(getResources().getColor(R.color.text_3D4047));
			viewCreditTitle.setTextColor(getResources().getColor(R.color.text_3D4047));
			if (sum.isThisWriteOff())
				viewCreditTitle.setText(R.string.currency_exchange_in);
			else
				viewCreditTitle.setText(R.string.currency_exchange_out);
			sumTextViewHintFrom.setTextColor(getResources().getColor(R.color.text_3D4047));
			sumTextViewHintTo.setTextColor(getResources().getColor(R.color.text_3D4047));
			sumTextViewHintFrom.setSum(context.getString(R.string.currency_exchange_online_course),
					onlineRate.getFromValue(),
					onlineRate.getFromCurrency());
			sumTextViewHintTo.setSum(context.getString(R.string.currency_exchange_online_course_for),
					onlineRate.getToValue(),
					onlineRate.getToCurrency());
			rateComment.setText(onlineRate.getRateComment());
			// Zero quote sums fall back to the field value. The field is then set to the target
			// sum for a non write-off and to the source sum for write-off.
			double sumFrom = onlineRate.getSumFrom() != 0 ? onlineRate.getSumFrom() : sum.getDoubleValue();
			double sumTo = onlineRate.getSumTo() != 0 ? onlineRate.getSumTo() : sum.getDoubleValue();
			sum.setDefValue(String.valueOf(!sum.isThisWriteOff() ? sumTo :sumFrom));
			sumTextViewCredit.setSum(onlineRate.getCalculatedSum(), onlineRate.getCalculatedCurrency());
		} else {
			rateComment.setText(R.string.currency_exchange_empty_course);
			sumTextViewCredit.setVisibility(View.GONE);
			viewCreditTitle.setVisibility(View.GONE);
			sumTextViewHintFrom.setVisibility(View.GONE);
			sumTextViewHintTo.setVisibility(View.GONE);
		}

		// Ticks start after one second and repeat each second; an expiry of 0 leaves the countdown
		// hidden.
		if (time > 0){
			setTimerText(time, false);
			ShowTimerTask timerTask = new ShowTimerTask();
			if (timerView != null)
				timerView.setVisibility(View.VISIBLE);
			timer = new Timer();
			timer.schedule(timerTask, 1000, 1000);
		} else {
			if (timerView != null)
				timerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the Timer thread: time is decremented there, and every view change is posted to the
	 * UI thread. Example: an expiry of 3 shows 2 and 1, then at 0 logs expiry and, with no dialog
	 * open, requests a new quote.
	 */
	class ShowTimerTask extends TimerTask {
		@Override
		public void run() {
			time--;
			if (time > 0){
				if (getLifecycleActivity() != null)
					getLifecycleActivity().runOnUiThread(()->{
						setTimerText(time, true);
						if (warningDialogFragment != null)
							warningDialogFragment.changeTime(time);
						if (confirmDialog != null)
							confirmDialog.changeTime(time);
					});
			} else if (getLifecycleActivity() != null) {
				getLifecycleActivity().runOnUiThread(() -> {
					Bundle bundle = new Bundle();
					bundle.putString("where", "currencyExchangeScreen");
					Analytics.logEvent("exchange_online_via_partner_rate_expired", bundle);
					if (timer != null)
						timer.cancel();
					timerView.setText("");

					if (warningDialogFragment != null)
						warningDialogFragment.changeTime(time);
					if (confirmDialog != null)
						confirmDialog.changeTime(time);
					Double sumFrom = null;
					Double sumTo = null;
					if (sum.isCurrencyExchange()) {
						if (!sum.isThisWriteOff())
							sumFrom = sum.getDoubleValue();
						else
							sumTo = sum.getDoubleValue();
					} else
						sumTo = sum.getDoubleValue();

					// With a warning or confirm dialog open no new quote is requested; the dialogs
					// only learn the time ran out.
					if (warningDialogFragment == null && confirmDialog == null) {
						Request request = new GetOnlineRateRequest(fromAccountField.getValue(),
								to.getValue(),
								sumTo,
								sumFrom,
								courses.getCurrentRate(),
								courses.getCurrentCalculatedSum(),
								getTemplateId(),
								getPfmCategoryCode(), true, getThreeDsMethodCompId(),
								getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(), isCode19isAlreadyTaken());
						request.addListener(new OnlineCoursesViaPartnerListener(TransferInnerFragment.this));
						sendRequest(request);
					}
				});
			}
		}
	}

	private void setTimerText(int time, boolean isTask){
		// Without a context only an analytics event is logged, so a tick after detach does not
		// call getString.
		if(getContext() != null) {
			String text = getString(R.string.detail_timer, time);
			timerView.setText(text);
		}else
			Analytics.logEventWithInfo("unexpected_problem",
					"context null when setTimerText in onlineCoursesViaPartner. isTask="+isTask);
	}

	protected static class OnlineRateRequestListener extends OverContentRequestListener<TransferInnerFragment>{

		OnlineRateRequestListener(TransferInnerFragment fragment) {
			super(fragment);
			// The keyboard is hidden when the listener is created, before the request is sent.
			UiUtils.hideKeyboard(fragment.getLifecycleActivity());
		}

		@Override
		public void setBundle(@NonNull Bundle bundle){
			OnlineRate onlineRate = bundle.getParcelable("saved_bundle_data");
			// Opens the exchange confirmation with the current products, amount, write-off flag
			// and returned quote.
			fragment.innerClick(ConfirmExchangeTransferFragment
					.newInstance(fragment.fromAccountField.getPayProduct(),
							fragment.to.getPayProduct(),
							fragment.sum.getDoubleValue(),
							fragment.sum.isThisWriteOff(),
							onlineRate,
							fragment.getTemplateId(),
							fragment.getPfmCategoryCode()));
		}
	}

	protected static class RatesRequestListener extends InsteadOfContentRequestListener<TransferInnerFragment>{

		RatesRequestListener(@NonNull TransferInnerFragment fragment){
			// Passes null as the second constructor argument.
			super(fragment, null);
		}

		@Override
		public void setBundle(@NonNull Bundle bundle){
			fragment.hintRates = bundle.getParcelableArrayList("com.ftc.faktura.extra.CurrencyRateResponse");
			getViewState().progressHide();
			if (fragment.hintRates != null && !fragment.hintRates.isEmpty()) {
				CoursesViewModel coursesViewModel = ViewModelProviders.of(fragment.getLifecycleActivity()).get(CoursesViewModel.class);
				CoursesAdapter adapter = new CoursesAdapter(getContext(), fragment.hintRates, coursesViewModel.getFlagsMap());
				fragment.coursesList.setAdapter(adapter);
				// The list becomes visible only with more than one rate.
				if (adapter.getItemCount() > 1) {
					fragment.coursesList.setVisibility(View.VISIBLE);
					fragment.coursesListShadowView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private static class OnlineCoursesViaPartnerListener extends OverContentRequestListener<TransferInnerFragment>{

		OnlineCoursesViaPartnerListener(TransferInnerFragment fragment) {
			super(fragment);
			UiUtils.hideKeyboard(fragment.getLifecycleActivity());
		}

		@Override
		public void setBundle(@NonNull Bundle bundle){
			OnlineRate onlineRate = bundle.getParcelable("saved_bundle_data");
			// The timer starts before lastSum is updated, so a later amount change makes
			// needOnlineRate true again.
			fragment.startTimer(onlineRate);
			fragment.updateLastSum();
		}
	}

	private static class GetInfoBlockRequestListener extends FragmentNotVisibleRequestListener<TransferInnerFragment>{

		GetInfoBlockRequestListener(TransferInnerFragment fragment){
			super(fragment);
			UiUtils.hideKeyboard(fragment.getLifecycleActivity());
		}

		@Override
		public void setBundle(@NonNull Bundle bundle){
			InfoBlock infoBlock = bundle.getParcelable("json/getInfoBlock");
			// Clears the pending flag set when the request was sent, then shows the block.
			fragment.alreadySentInfoBlockRequest = false;
			fragment.updateInfoBlock(infoBlock);
		}
	}

	private void updateInfoBlock(InfoBlock infoBlock) {
		// A null block is replaced by an empty one so the scroll view is still rewritten, and the
		// progress indicator is hidden afterwards.
		UiUtils.rewriteInfoBlockForNestedScrollView(infoBlock != null ? infoBlock : new InfoBlock("", ""),
				viewsState.getContent().findViewById(R.id.scroll));
		addStaticHintToTopInfoBlock(infoBlock);
		viewsState.progressHide();
	}

	private void addStaticHintToTopInfoBlock(InfoBlock infoBlock) {
		if (getView() != null) {
			NestedScrollView scrollView = getView().findViewById(R.id.scroll);
			TextView topBlockTV = scrollView.findViewById(R.id.top_block);
			String noInfoBlockPadding = infoBlock == null ? "" : "\n\n";
			// Removes any earlier hint before appending it, so repeated calls never duplicate it;
			// the blank-line separator is added only when an info block was given.
			String withoutHint = topBlockTV.getText().toString().replace(getString(R.string.currency_exchange_hint), "");
			topBlockTV.setText(withoutHint + noInfoBlockPadding + getString(R.string.currency_exchange_hint));
		}
	}

	private void getInfoBlockForOnlineCourseViaPartner() {
		// Partner pairs ask for the EXCHANGE_VIA_PARTNER context; others use the fragment's own
		// context type.
		Request request = new GetInfoBlockRequest(getOrderType(),
				onlineCoursesViaPartnerPermission() ? ContextType.EXCHANGE_VIA_PARTNER : getContextType());
		request.addListener(new GetInfoBlockRequestListener(this));
		sendRequest(request);
		alreadySentInfoBlockRequest = true;
	}

	private void updateLastSum () {
		lastSum = sum.getDoubleValue();
	}

	private void requestActualBonusBalance() {
		// Fetches all products so updateBonus can read the refreshed bonus totals.
		Request request = new GetFinancesRequest(ProductsInfo.TypeMode.ALL);
		request.addListener(new BonusBalanceRequestListener(this));
		sendRequest(request);
	}

	protected static class BonusBalanceRequestListener extends OverContentRequestListener<TransferInnerFragment> {

		BonusBalanceRequestListener(TransferInnerFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(@NonNull Bundle bundle) {
			ProductsInfo response = bundle.getParcelable("com.ftc.faktura.extra.productResponse");
			// Without a product response nothing is updated and the screen stays open.
			if (response != null) {
				fragment.updateBonus(response);
			}
		}
	}

	private void updateBonus(ProductsInfo response) {
		// Pushes the new bonus total and card balance to the view model, then shows the stored
		// message and leaves the screen.
		BonusTotal bonusTotal = response.getBonusTotalById(card.getLoyaltyId());
		if (bonusTotal != null)
			transferInnerViewModel.updateBonusTotal(bonusTotal);
		Account account = response.getAccountById(card.getAccountId());
		if (account != null) {
			Card card = account.getCardByAuxInfo(this.card.getAuxInfoCode());
			if (card != null) {
				Double actualBonusBalance = card.getActualBonusBalance();
				if (actualBonusBalance != null)
					transferInnerViewModel.updateBonusBalance(actualBonusBalance);
			}
		}
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		onBackPressed();
	}

	protected static class BonusRequestListener extends OverContentRequestListener<TransferInnerFragment> {

		BonusRequestListener(TransferInnerFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(@NonNull Bundle bundle) {
			// Serves both the validator and the bonus transfer: urlValid true supplies limits,
			// otherwise the returned message is kept and the balance refreshed, which ends in
			// updateBonus.
			if (bundle.getBoolean("urlValid")) {
				BonusCardValidate bonusCardValidate =
						bundle.getParcelable("json/getLoyaltyBonusValidator");
				if (bonusCardValidate != null) {
					fragment.maxBonusAmount = bonusCardValidate.getMaxAmount();
					fragment.minBonusAmount = bonusCardValidate.getMinAmount();
				}
			} else {
				fragment.setMessage(bundle.getString("message"));
				fragment.requestActualBonusBalance();
			}
		}
	}

	private void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void send3Ds20request() {
		super.send3Ds20request();
		Activity activity = getLifecycleActivity();
		if (activity != null) {
			// The request is rebuilt on the UI thread with the current form values and its
			// matching verify listener.
			activity.runOnUiThread(() -> {
				Request request = createRequest();
				// createRequest returns null when the sum was recalculated and a dialog is shown
				if (request != null) {
					request.addListener(getVerifyListener());
					sendRequest(request);
				}
			});
		}
	}

	@Override
	protected PaymentToolbarParams getToolbarParams() {
		// Non inner-transfer order types use the withdraw icon.
		return new PaymentToolbarParams(getTitleName(), null,
				getOrderType() != Order.Type.TRANSFER_OWN_INSIDE_BANK
						? R.drawable.ic_categories_withdraw_cash
						: R.drawable.ic_transfer_myself,
				R.color.green_text,
				R.color.transfer_inner_fragment_appbar_background_color,
				false,
				null);
	}

	private TransferTextboxControl getTransferTextboxControl() {
		// Only the currency exchange section uses the currency control; a null section falls back
		// to the plain one.
		if (transferType == null || transferType != Section.CURRENCY_EXCHANGE)
			return new TransferTextboxControl(getContext());
		return new CurrencyTransferTextboxControl(getContext());
	}

	/**
	 * Each section supplies its screen title and analytics screen name; card and deposit
	 * replenishment report the same analytics name.
	 */
	public enum Section {
		TRANSFER_TYPE(R.string.inner_transfers, "screen_transfer_inner_transfers"),
		CURRENCY_EXCHANGE(R.string.currency_exchange, "screen_transfer_currency_exchange"),
		DEPOSIT_REPLENISH(R.string.deposit_actions_replenish_title, "screen_transfer_deposit_replenish"),
		DEPOSIT_TAKE_OFF(R.string.deposit_actions_take_off_title, "screen_transfer_deposit_take_off"),
		DEPOSIT_EXCHANGE(R.string.deposit_actions_exchange_title, "screen_transfer_deposit_exchange"),
		CARD_REPLENISH(R.string.card_actions_replenish_title, "screen_transfer_deposit_replenish"),
		CARD_BONUS_TRANSFER(R.string.transfer_bonuses, "screen_transfer_card_bonus");

		int title;
		String analyticsScreenName;

		Section(int title, String analyticsScreenName){
			this.title = title;
			this.analyticsScreenName = analyticsScreenName;
		}
	}

	@Override
	public void currencyChange(Currency currency) {

	}

	@NonNull
	@Override
	protected String getAnalyticsCategory(){
		// Fixed analytics category for every section.
		return "transfers";
	}

	@Override
	protected int getLayout(){
		// The shared two-account form layout, which holds the account_from, account_to, swap and
		// scroll views looked up above.
		return R.layout.fragment_pay_two_acc_form;
	}
}
