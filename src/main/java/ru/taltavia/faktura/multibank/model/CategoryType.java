/*
 * Describes each category tile shown on the payment, transfer and service screens, each constant
 * carrying a drawable id, a label string id and a group number matching PAYMENT, TRANSFER or
 * SERVICES. The static builders read the selected bank's BankSettings from BanksHelper and return
 * the constants that the settings and app-level FakturaApp flags enable. getAvailablePayment
 * filters values(), so its result follows declaration order; the other builders use the order of
 * their own checks. When a tile is tapped, getPayFragmentByCategory turns its constant into the
 * screen to show, or opens an external view and returns null.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.ui.dialog.TransferModeDialog;
import ru.taltavia.faktura.multibank.ui.dialog.TransferModeOrganisationsDialog;
import ru.taltavia.faktura.multibank.ui.fragment.AutoPaymentsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cB2pWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CashWithdrawalByQrCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CurrencyTransferFragment;
import ru.taltavia.faktura.multibank.ui.fragment.GetServicesByAddressFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PayByQrCodeFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.SpecialC2cB2pWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferDpFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TransferInnerFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment.Me2MeRequestMoneyFragment;
import ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment.PaymentForServicesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.SubscriptionsFragment;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * This enum contains types of categories, each one has own name and icon resources for UI representation.
 */
public enum CategoryType {
	/**
	 * Declaration order is the order getAvailablePayment lists payment tiles, so moving a constant
	 * reorders that screen; the third argument is the group read by getSubCategory.
	 */
	PAYMENT_FOR_SERVICES(R.drawable.ic_payment_for_services, R.string.intro_services, 1),
	BILLING_ITEM1(R.drawable.ic_payment_mobile, R.string.phone, 1),
	BILLING_ITEM2(R.drawable.ic_payment_communal, R.string.utilities, 1),
	BILLING_ITEM4(R.drawable.ic_payment_internet, R.string.home_internet, 1),
	BILLING_ITEM6(R.drawable.ic_payment_education, R.string.education, 1),
	BILLING_ITEM5(R.drawable.ic_payment_loan, R.string.credits, 1),
	BILLING_ITEM8(R.drawable.ic_payment_taxes, R.string.gos_services, 1),
	BILLING_ITEM7(R.drawable.ic_payment_fines, R.string.fines, 1),
	SERVICES_ON_ADDRESS(R.drawable.ic_payment_search_on_address, R.string.services_on_address, 1),
	BILLING_ITEM10(R.drawable.ic_payment_other, R.string.others, 1),
	BILLING_ITEM9(R.drawable.ic_payment_popular, R.string.popular, 1),
	MYSELF(R.drawable.ic_transfer_myself, R.string.myself, 2),
	OTHER(R.drawable.ic_transfer_another, R.string.other, 2),
	FPS(R.drawable.ic_fps, R.string.fps, 2),
	ORGANIZATION(R.drawable.ic_transfer_organization, R.string.organization, 2),
	/**
	 * C2C_B2P_WEBVIEW and C2C_B2P share icon and label; getAvailableTransfers offers at most one
	 * of them.
	 */
	C2C_B2P_WEBVIEW(R.drawable.ic_transfer_c2c, R.string.c2c_b2p, 2),
	C2C_B2P(R.drawable.ic_transfer_c2c, R.string.c2c_b2p, 2),
	TRANSFER_DP(R.drawable.ic_transfer_zk, R.string.zolotaya_korona, 2),
	CURRENCY_TRANSFER(R.drawable.ic_transfer_currency_payment, R.string.currency_transfer, 2),
	CHARITY(R.drawable.ic_transfer_charity, R.string.charity, 2),
	BILLING_ITEM3(R.drawable.ic_categories_to_wallet, R.string.online_wallet, 2),
	QR_PAY(R.drawable.ic_payment_qr, R.string.qr_pay, 3),
	CASH_WITHDRAWAL(R.drawable.ic_categories_withdraw_cash, R.string.cash_withdrawal, 3),
	CURRENCY_EXCHANGE(R.drawable.ic_transfer_exchange, R.string.currency_exchange, 3),
	INVESTMENTS(R.drawable.ic_type_investments, R.string.investments, 3),
	INSURANCE(R.drawable.ic_type_insurance, R.string.insurance, 3),
	SUBSCRIPTIONS(R.drawable.ic_subscriptions, R.string.subscriptions, 3),
	AUTO_PAYMENTS(R.drawable.ic_auto_payments, R.string.auto_payments, 3),
	FPS_ME2ME(R.drawable.ic_fps, R.string.fps_me2me, 3),
	RATE_RESERVATION(R.drawable.ic_transfer_currency_payment, R.string.rate_reservation, 3),

