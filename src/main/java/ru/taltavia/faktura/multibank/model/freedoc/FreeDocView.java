/*
 * Holds the bank's view of a free document: its HTML text, the names of attached files and its
 * states. The JSON constructor copies both arrays into lists, and the Parcel constructor and
 * writeToParcel carry the same three fields in the same order. The fields and constructors are
 * protected, so a subclass can extend either path.
 */
package ru.taltavia.faktura.multibank.model.freedoc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.State;

/**
 * The bank's answer to a free document: its text (HTML), the names of the attached files and the
 * states the document went through.
 */
public class FreeDocView implements Parcelable {

	protected String htmlView;
	protected ArrayList<String> fileNames;
	protected ArrayList<State> states;

	protected FreeDocView(JSONObject json) {
		htmlView = JsonParser.getNullableString(json, "htmlView");
		JSONArray files = json.optJSONArray("fileNames");
		// Without a "fileNames" array the list stays null rather than empty, and the same holds
		// for states.
		if (files != null) {
			fileNames = new ArrayList<>(files.length());
			for (int i = 0; i < files.length(); i++) {
				fileNames.add(files.optString(i));
			}
		}
		JSONArray statesArray = json.optJSONArray("states");
		if (statesArray != null) {
			states = new ArrayList<>(statesArray.length());
			for (int i = 0; i < statesArray.length(); i++) {
				State state = State.parse(statesArray.optJSONObject(i));
				// Entries for which State.parse returns null are dropped, so the list may be
				// shorter than the JSON array.
				if (state != null) {
					states.add(state);
				}
			}
		}
	}

	public static FreeDocView parse(JSONObject json) {
		return json == null ? null : new FreeDocView(json);
	}

	public String getHtmlView() {
		return htmlView;
	}

	public ArrayList<String> getFileNames() {
		return fileNames;
	}

	public ArrayList<State> getStates() {
		return states;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(htmlView);
		dest.writeStringList(fileNames);
		dest.writeTypedList(states);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected FreeDocView(Parcel in) {
		htmlView = in.readString();
		// createStringArrayList and createTypedArrayList give null for a list written as null, so
		// a view without files or states keeps its nulls across the round trip.
		fileNames = in.createStringArrayList();
		states = in.createTypedArrayList(State.CREATOR);
	}

	public static final Creator<FreeDocView> CREATOR = new Creator<FreeDocView>() {
		@Override
		public FreeDocView createFromParcel(Parcel in) {
			return new FreeDocView(in);
		}

		@Override
		public FreeDocView[] newArray(int size) {
			return new FreeDocView[size];
		}
	};
}
