package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * An application for a new card of a product, with the currency, payment system and type chosen.
 */
public class IssueCardRequest extends Request {
	public static final String URL = "json/issueCard";

	public IssueCardRequest(long productId, String currency, String paymentSystem, String cardType, String cardholder,
							String codeword, String department, Boolean smsAgreement, boolean digitalCard) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("productId", productId);
		appendParameter("currency", currency);
		appendParameter("paymentSystem", paymentSystem);
		appendParameter("cardType", cardType);
		appendParameter("cardholder", cardholder);
		appendParameter("codeword", codeword);
		appendParameter("department", department);
		appendParameter("smsAgreement", smsAgreement);
		appendParameter("digitalCard", digitalCard);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		// The bank's answer (HTML) is shown in the confirmation dialog.
		bundle.putString("confirmHtml", ErrorHandler.getMessage(output));
		return bundle;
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
