/*
 * Pays an order the server has already prepared, by its orderId, from the chosen account with the
 * given sum. PayRequest supplies the template and category parameters and turns the answer into
 * the completed operation.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Pays an order the server has already prepared (a budget payment or a card to card transfer)
 * from the chosen account.
 */
public class PayOrderRequest extends PayRequest {
	public static final String URL = "json/payOrder";

	public PayOrderRequest(String from, String sum, long orderId, String templateId, String pfmCategory) {
		super(URL, NetworkConnection.Method.POST, templateId, pfmCategory);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("from", from);
		appendParameter("sum", sum);
		appendParameter("orderId", orderId);
	}

	public static final Parcelable.Creator<PayOrderRequest> CREATOR = new Parcelable.Creator<PayOrderRequest>() {
		@Override
		public PayOrderRequest createFromParcel(Parcel in) {
			return new PayOrderRequest(in);
		}

		@Override
		public PayOrderRequest[] newArray(int size) {
			return new PayOrderRequest[size];
		}
	};

	private PayOrderRequest(Parcel in) {
		super(in);
	}
}
