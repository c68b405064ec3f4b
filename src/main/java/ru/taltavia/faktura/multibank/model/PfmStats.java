/*
 * Parses a period's totals and category legends from JSON and exposes the legends by position, as
 * a list for a chart or adapter. parse rejects a null object because the constructor reads from
 * json directly. showTotals decides whether the totals row appears.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The client's money in a period: the incoming and the expenses in total, and the expenses by
 * category (the legends of the chart).
 */
public class PfmStats implements Parcelable {

	protected TotalAmount incoming;
	protected TotalAmount expenses;
	/**
	 * Initialised empty so isEmpty, size and get work after JSON parsing even without a "legends"
	 * array.
	 */
	protected ArrayList<PfmLegend> legends = new ArrayList<>();

	protected PfmStats(JSONObject json) {
		incoming = TotalAmount.parse(json.optJSONObject("incoming"));
		expenses = TotalAmount.parse(json.optJSONObject("expenses"));
		JSONArray array = json.optJSONArray("legends");
		// The null check sits in the loop condition, so a missing array means zero iterations;
		// null legends from PfmLegend.parse are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			PfmLegend legend = PfmLegend.parse(array.optJSONObject(i));
			if (legend != null) {
				legends.add(legend);
			}
		}
	}

	public static PfmStats parse(JSONObject json) {
		return json == null ? null : new PfmStats(json);
	}

	public boolean isEmpty() {
		return legends.isEmpty();
	}

	public int size() {
		return legends.size();
	}

	public PfmLegend get(int position) {
		return legends.get(position);
	}

	/**
	 * Whether the totals row (incoming and expenses) is shown above the legends.
	 */
	public boolean showTotals() {
		// One present total is enough: a stats object with only expenses still shows the row.
		return incoming != null || expenses != null;
	}

	public TotalAmount getIncoming() {
		return incoming;
	}

	public TotalAmount getExpenses() {
		return expenses;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(incoming, flags);
		dest.writeParcelable(expenses, flags);
		// legends is written last and read last; either total may be null and comes back null.
		dest.writeTypedList(legends);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PfmStats(Parcel in) {
		incoming = in.readParcelable(TotalAmount.class.getClassLoader());
		expenses = in.readParcelable(TotalAmount.class.getClassLoader());
		legends = in.createTypedArrayList(PfmLegend.CREATOR);
	}

	public static final Creator<PfmStats> CREATOR = new Creator<PfmStats>() {
		@Override
		public PfmStats createFromParcel(Parcel in) {
			return new PfmStats(in);
		}

		@Override
		public PfmStats[] newArray(int size) {
			return new PfmStats[size];
		}
	};
}