	C2C_B2P_WEBVIEW_SPECIAL(R.drawable.template_c2c, R.string.b2p_recharge_card, 2);

	/**
	 * Group numbers stored in subCategory and passed to getColor; every constant above uses one of
	 * these three values.
	 */
	public static final int PAYMENT = 1;
	public static final int TRANSFER = 2;
	public static final int SERVICES = 3;

	private int icon;
	/**
	 * getName returns this string resource id, not the text of the constant's name().
	 */
	private int name;
	private int subCategory;

	public int getIcon() {
		return icon;
	}

	public int getName() {
		return name;
	}

	public int getSubCategory() {
		return subCategory;
	}

	/**
	 * Matches ignoring case, so "fps" and "FPS" both give FPS; toString is not overridden here, so
	 * it equals name(). Null, empty or unknown input gives null.
	 */
	public static CategoryType getType(String typeName) {
		if (TextUtils.isEmpty(typeName)) {
			return null;
		}

		for (CategoryType type : CategoryType.values()) {
			if (typeName.equalsIgnoreCase(type.toString())) {
				return type;
			}
		}
		return null;
	}

	CategoryType(int icon, int name, int subCategory) {
		this.icon = icon;
		this.name = name;
		this.subCategory = subCategory;
	}

	/**
	 * category must be non-null, since switching on a null enum throws NullPointerException.
	 * Returns null when no bank is selected, and for RATE_RESERVATION, INVESTMENTS and INSURANCE,
	 * which open a link from a string resource through ActionUtils.actionView instead of returning
	 * a screen.
	 */
	@Nullable
	public static Fragment getPayFragmentByCategory(View view, Context context, CategoryType category) {
		final BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
		if (bankSettings == null) {
			return null;
		}
		Fragment fragment;
		switch (category) {
			case CURRENCY_EXCHANGE:
				return TransferInnerFragment.newCurrencyExchangeFragment();
			case MYSELF:
			case OTHER:
				if (category == MYSELF) {
					fragment = TransferModeDialog.mySelfTransfersFragment(bankSettings, null);
				} else {
					fragment = TransferModeDialog.otherTransfersFragment(bankSettings, null);
				}
				// Animation parameters are attached only when the factory result is a
				// TransferModeDialog; anything else is returned without them.
				if (fragment instanceof TransferModeDialog) {
					TransferModeDialog.addAnimParams(view, (TransferModeDialog) fragment);
				}
				return fragment;
			case FPS:
				return FpsFragment.newInstance(false);
			case FPS_ME2ME:
				return new Me2MeRequestMoneyFragment();
			case CASH_WITHDRAWAL:
				return new CashWithdrawalByQrCodeFragment();
			case ORGANIZATION:
				fragment = new TransferModeOrganisationsDialog();
				TransferModeDialog.addAnimParams(view, (TransferModeOrganisationsDialog) fragment);
				return fragment;
			case TRANSFER_DP:
				return new TransferDpFragment();
			case CURRENCY_TRANSFER:
				return new CurrencyTransferFragment();
			case C2C_B2P:
				return C2cFragment.onlyCardToCard();
			case C2C_B2P_WEBVIEW:
				return new C2cB2pWebViewFragment();
			// getAvailableTransfers offers CHARITY only when this service id is non-null.
			case CHARITY:
				return ServicePaymentFragment
						.newInstanceFromService(null, String.valueOf(bankSettings.getVostFondServiceId()), null);
			case SERVICES_ON_ADDRESS:
				return new GetServicesByAddressFragment();
			case QR_PAY:
				return PayByQrCodeFragment.newPayInstance();
			case SUBSCRIPTIONS:
				return new SubscriptionsFragment();
			case AUTO_PAYMENTS:
				return new AutoPaymentsFragment();
			case RATE_RESERVATION: {
				ActionUtils.actionView(context, context.getString(R.string.maritimebank_rate_reservation));
				return null;
			}
			case INVESTMENTS: {
				ActionUtils.actionView(context, context.getString(R.string.maritimebank_pif));
				return null;
			}
			case INSURANCE: {
				ActionUtils.actionView(context, context.getString(R.string.maritimebank_insurance));
				return null;
			}
			case C2C_B2P_WEBVIEW_SPECIAL: {
				return new SpecialC2cB2pWebViewFragment();
			}
			case PAYMENT_FOR_SERVICES:
				return new PaymentForServicesFragment();
			// Every BILLING_ITEM constant, including BILLING_ITEM3 from the transfer group,
			// reaches this generic service payment screen keyed by the category.
			default:
				return ServicePaymentFragment.newInstance(context, category);
		}
	}

