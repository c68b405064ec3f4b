/*
 * Asks the server for the selected bank's first offers and returns them in a Bundle as a list of
 * FreeDoc objects. The constructor fixes the endpoint and the POST method, and adds the bankId
 * that BanksHelper reports when the request is built. parse reads the answer. CREATOR and the
 * private Parcel constructor rebuild the request from a Parcel, and the state comes only from the
 * superclass because this class has no fields.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.ModelLists;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The offers of the bank to show first (in the banners and at the start).
 */
public class GetFirstOffersRequest extends Request {

	public static final String URL = "json/getFirstOffers";

	public GetFirstOffersRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		Bundle data = new Bundle();
		// A null answer object passes a null array to ModelLists.list, so that method decides what
		// the list under this key holds then. Each array element goes through FreeDoc::parse.
		data.putParcelableArrayList("com.ftc.faktura.extra.FirstOffersResponse", ModelLists.list(object == null ? null : object.optJSONArray("offers"), FreeDoc::parse));
		return data;
	}

	public static final Parcelable.Creator<GetFirstOffersRequest> CREATOR = new Parcelable.Creator<GetFirstOffersRequest>() {
		@Override
		public GetFirstOffersRequest createFromParcel(Parcel in) {
			return new GetFirstOffersRequest(in);
		}

		@Override
		public GetFirstOffersRequest[] newArray(int size) {
			return new GetFirstOffersRequest[size];
		}
	};

	private GetFirstOffersRequest(Parcel in) {
		super(in);
	}
}
