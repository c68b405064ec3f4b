/*
 * Asks the server for the data needed to push a bank card into the Google Pay wallet, then hands
 * that data to the tokenization call. The constructor records card details locally and sends card,
 * wallet and bank parameters. preprocess then adds the wallet account and device IDs, or ends
 * early when it gets the create-wallet code back. parse checks the answer for errors, builds
 * CardTokenizationData and passes it with the stored name, last digits, network and tsp to
 * AndroidPayApi; each failure is reported and becomes a DataException with its own message.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.CardTokenizationData;
import ru.taltavia.faktura.multibank.api.tapandpay.IAndroidPayViewModel;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class GetAndroidOpcRequest extends Request {
	private static final String CREATE_WALLET_CODE = "create_wallet_code_faktura";
	public static final String URL = "json/getAndroidOpc";

	private String name;
	private String lastDigits;
	private int cardNetwork;
	private int tsp;
	/**
	 * Resolved through Koin as a field initializer, which runs before the constructor body that
	 * reads the wallet app ID and provider from it.
	 */
	private IAndroidPayViewModel androidPayViewModel = KoinJavaComponent.get(IAndroidPayViewModel.class);

	public GetAndroidOpcRequest(Card card) {
		super(URL, NetworkConnection.Method.POST);

		appendParameter("cardId", card.getProductId());
		appendParameter("appId", androidPayViewModel.getWalletAppId());
		appendParameter("walletProvider", androidPayViewModel.getWalletProvider());
		appendParameter("needAddress", true);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("payType", "Google Pay");
		addActions(1);

		name = card.getName();
		lastDigits = StringUtils.getLastDigits(card.getNumber(), 4);
		cardNetwork = AndroidPayApi.getCardNetwork(card);
		tsp = AndroidPayApi.getTsp(card);
	}

	@Override
	public Bundle preprocess() throws DataException {
		// The create-wallet code is passed in and compared below; getting it back is treated as
		// success, and an empty Bundle is returned without adding the wallet and device
		// parameters.
		String paramWalletID = AndroidPayApi.getActiveWalletId(CREATE_WALLET_CODE);
		// Checks run in order, so an empty wallet ID fails with the first error message before the
		// device ID is ever read.
		if (TextUtils.isEmpty(paramWalletID)) {
			FakturaApp.crashlytics.recordException(new RuntimeException("Empty walletID"));
			throw new DataException(R.string.add_to_android_pay_error_1);
		}
		if (CREATE_WALLET_CODE.equals(paramWalletID)) {
			return new Bundle(); // success result
		}
		// Only reached with a real wallet ID; a missing hardware ID fails with the second error
		// message.
		String paramDeviceId = AndroidPayApi.getStableHardwareId();
		if (TextUtils.isEmpty(paramDeviceId)) {
			FakturaApp.crashlytics.recordException(new RuntimeException("Empty stableHardwareId"));
			throw new DataException(R.string.add_to_android_pay_error_2);
		}
		appendParameter("walletAccountId", paramWalletID);
		appendParameter("deviceId", paramDeviceId);
		addActions(0);
		return null;
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException, DataException {
		JSONObject response = ErrorHandler.processErrors(data);

		CardTokenizationData cardTokenizationData = CardTokenizationData.parse(response);

		// A null parse result short-circuits, so pushTokenizeRequest runs only with parsed data; a
		// false return from it is handled the same as unparseable data.
		if (cardTokenizationData == null ||
				!AndroidPayApi.pushTokenizeRequest(name, lastDigits, cardNetwork, tsp, cardTokenizationData)) {
			FakturaApp.crashlytics.recordException(new RuntimeException("Can't parse answer"));
			throw new DataException(R.string.add_to_android_pay_error_3);
		}
		return null;
	}

	public static final Parcelable.Creator<GetAndroidOpcRequest> CREATOR = new Parcelable.Creator<GetAndroidOpcRequest>() {
		@Override
		public GetAndroidOpcRequest createFromParcel(Parcel in) {
			return new GetAndroidOpcRequest(in);
		}

		@Override
		public GetAndroidOpcRequest[] newArray(int size) {
			return new GetAndroidOpcRequest[size];
		}
	};

	private GetAndroidOpcRequest(Parcel in) {
		super(in);
		// Read in the same order writeToParcel writes them: name, last digits, network, then tsp.
		name = in.readString();
		lastDigits = in.readString();
		cardNetwork = in.readInt();
		tsp = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(lastDigits);
		dest.writeInt(cardNetwork);
		dest.writeInt(tsp);
	}
}
