/*
 * Builds a POST card-to-card transfer to another bank's card. Alongside the source, payee card,
 * sum and payee surname, it carries the 3-D Secure fields, so the same request can be sent again
 * with the method result. templateId and pfmCategory go to PayRequest, which also parses the
 * answer. Optional cross-sale service codes are sent only when there are any.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Card to card transfer to a card of another bank, with the 3-D Secure fields of the card payment.
 */
public class B2pCardToCardTransferRequest extends PayRequest {
	public static final String URL = "json/b2pCardToCardTransfer";

	public B2pCardToCardTransferRequest(String from, String to, String sum, String payeeSurname, String templateId,
										String pfmCategory, String threeDSCompInd, String threeDSServerTransID,
										String threeDSThreeDSMethodURL, boolean threeDSMethodDone, ArrayList<String> srvCodes) {
		super(URL, NetworkConnection.Method.POST, templateId, pfmCategory);
		// Every transfer names the selected bank, read once when the request is built, so a later
		// bank switch does not change it.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("from", from);
		appendParameter("to", to);
		appendParameter("sum", sum);
		appendParameter("payeeSurname", payeeSurname);
		appendParameter("threeDSCompInd", threeDSCompInd);
		appendParameter("threeDSServerTransID", threeDSServerTransID);
		appendParameter("threeDSThreeDSMethodURL", threeDSThreeDSMethodURL);
		// Set once the server has asked for the 3-D Secure 2.0 method (code 19) and it was done.
		appendParameter("threeDSMethodDone", threeDSMethodDone);
		// A null or empty list leaves the crossServices parameter out entirely. Codes ["A", "B"]
		// are sent as "A,B".
		if (srvCodes != null && !srvCodes.isEmpty()) {
			appendParameter("crossServices", TextUtils.join(",", srvCodes));
		}
	}

	/**
	 * Restores the request from a Parcel through the private constructor, as the Parcelable
	 * contract requires.
	 */
	public static final Parcelable.Creator<B2pCardToCardTransferRequest> CREATOR = new Parcelable.Creator<B2pCardToCardTransferRequest>() {
		@Override
		public B2pCardToCardTransferRequest createFromParcel(Parcel in) {
			return new B2pCardToCardTransferRequest(in);
		}

		@Override
		public B2pCardToCardTransferRequest[] newArray(int size) {
			return new B2pCardToCardTransferRequest[size];
		}
	};

	private B2pCardToCardTransferRequest(Parcel in) {
		super(in);
	}
}
