package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Transfer inside the bank to the client found by a phone number; the form gives the phone, the
 * account to debit and the amount.
 */
public class TransferByPhoneNumberRequest extends PayRequest {
	public static final String URL = "json/transferByPhoneNumber";

	public TransferByPhoneNumberRequest(String userName, FormLayout formLayout, String templateId,
										String pfmCategory, ArrayList<String> srvCodes) {
		super(URL, NetworkConnection.Method.POST, templateId, pfmCategory);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("userName", userName);
		for (FieldToServer field : formLayout.getFields()) {
			appendParameter(field.getReqKey(), field.getValue());
		}
		if (srvCodes != null && !srvCodes.isEmpty()) {
			appendParameter("crossServices", TextUtils.join(",", srvCodes));
		}
	}

	public static final Parcelable.Creator<TransferByPhoneNumberRequest> CREATOR = new Parcelable.Creator<TransferByPhoneNumberRequest>() {
		@Override
		public TransferByPhoneNumberRequest createFromParcel(Parcel in) {
			return new TransferByPhoneNumberRequest(in);
		}

		@Override
		public TransferByPhoneNumberRequest[] newArray(int size) {
			return new TransferByPhoneNumberRequest[size];
		}
	};

	private TransferByPhoneNumberRequest(Parcel in) {
		super(in);
	}
}
