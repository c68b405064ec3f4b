/*
 * Builds a POST transfer to another bank's card, addressed by the payee's phone number. The payee
 * bank and pam come from an earlier lookup of that phone. Like the other card transfers, it
 * carries the 3-D Secure fields so the request can be repeated once the method is done. Answer
 * parsing is inherited from PayRequest.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Card to card transfer by the payee's phone number to a card in another bank (the payee bank and
 * masked name come from the lookup of the phone).
 */
public class Card2CardTransferByPhoneNumberRequest extends PayRequest {
	public static final String URL = "json/card2CardTransferByPhoneNumber";

	public Card2CardTransferByPhoneNumberRequest(String phoneNumber, String pam, String payeeBank, Double amount, String from,
												 boolean threeDSMethodDone, String threeDSCompInd, String threeDSServerTransID,
												 String threeDSThreeDSMethodURL) {
		// A phone transfer is never tied to a template or PFM category, so both are passed as
		// null.
		super(URL, NetworkConnection.Method.POST, null, null);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("phoneNumber", phoneNumber);
		appendParameter("pam", pam);
		appendParameter("payeeBank", payeeBank);
		// The amount is a Double, unlike the String sums of the other transfers, and a null amount
		// is passed straight to appendParameter.
		appendParameter("amount", amount);
		appendParameter("from", from);
		appendParameter("threeDSCompInd", threeDSCompInd);
		appendParameter("threeDSServerTransID", threeDSServerTransID);
		appendParameter("threeDSThreeDSMethodURL", threeDSThreeDSMethodURL);
		// Set once the server has asked for the 3-D Secure 2.0 method (code 19) and it was done.
		appendParameter("threeDSMethodDone", threeDSMethodDone);
	}

	/**
	 * Parcelable CREATOR; restores the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Card2CardTransferByPhoneNumberRequest> CREATOR = new Parcelable.Creator<Card2CardTransferByPhoneNumberRequest>() {
		@Override
		public Card2CardTransferByPhoneNumberRequest createFromParcel(Parcel in) {
			return new Card2CardTransferByPhoneNumberRequest(in);
		}

		@Override
		public Card2CardTransferByPhoneNumberRequest[] newArray(int size) {
			return new Card2CardTransferByPhoneNumberRequest[size];
		}
	};

	private Card2CardTransferByPhoneNumberRequest(Parcel in) {
		super(in);
	}
}
