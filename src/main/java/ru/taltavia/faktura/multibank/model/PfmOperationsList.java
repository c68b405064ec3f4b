package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the history: the operations the server found for a filter.
 */
public class PfmOperationsList implements Parcelable {

	protected ArrayList<PfmOperation> pfmOperations;

	protected PfmOperationsList(JSONObject json) {
		JSONArray array = json == null ? null : json.optJSONArray("operations");
		int count = array == null ? 0 : array.length();
		pfmOperations = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			PfmOperation operation = PfmOperation.parse(array.optJSONObject(i));
			if (operation != null) {
				pfmOperations.add(operation);
			}
		}
	}

	public static PfmOperationsList parse(JSONObject json) {
		return new PfmOperationsList(json);
	}

	public ArrayList<PfmOperation> getPfmOperations() {
		return pfmOperations;
	}

	public boolean isPfmOperationsEmpty() {
		return pfmOperations == null || pfmOperations.isEmpty();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(pfmOperations);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PfmOperationsList(Parcel in) {
		pfmOperations = in.createTypedArrayList(PfmOperation.CREATOR);
	}

	public static final Creator<PfmOperationsList> CREATOR = new Creator<PfmOperationsList>() {
		@Override
		public PfmOperationsList createFromParcel(Parcel in) {
			return new PfmOperationsList(in);
		}

		@Override
		public PfmOperationsList[] newArray(int size) {
			return new PfmOperationsList[size];
		}
	};
}
