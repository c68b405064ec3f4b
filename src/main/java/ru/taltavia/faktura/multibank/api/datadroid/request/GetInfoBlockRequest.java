/*
 * Fetches the info block for an order form type by POSTing to json/getInfoBlock. The reply becomes
 * an InfoBlock stored in a Bundle, keyed by the URL string itself. The request is Parcelable, so
 * it can be passed between components and rebuilt through CREATOR.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.ContextType;
import ru.taltavia.faktura.multibank.model.InfoBlock;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Инфо блоки
 */
public class GetInfoBlockRequest extends Request {

	public final static String URL = "json/getInfoBlock";

	public GetInfoBlockRequest(final Order.Type type, final ContextType contextType) {
		super(URL, NetworkConnection.Method.POST);
		// The enum constant's name is what gets sent, so renaming an Order.Type constant changes
		// the value on the wire.
		appendParameter("orderFormType", type.name());
		// contextType is optional; when it is null the parameter is left out entirely rather than
		// sent empty.
		if (contextType != null) {
			appendParameter("contextType", contextType.name());
		}
	}

	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException {
		JSONObject jo = ErrorHandler.processErrors(body);
		Bundle result = new Bundle();
		// When ErrorHandler yields no object, the Bundle comes back empty, so callers must cope
		// with the URL key being absent.
		if (jo != null) {
			InfoBlock infoBlock = InfoBlock.parse(jo.optJSONObject("infoBlock"));
			result.putParcelable(URL, infoBlock);
		}
		return result;
	}

	private GetInfoBlockRequest(final Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GetInfoBlockRequest> CREATOR = new Parcelable.Creator<GetInfoBlockRequest>() {
		@Override
		public GetInfoBlockRequest createFromParcel(Parcel in) {return new GetInfoBlockRequest(in);}

		@Override
		public GetInfoBlockRequest[] newArray(int size) {return new GetInfoBlockRequest[size];}
	};
}
