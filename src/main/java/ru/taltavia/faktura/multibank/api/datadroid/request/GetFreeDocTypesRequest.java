/*
 * Fetches the free document types of the selected bank, optionally narrowed by a type ID and a
 * product area from Type, and returns them in groups. parse turns each entry of the filials array
 * into a FreeDocTypeGroupByFilial and puts the list into the result bundle under
 * BUNDLE_FREE_DOC_TYPES_RESPONSE.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocTypeGroupByFilial;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class GetFreeDocTypesRequest extends Request {
	public static final String URL = "json/getNewFreeDocTypes";
	public static final String BUNDLE_FREE_DOC_TYPES_RESPONSE = "com.ftc.faktura.extra.freeDocTypes";

	public enum Type {
		CARDS_AND_ACCOUNTS, CREDIT, DEPOSIT
	}

	public GetFreeDocTypesRequest(Long freeDocTypeId, Type type) {
		super(URL, NetworkConnection.Method.POST);

		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("freeDocTypeId", freeDocTypeId);
		// A null type adds no type parameter, unlike freeDocTypeId, which is handed to
		// appendParameter even when null.
		if (type != null) {
			appendParameter("type", type.name());
		}
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JSONObject answer = ErrorHandler.processErrors(data);
		// A null answer or a missing filials array gives a count of zero, so the bundle then holds
		// an empty list instead of null.
		JSONArray filialsJson = answer == null ? null : answer.optJSONArray("filials");
		int countFilial = filialsJson == null ? 0 : filialsJson.length();
		ArrayList<Parcelable> freeDocTypeList = new ArrayList<>(countFilial);
		if (countFilial > 0) {
			JSONObject jsonObject;
			FreeDocTypeGroupByFilial filial;
			for (int i = 0; i < countFilial; i++) {
				jsonObject = filialsJson.optJSONObject(i);
				filial = FreeDocTypeGroupByFilial.parse(jsonObject);
				// Entries the parser rejects are skipped, so the list can be shorter than the
				// array; with three entries and one rejected, two are returned.
				if (filial != null) {
					freeDocTypeList.add(filial);
				}
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(BUNDLE_FREE_DOC_TYPES_RESPONSE, freeDocTypeList);
		return bundle;
	}

	/**
	 * Parcelable part
	 */

	public static final Parcelable.Creator<GetFreeDocTypesRequest> CREATOR = new Parcelable.Creator<GetFreeDocTypesRequest>() {
		@Override
		public GetFreeDocTypesRequest createFromParcel(Parcel in) {
			return new GetFreeDocTypesRequest(in);
		}

		@Override
		public GetFreeDocTypesRequest[] newArray(int size) {
			return new GetFreeDocTypesRequest[size];
		}
	};

	private GetFreeDocTypesRequest(Parcel in) {
		super(in);
	}
}
