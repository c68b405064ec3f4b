/*
 * Posts one client action on a credit application, chosen by the static factories: sign adds the
 * request type, while cancel sends only the action and the id. Both constructors are private, so
 * the factories are the only way to build one and the action is always SIGN or CANCEL.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action of the client on a credit application: accept (sign) the bank's offer, or cancel it.
 */
public class CreditApplicationActonRequest extends ConfirmHtmlRequest {
	public static final String URL = "json/creditApplicationAction";
	public static final String SIGN = "SIGN";
	public static final String CANCEL = "CANCEL";

	private CreditApplicationActonRequest(String action, String applicationId) {
		super(URL);
		appendParameter("action", action);
		appendParameter("id", applicationId);
	}

	/**
	 * The parameters end up in the order bankId, action, id, requestType. For example, sign("7",
	 * 3) sends action SIGN, id 7 and requestType 3.
	 */
	public static CreditApplicationActonRequest sign(String applicationId, int requestType) {
		CreditApplicationActonRequest request = new CreditApplicationActonRequest(SIGN, applicationId);
		request.appendParameter("requestType", requestType);
		return request;
	}

	public static CreditApplicationActonRequest cancel(String applicationId) {
		return new CreditApplicationActonRequest(CANCEL, applicationId);
	}

	public static final Parcelable.Creator<CreditApplicationActonRequest> CREATOR = new Parcelable.Creator<CreditApplicationActonRequest>() {
		@Override
		public CreditApplicationActonRequest createFromParcel(Parcel in) {
			return new CreditApplicationActonRequest(in);
		}

		@Override
		public CreditApplicationActonRequest[] newArray(int size) {
			return new CreditApplicationActonRequest[size];
		}
	};

	private CreditApplicationActonRequest(Parcel in) {
		super(in);
	}
}
