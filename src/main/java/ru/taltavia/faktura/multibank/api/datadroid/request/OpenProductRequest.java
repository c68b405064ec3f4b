/*
 * Builds a POST that opens either an account, sending the product id only, or a deposit, which
 * also sends currency, source account and amount. The selected bank id is always included. parse
 * only runs the answer through ErrorHandler, so success is the absence of an exception and the
 * Bundle is empty.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * The client's order to open a new account or deposit of the chosen product; a deposit is funded
 * from one of the client's accounts with the given sum.
 */
public class OpenProductRequest extends Request {
	public static final String ACCOUNT_URL = "json/openAccount";
	public static final String DEPOSIT_URL = "json/openDeposit";

	public static OpenProductRequest account(long productId) {
		return new OpenProductRequest(ACCOUNT_URL, productId);
	}

	/**
	 * The amount is sent as the caller's string, unchanged; from names the account that funds the
	 * deposit.
	 */
	public static OpenProductRequest deposit(long productId, String currencyCode, String from, String amount) {
		OpenProductRequest request = new OpenProductRequest(DEPOSIT_URL, productId);
		request.appendParameter("currencyCode", currencyCode);
		request.appendParameter("from", from);
		request.appendParameter("amount", amount);
		return request;
	}

	/**
	 * bankId and productId are appended here, so the deposit factory's extra parameters always
	 * follow them.
	 */
	private OpenProductRequest(String url, long productId) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("productId", productId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<OpenProductRequest> CREATOR = new Parcelable.Creator<OpenProductRequest>() {
		@Override
		public OpenProductRequest createFromParcel(Parcel in) {
			return new OpenProductRequest(in);
		}

		@Override
		public OpenProductRequest[] newArray(int size) {
			return new OpenProductRequest[size];
		}
	};

	private OpenProductRequest(Parcel in) {
		super(in);
	}
}
