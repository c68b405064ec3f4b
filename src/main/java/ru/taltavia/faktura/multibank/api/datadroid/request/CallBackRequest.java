/*
 * Books a call from the bank in two steps that share one private constructor. requestForm gets the
 * subjects and free times for a day, and action sends the chosen values as form fields. parse
 * branches on the URL the request was made with: the form URL yields a CallBackForm stored under
 * FORM_URL, and any other URL yields the bank's confirmation message under "confirmHtml".
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CallBackForm;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Booking a call back from the bank: the form for a day, and the booking with the chosen subject,
 * day and time.
 */
public class CallBackRequest extends Request {
	public static final String FORM_URL = "json/callBackForm";
	public static final String URL = "json/callBack";

	/**
	 * Private so that only the two factories can set the URL that parse later compares against.
	 */
	private CallBackRequest(String url, Long bankId) {
		super(url, NetworkConnection.Method.POST);
		// Without a bank of its own the screen books a call from the selected bank.
		appendParameter("bankId", bankId != null ? bankId : BanksHelper.getSelectedBankId());
	}

	/**
	 * The subjects and the free times of the day (server date; null for today).
	 */
	public static CallBackRequest requestForm(Long bankId, String date) {
		CallBackRequest request = new CallBackRequest(FORM_URL, bankId);
		request.appendParameter("date", date);
		return request;
	}

	/**
	 * Each field is sent under its reqKey in list order. An empty list sends only the bank id.
	 */
	public static CallBackRequest action(Long bankId, List<FieldToServer> fields) {
		CallBackRequest request = new CallBackRequest(URL, bankId);
		for (FieldToServer field : fields) {
			request.appendParameter(field.getReqKey(), field.getValue());
		}
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		// The comparison uses getUrl, so a request restored from a Parcel still needs its URL to
		// pick the right branch.
		if (FORM_URL.equals(getUrl())) {
			bundle.putParcelable(FORM_URL, CallBackForm.parse(ErrorHandler.processErrors(output)));
		} else {
			bundle.putString("confirmHtml", ErrorHandler.getMessage(output));
		}
		return bundle;
	}

	/**
	 * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<CallBackRequest> CREATOR = new Parcelable.Creator<CallBackRequest>() {
		@Override
		public CallBackRequest createFromParcel(Parcel in) {
			return new CallBackRequest(in);
		}

		@Override
		public CallBackRequest[] newArray(int size) {
			return new CallBackRequest[size];
		}
	};

	private CallBackRequest(Parcel in) {
		super(in);
	}
}
