/*
 * Builds the flat mixed list behind a grouped operations screen, where date headings and
 * AdapterOperation items alternate. addOperation appends items in arrival order and inserts a
 * heading only when the date changes, so operations must be added already sorted by date.
 * isOperation, getDate and getOperation let an adapter tell a row's kind by position, and only the
 * heading's date string is parcelled.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * The date heading of a group of operations in a list of operations: the list holds a heading,
 * then the operations of its date, then the next heading, and so on.
 */
public class OperationsByDate implements Parcelable {

	private final String date;

	private OperationsByDate(String date) {
		this.date = date;
	}

	/**
	 * Adds the operation at the end of the list, after a heading of its date when the last
	 * operation is of another date.
	 *
	 * @param date the date to group by; null adds the operation alone, with no heading (a list of
	 *             operations only, as the main page's)
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void addOperation(List list, AdapterOperation operation, String date) {
		if (date == null) {
			list.add(operation);
			return;
		}
		// Walks back from the end to find the most recent heading, skipping the operations that
		// follow it.
		String lastDay = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			Object item = list.get(i);
			if (item instanceof OperationsByDate) {
				lastDay = ((OperationsByDate) item).date;
				break;
			}
		}
		// With list [heading "01.02", op] and date "01.02" no heading is added; with "02.02" a new
		// heading is appended first; a non-empty list with no heading yet leaves lastDay null and
		// so always gets one.
		if (list.isEmpty() || !TextUtils.equals(lastDay, date)) {
			list.add(new OperationsByDate(date));
		}
		list.add(operation);
	}

	public static boolean isOperation(List<?> list, int position) {
		// An out-of-range position answers false instead of throwing, so it is safe to use for
		// neighbour checks.
		return position >= 0 && position < list.size() && list.get(position) instanceof AdapterOperation;
	}

	public static String getDate(List<?> list, int position) {
		// Unlike isOperation, an out-of-range position throws from List.get; a non-heading row
		// gives null.
		Object item = list.get(position);
		return item instanceof OperationsByDate ? ((OperationsByDate) item).date : null;
	}

	public static AdapterOperation getOperation(List<?> list, int position) {
		Object item = list.get(position);
		return item instanceof AdapterOperation ? (AdapterOperation) item : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
	}

	public static final Creator<OperationsByDate> CREATOR = new Creator<OperationsByDate>() {
		@Override
		public OperationsByDate createFromParcel(Parcel in) {
			return new OperationsByDate(in.readString());
		}

		@Override
		public OperationsByDate[] newArray(int size) {
			return new OperationsByDate[size];
		}
	};
}
