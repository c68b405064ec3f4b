/*
 * Builds one history page from the server's JSON and restores it from a Parcel. The JSON
 * constructor always creates the operations list, which is empty when the object or its array is
 * missing. Each totals list stays null when its key is absent and is empty only when its array is
 * empty. writeToParcel and the Parcel constructor handle the three lists in the same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the history: the operations the server found for a filter, and (when asked for) the
 * totals of the expenses and the incoming by currency.
 */
public class PfmOperationsList implements Parcelable {

	protected ArrayList<PfmOperation> pfmOperations;
	protected ArrayList<TotalAmount> expenses;
	protected ArrayList<TotalAmount> incoming;

	protected PfmOperationsList(JSONObject json) {
		// A null json is accepted and yields an empty operations list and null totals.
		JSONArray array = json == null ? null : json.optJSONArray("operations");
		int count = array == null ? 0 : array.length();
		pfmOperations = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Elements that PfmOperation.parse turns into null are dropped, so the list can be
			// shorter than the array.
			PfmOperation operation = PfmOperation.parse(array.optJSONObject(i));
			if (operation != null) {
				pfmOperations.add(operation);
			}
		}
		expenses = parseTotals(json == null ? null : json.optJSONArray("expenses"));
		incoming = parseTotals(json == null ? null : json.optJSONArray("incoming"));
	}

	/**
	 * Returns null, not an empty list, for a missing array, so callers can tell totals that were
	 * not sent from totals that are empty.
	 */
	private static ArrayList<TotalAmount> parseTotals(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<TotalAmount> totals = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			TotalAmount total = TotalAmount.parse(array.optJSONObject(i));
			if (total != null) {
				totals.add(total);
			}
		}
		return totals;
	}

	public static PfmOperationsList parse(JSONObject json) {
		return new PfmOperationsList(json);
	}

	public ArrayList<PfmOperation> getPfmOperations() {
		return pfmOperations;
	}

	public ArrayList<TotalAmount> getExpenses() {
		return expenses;
	}

	public ArrayList<TotalAmount> getIncoming() {
		return incoming;
	}

	public boolean isPfmOperationsEmpty() {
		return pfmOperations == null || pfmOperations.isEmpty();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor; a null list is written as such and
		// read back as null by createTypedArrayList.
		dest.writeTypedList(pfmOperations);
		dest.writeTypedList(expenses);
		dest.writeTypedList(incoming);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PfmOperationsList(Parcel in) {
		pfmOperations = in.createTypedArrayList(PfmOperation.CREATOR);
		expenses = in.createTypedArrayList(TotalAmount.CREATOR);
		incoming = in.createTypedArrayList(TotalAmount.CREATOR);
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
