/*
 * Builds a loan repayment POST on top of PayRequest, which supplies the template and category
 * parameters and parses the answer. This class adds the bank, loan, sum and source, plus the 3-D
 * Secure fields a card payment needs.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Repayment of a loan from an account or a card, with the 3-D Secure fields of a card payment.
 */
public class PayCreditRequest extends PayRequest {
	public static final String URL = "json/payCredit";

	public PayCreditRequest(long loanId, String sum, String from, String templateId, String pfmCategory,
							String threeDSCompInd, String threeDSServerTransID, String threeDSThreeDSMethodURL,
							boolean threeDSMethodDone) {
		super(URL, NetworkConnection.Method.POST, templateId, pfmCategory);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("loanId", loanId);
		appendParameter("sum", sum);
		appendParameter("from", from);
		// The 3-D Secure values are appended even when null, for example for a repayment from an
		// account.
		appendParameter("threeDSCompInd", threeDSCompInd);
		appendParameter("threeDSServerTransID", threeDSServerTransID);
		appendParameter("threeDSThreeDSMethodURL", threeDSThreeDSMethodURL);
		// Set once the server has asked for the 3-D Secure 2.0 method (code 19) and it was done.
		appendParameter("threeDSMethodDone", threeDSMethodDone);
	}

	public static final Parcelable.Creator<PayCreditRequest> CREATOR = new Parcelable.Creator<PayCreditRequest>() {
		@Override
		public PayCreditRequest createFromParcel(Parcel in) {
			return new PayCreditRequest(in);
		}

		@Override
		public PayCreditRequest[] newArray(int size) {
			return new PayCreditRequest[size];
		}
	};

	private PayCreditRequest(Parcel in) {
		super(in);
	}
}
