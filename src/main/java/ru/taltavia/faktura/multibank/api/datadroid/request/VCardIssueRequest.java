package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.Commission;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Issue of a virtual card: the commission for an amount, and the issue itself.
 */
public class VCardIssueRequest extends Request {
	public static final String COMMISSION_URL = "json/vCardIssueCommission";
	public static final String URL = "json/vCardIssue";

	private VCardIssueRequest(String url, long bankId) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("bankId", bankId);
	}

	/**
	 * The commission and the total for the amount put on the card.
	 */
	public static VCardIssueRequest getCommission(String amount, long bankId) {
		VCardIssueRequest request = new VCardIssueRequest(COMMISSION_URL, bankId);
		request.appendParameter("amount", amount);
		return request;
	}

	/**
	 * Issues the card on the account (or on a new account when openNewAccount), funding it from
	 * accountFromId.
	 */
	public static VCardIssueRequest issue(Long accountId, String amount, String commission, String total,
										  Long accountFromId, boolean openNewAccount, long bankId) {
		VCardIssueRequest request = new VCardIssueRequest(URL, bankId);
		request.appendParameter("accountId", accountId);
		request.appendParameter("amount", amount);
		request.appendParameter("commission", commission);
		request.appendParameter("total", total);
		request.appendParameter("accountFromId", accountFromId);
		request.appendParameter("openNewAccount", openNewAccount);
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		if (COMMISSION_URL.equals(getUrl())) {
			bundle.putParcelable(COMMISSION_URL, new Commission(ErrorHandler.processErrors(output)));
		} else {
			bundle.putString("confirmHtml", ErrorHandler.getMessage(output));
		}
		return bundle;
	}

	public static final Parcelable.Creator<VCardIssueRequest> CREATOR = new Parcelable.Creator<VCardIssueRequest>() {
		@Override
		public VCardIssueRequest createFromParcel(Parcel in) {
			return new VCardIssueRequest(in);
		}

		@Override
		public VCardIssueRequest[] newArray(int size) {
			return new VCardIssueRequest[size];
		}
	};

	private VCardIssueRequest(Parcel in) {
		super(in);
	}
}