	/**
	 * Method to initialize available category types based on configuration
	 */
	public static List<CategoryType> getAvailableTransfers(String transferTypes, boolean showAfterOther) {
		// Returns null when no bank is selected, otherwise a possibly empty list in the order of
		// the checks below. showAfterOther only moves FPS: false adds it right after MYSELF and
		// OTHER, true adds it just before the special web view tile; the two checks exclude each
		// other, so FPS appears at most once.
		final BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
		if (bankSettings == null) {
			return null;
		}
		List<CategoryType> availableTypes = new ArrayList<>();
		if (TransferModeDialog.hasMyselfTransfers(bankSettings)) {
			availableTypes.add(MYSELF);
		}
		if (TransferModeDialog.hasOtherTransfers(bankSettings) && !FakturaApp.isWildBerries()) {
			availableTypes.add(OTHER);
		}

		if (bankSettings.isTransferFpsEnabled() && !showAfterOther) {
			availableTypes.add(FPS);
		}

		// String.contains is used, so BILLING_ITEM3 is added when its name occurs anywhere in
		// transferTypes, not only as a separate token.
		if (bankSettings.isFsgEnabled()
				&& transferTypes != null
				&& transferTypes.contains(BILLING_ITEM3.name())) {
			availableTypes.add(BILLING_ITEM3);
		}

		if (bankSettings.isShowOtherTransfers()) {
			availableTypes.add(ORGANIZATION);
		}
		if (bankSettings.isTransferDpEnabled()) {
			availableTypes.add(TRANSFER_DP);
		}

		if (bankSettings.isCurTransferEnabled()) {
			availableTypes.add(CURRENCY_TRANSFER);
		}

		// The native card-to-card screen wins; the web view is offered only when card-to-card is
		// not allowed and a B2P URL exists.
		if (bankSettings.isAllowCardToCardTransfer()) {
			availableTypes.add(C2C_B2P);
		} else if (C2cB2pWebViewFragment.hasB2PUrl()) {
			availableTypes.add(C2C_B2P_WEBVIEW);
		}

		if (FakturaApp.isExpress() && bankSettings.getVostFondServiceId() != null) {
			availableTypes.add(CHARITY);
		}
		if (FakturaApp.isMaritimebank()) {
			availableTypes.add(RATE_RESERVATION);
		}

		if (bankSettings.isTransferFpsEnabled() && showAfterOther) {
			availableTypes.add(FPS);
		}

		if (SpecialC2cB2pWebViewFragment.hasSpecialB2PUrl()) {
			availableTypes.add(C2C_B2P_WEBVIEW_SPECIAL);
		}

		return availableTypes;
	}

