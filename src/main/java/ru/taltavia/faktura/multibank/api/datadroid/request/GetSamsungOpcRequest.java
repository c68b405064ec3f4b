/*
 * Requests an activation code so a bank card can be added to a wallet through SamsungPayApi. The
 * constructor sends the card, app, wallet account, device and bank ids. It also keeps the card
 * type, tokenization provider and last four PAN digits locally, because parse needs them after the
 * reply. parse checks the returned code and passes it, with those three values, to
 * SamsungPayApi.addCard. The three values are parcelled so that a rebuilt request can finish the
 * same step.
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
import ru.taltavia.faktura.multibank.api.tapandpay.CardTokenizationData;
import ru.taltavia.faktura.multibank.api.tapandpay.IAndroidPayViewModel;
import ru.taltavia.faktura.multibank.api.tapandpay.SamsungPayApi;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class GetSamsungOpcRequest extends Request {
	private final static String URL = "json/getAndroidOpc";
	/**
	 * Resolved through Koin for every instance, including the Parcel path. Field initializers run
	 * right after super, so the constructor body can already use it for appId.
	 */
	private IAndroidPayViewModel androidPayViewModel = KoinJavaComponent.get(IAndroidPayViewModel.class);

	private String cardType;
	private String tokenizationProvider;
	private String fPan;

	public GetSamsungOpcRequest(Card card, String walletServiceProviderAccountID, String deviceID) {
		super(URL, NetworkConnection.Method.POST);

		appendParameter("cardId", card.getProductId());
		appendParameter("appId", androidPayViewModel.getWalletAppId());
		appendParameter("walletProvider", SamsungPayApi.WALLET_PROVIDER);
		appendParameter("walletAccountId", walletServiceProviderAccountID);
		appendParameter("deviceId", deviceID);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("payType", "Samsung Pay");

		// The card type is fixed to "PAYMENT" for every card.
		this.cardType = "PAYMENT";
		this.tokenizationProvider = SamsungPayApi.getCardTokenizationProvider(card);
		this.fPan = card.getLast4Pan();
	}

	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException, DataException {
		JSONObject jo = ErrorHandler.processErrors(body);
		CardTokenizationData tokenizationData = CardTokenizationData.parse(jo);
		// A missing tokenization object or an empty code ends with a DataException carrying the
		// add-to-wallet error string, and addCard is not called.
		if (tokenizationData == null || TextUtils.isEmpty(tokenizationData.getOpc())) {
			throw new DataException(R.string.add_to_samsung_pay_error);
		}

		SamsungPayApi.addCard(cardType, tokenizationProvider, fPan, tokenizationData.getOpc());
		// Success shows only through the addCard side effect; the Bundle returned is null.
		return null;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		// The Parcel constructor reads these back in the same order; reordering either side mixes
		// up the three values.
		dest.writeString(cardType);
		dest.writeString(tokenizationProvider);
		dest.writeString(fPan);
	}

	private GetSamsungOpcRequest(final Parcel in) {
		super(in);
		cardType = in.readString();
		tokenizationProvider = in.readString();
		fPan = in.readString();
	}

	public static final Parcelable.Creator<GetSamsungOpcRequest> CREATOR = new Parcelable.Creator<GetSamsungOpcRequest>() {
		@Override
		public GetSamsungOpcRequest createFromParcel(final Parcel in) {return new GetSamsungOpcRequest(in);}

		@Override
		public GetSamsungOpcRequest[] newArray(final int size) {return new GetSamsungOpcRequest[size];}
	};
}
