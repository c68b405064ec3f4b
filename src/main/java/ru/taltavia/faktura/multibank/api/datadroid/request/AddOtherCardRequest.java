/*
 * A POST built from the return address of the card page. Every query parameter of that address is
 * copied into the request alongside the selected bank id, rnd and writeOff. The answer is parsed
 * into a B2PCard, stored in the result bundle under the URL string. CREATOR restores the request
 * through the private Parcel constructor.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Saves a card of another bank that the client entered on the card page; the page's return
 * address carries the card's encrypted details.
 */
public class AddOtherCardRequest extends Request {
	public static final String URL = "json/addCard";

	public AddOtherCardRequest(String url, String rnd, boolean writeOff) {
		super(URL, NetworkConnection.Method.POST);
		// The bank id is read once, when the request is built.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		// Every parameter of the return address goes on to the server.
		Uri uri = Uri.parse(url);
		// For an address ending in ?a=1&b=2, the request gets a=1 and b=2. A repeated name is
		// appended only once, with its first value, and values arrive with their percent escapes
		// decoded.
		for (String name : uri.getQueryParameterNames()) {
			appendParameter(name, uri.getQueryParameter(name));
		}
		appendParameter("rnd", rnd);
		// A card to pay from, or only to transfer to.
		appendParameter("writeOff", writeOff);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		// An exception from processErrors or from B2PCard.parse leaves parse without returning a
		// bundle.
		bundle.putParcelable(URL, B2PCard.parse(ErrorHandler.processErrors(output)));
		return bundle;
	}

	public static final Parcelable.Creator<AddOtherCardRequest> CREATOR = new Parcelable.Creator<AddOtherCardRequest>() {
		@Override
		public AddOtherCardRequest createFromParcel(Parcel in) {
			return new AddOtherCardRequest(in);
		}

		@Override
		public AddOtherCardRequest[] newArray(int size) {
			return new AddOtherCardRequest[size];
		}
	};

	/**
	 * Only CREATOR calls this constructor.
	 */
	private AddOtherCardRequest(Parcel in) {
		super(in);
	}
}