	/**
	 * Method to initialize available Payment type based on configuration
	 */
	public static List<CategoryType> getAvailablePayment(String fsgTypes) {
		// Example: isFsgEnabled() true, fsgTypes "BILLING_ITEM2,BILLING_ITEM1", address search
		// allowed and no search-service settings give
		// "BILLING_ITEM2,BILLING_ITEM1,SERVICES_ON_ADDRESS", which yields BILLING_ITEM1,
		// BILLING_ITEM2, SERVICES_ON_ADDRESS in declaration order.
		final BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
		if (bankSettings == null) {
			return null;
		}

		String availableTypes;
		// fsgTypes is ignored unless isFsgEnabled() is true.
		if (bankSettings.isFsgEnabled()) {
			availableTypes = fsgTypes;
		} else {
			availableTypes = null;
		}

		// Starting from "" the appends below produce a leading comma, whose empty first token
		// matches no constant.
		if (TextUtils.isEmpty(availableTypes)) {
			availableTypes = "";
		}
		if (bankSettings.isAllowSearchServicesByAddress()) {
			availableTypes = availableTypes + "," + SERVICES_ON_ADDRESS;
		}

		if (bankSettings.getSearchServiceSettings() != null) {
			availableTypes = availableTypes + "," + PAYMENT_FOR_SERVICES;
		}

		// With nothing enabled the string stays "" and the method returns null rather than an
		// empty list.
		if (availableTypes != null && !TextUtils.isEmpty(availableTypes)) {
			List<CategoryType> availablePayment = new ArrayList<>();
			List<String> typeNames = new ArrayList<>(Arrays.asList(availableTypes.split(",")));

			for (CategoryType type : CategoryType.values()) {
				// Tokens are matched exactly, case-sensitive and untrimmed, so " BILLING_ITEM1" is
				// not found; names of constants outside the payment group are dropped.
				if (type.getSubCategory() == PAYMENT && typeNames.contains(type.name())) {
					availablePayment.add(type);
				}
			}
			return availablePayment;
		}
		return null;
	}

	/**
	 * Method to initialize available Service type based on configuration
	 */
	public static List<CategoryType> getAvailableService() {
		// Returns null when no bank is selected, otherwise a possibly empty list in the order of
		// the checks below.
		BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
		if (bankSettings == null) {
			return null;
		}
		final List<CategoryType> availableServices = new ArrayList<>();
		if (bankSettings.isMe2meRequestEnabled()) {
			availableServices.add(FPS_ME2ME);
		}
		// Either flag alone enables the single QR_PAY tile.
		if (bankSettings.isQrPayEnabled() || bankSettings.isTransferQrFpsEnabled()) {
			availableServices.add(QR_PAY);
		}
		if (bankSettings.isCashWithdrawalByQrCode()) {
			availableServices.add(CASH_WITHDRAWAL);
		}
		// Both transfers to own accounts and the exchange section must be enabled.
		if (bankSettings.isShowTransfersToMyAcc()
				&& bankSettings.isShowExchangeSection()) {
			availableServices.add(CURRENCY_EXCHANGE);
		}
		if (bankSettings.isAllowSubscriptionNotifications()) {
			availableServices.add(SUBSCRIPTIONS);
		}
		if (FakturaApp.isMaritimebank()) {
			availableServices.add(INSURANCE);
			availableServices.add(INVESTMENTS);
		}
		if (bankSettings.isPhoneAutoPayEnabled()) {
			availableServices.add(AUTO_PAYMENTS);
		}
		return availableServices;
	}

	/**
	 * Any value other than TRANSFER or PAYMENT, SERVICES included, gets the service colour.
	 */
	public static int getColor(int type) {
		switch (type) {
			case TRANSFER:
				return R.color.transfer_icon_background_color;
			case PAYMENT:
				return R.color.payment_icon_background_color;
			default:
				return R.color.service_icon_background_color;
		}
	}

	public static ArrayList<CategoryType> getExtraServices() {
		String extraTypes = "";
		if (TextUtils.isEmpty(extraTypes)) {
			return null;
		}

		ArrayList<CategoryType> extraServices = new ArrayList<>();
		for (CategoryType type : CategoryType.values()) {
			if (type.getSubCategory() == SERVICES && extraTypes.contains(type.name())) {
				extraServices.add(type);
			}
		}
		return extraServices;
	}
}
