/*
 * Requests the bank's view of one free document by its id and returns the parsed FreeDocView in a
 * Bundle. The constructor adds the bankId current at build time and the document id. parse hands
 * the processed answer to FreeDocView.parse. CREATOR with the private constructor rebuilds the
 * request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocView;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The bank's answer to a free document of the client.
 */
public class GetFreeDocView extends Request {
	public static final String URL = "json/getFreeDocView";
	/**
	 * Readers look the result up with this key, so renaming it breaks them.
	 */
	public static final String BUNDLE_EXTRA_FREE_DOC_ANSWER = "com.ftc.faktura.extra.FreeDocAnswerResponse";

	public GetFreeDocView(long id) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("id", id);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The answer goes to FreeDocView.parse even when it is null, so that method decides what
		// is stored in that case.
		bundle.putParcelable(BUNDLE_EXTRA_FREE_DOC_ANSWER, FreeDocView.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<GetFreeDocView> CREATOR = new Parcelable.Creator<GetFreeDocView>() {
		@Override
		public GetFreeDocView createFromParcel(Parcel in) {
			return new GetFreeDocView(in);
		}

		@Override
		public GetFreeDocView[] newArray(int size) {
			return new GetFreeDocView[size];
		}
	};

	private GetFreeDocView(Parcel in) {
		super(in);
	}
}
