/*
 * Posts the application id, the delivery choice, the address and the date after the bank id. The
 * returned HTML is shown in the confirmation dialog through ConfirmHtmlRequest.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Takes the credit of an approved application: at the office, or delivered to the address on the
 * day given.
 */
public class DeliveryCreditApplicationRequest extends ConfirmHtmlRequest {
	public static final String URL = "json/deliveryCreditApplication";

	public DeliveryCreditApplicationRequest(String applicationId, boolean delivery, String address, String date) {
		super(URL);
		appendParameter("id", applicationId);
		appendParameter("delivery", delivery);
		// Address and date are appended even when delivery is false; the constructor does not drop
		// or clear them.
		appendParameter("address", address);
		appendParameter("date", date);
	}

	public static final Parcelable.Creator<DeliveryCreditApplicationRequest> CREATOR = new Parcelable.Creator<DeliveryCreditApplicationRequest>() {
		@Override
		public DeliveryCreditApplicationRequest createFromParcel(Parcel in) {
			return new DeliveryCreditApplicationRequest(in);
		}

		@Override
		public DeliveryCreditApplicationRequest[] newArray(int size) {
			return new DeliveryCreditApplicationRequest[size];
		}
	};

	private DeliveryCreditApplicationRequest(Parcel in) {
		super(in);
	}
}
