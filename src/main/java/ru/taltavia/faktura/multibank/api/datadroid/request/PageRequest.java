/*
 * Requests one page of the client's document list from "json/getDocs", COUNT_FOR_PAGE items at a
 * time, for the selected bank and optionally one kind. parse turns the "docs" array into
 * Documents. It also copies the page number from the request's own parameters into the Bundle, so
 * a caller knows which page the list belongs to without keeping track of it.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * A page of a list the server gives out in pages; the answer says which page it is.
 */
public class PageRequest extends Request {
	public static final String DOCS_URL = "json/getDocs";
	public static final String BUNDLE_PAGE = "page.extra.page";
	public static final String BUNDLE_DATA = "saved_bundle_data";
	/**
	 * Sent as "count" with every page, so all pages ask for the same size.
	 */
	public static final int COUNT_FOR_PAGE = 20;

	private PageRequest(String url, int page) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("page", page);
		appendParameter("count", COUNT_FOR_PAGE);
	}

	/**
	 * The client's documents (messages from and to the bank and applications), of one kind when
	 * kind is given.
	 */
	public static PageRequest getDocs(int page, String kind) {
		PageRequest request = new PageRequest(DOCS_URL, page);
		// kind may be null, in which case documents of every kind are asked for.
		request.appendParameter("kind", kind);
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		JSONArray array = data == null ? null : data.optJSONArray("docs");
		// A null answer or a missing "docs" array gives an empty list, not an error.
		int count = array == null ? 0 : array.length();
		ArrayList<Document> docs = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Kinds the app does not know are skipped.
			Document document = Document.parse(array.optJSONObject(i));
			if (document != null) {
				docs.add(document);
			}
		}
		Bundle bundle = new Bundle();
		// The page number comes back from the parameter string; for example, "3" becomes 3 under
		// BUNDLE_PAGE.
		bundle.putInt(BUNDLE_PAGE, Integer.parseInt(getParameterValue("page")));
		bundle.putParcelableArrayList(BUNDLE_DATA, docs);
		return bundle;
	}

	public static final Parcelable.Creator<PageRequest> CREATOR = new Parcelable.Creator<PageRequest>() {
		@Override
		public PageRequest createFromParcel(Parcel in) {
			return new PageRequest(in);
		}

		@Override
		public PageRequest[] newArray(int size) {
			return new PageRequest[size];
		}
	};

	private PageRequest(Parcel in) {
		super(in);
	}
}
