/*
 * Sends an application for a new card, built from the chosen product and card options. This class
 * only adds the parameters, and the superclass ConfirmHtmlRequest receives just the URL. CREATOR
 * with the private constructor rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application for a new card of a product, with the currency, payment system and type chosen.
 */
public class IssueCardRequest extends ConfirmHtmlRequest {
	public static final String URL = "json/issueCard";

	public IssueCardRequest(long productId, String currency, String paymentSystem, String cardType, String cardholder,
							String codeword, String department, Boolean smsAgreement, boolean digitalCard) {
		// No bankId is appended in this class, unlike the plain requests that pass a method
		// themselves.
		super(URL);
		appendParameter("productId", productId);
		appendParameter("currency", currency);
		appendParameter("paymentSystem", paymentSystem);
		appendParameter("cardType", cardType);
		appendParameter("cardholder", cardholder);
		appendParameter("codeword", codeword);
		appendParameter("department", department);
		// smsAgreement is a boxed Boolean and may be null, unlike digitalCard, so how a null is
		// sent depends on appendParameter.
		appendParameter("smsAgreement", smsAgreement);
		appendParameter("digitalCard", digitalCard);
	}

	public static final Parcelable.Creator<IssueCardRequest> CREATOR = new Parcelable.Creator<IssueCardRequest>() {
		@Override
		public IssueCardRequest createFromParcel(Parcel in) {
			return new IssueCardRequest(in);
		}

		@Override
		public IssueCardRequest[] newArray(int size) {
			return new IssueCardRequest[size];
		}
	};

	private IssueCardRequest(Parcel in) {
		super(in);
	}
}
