/*
 * Fetches the stories of the selected bank from json/getStories and returns them in a Bundle as a
 * list of Story objects. The bank id is taken when the request is built.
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
import ru.taltavia.faktura.multibank.model.Story;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Список историй выбранного банка
 */

public class GetStoriesRequest extends Request {
	public final static String URL = "json/getStories";
	public final static String BUNDLE_EXTRA_STORIES_RESPONSE = "com.ftc.faktura.extra.GetStoriesRequest";

	public GetStoriesRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}


	@Override
	public Bundle parse(final String body) throws JSONException, CustomRequestException {
		JSONObject jo = ErrorHandler.processErrors(body);
		// A null object from ErrorHandler and a missing stories array both give count 0 and an
		// empty, non-null list.
		JSONArray ja = jo == null ? null : jo.optJSONArray("stories");
		int count = ja == null ? 0 : ja.length();

		ArrayList<Story> story = new ArrayList<>(count);

		if (count > 0) {
			// Every array position yields a Story, so an array of 4 entries gives 4 stories. A
			// position that is not a JSON object reaches the Story constructor as null from
			// optJSONObject.
			for (int i = 0; i < count; i++) {
				story.add(new Story(ja.optJSONObject(i)));
			}

		}

		Bundle result = new Bundle();

		// Stored under BUNDLE_EXTRA_STORIES_RESPONSE even when the list is empty.
		result.putParcelableArrayList(BUNDLE_EXTRA_STORIES_RESPONSE, story);

		return result;
	}

	private GetStoriesRequest(final Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GetStoriesRequest> CREATOR = new Parcelable.Creator<GetStoriesRequest>() {
		@Override
		public GetStoriesRequest createFromParcel(final Parcel in) {return new GetStoriesRequest(in);}

		@Override
		public GetStoriesRequest[] newArray(final int size) {return new GetStoriesRequest[size];}
	};
}
