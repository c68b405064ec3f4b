/*
 * Builds a POST transfer from the client's card to another card. The payee card is not sent as a
 * number but as the params and rnd values with a merchant. Sum, payee surname, template and PFM
 * category complete the request. Answer parsing is inherited from PayRequest.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Transfer from the client's card to a card of another client of the bank, the payee card given by its
 * encrypted details (params, rnd) from the card entry page.
 */
public class CardToCardTransferRequest extends PayRequest {
	public static final String URL = "json/cardToCardTransfer";

	public CardToCardTransferRequest(String from, String sum, String merchant, String params, String rnd,
									 String payeeSurname, String templateId, String pfmCategory, ArrayList<String> srvCodes) {
		super(URL, NetworkConnection.Method.POST, templateId, pfmCategory);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("from", from);
		appendParameter("sum", sum);
		appendParameter("merchant", merchant);
		appendParameter("params", params);
		appendParameter("rnd", rnd);
		appendParameter("payeeSurname", payeeSurname);
		// The crossServices parameter is omitted when the list is null or empty. Codes ["A", "B"]
		// become "A,B".
		if (srvCodes != null && !srvCodes.isEmpty()) {
			appendParameter("crossServices", TextUtils.join(",", srvCodes));
		}
	}

	/**
	 * Parcelable CREATOR; restores the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<CardToCardTransferRequest> CREATOR = new Parcelable.Creator<CardToCardTransferRequest>() {
		@Override
		public CardToCardTransferRequest createFromParcel(Parcel in) {
			return new CardToCardTransferRequest(in);
		}

		@Override
		public CardToCardTransferRequest[] newArray(int size) {
			return new CardToCardTransferRequest[size];
		}
	};

	private CardToCardTransferRequest(Parcel in) {
		super(in);
	}
}
