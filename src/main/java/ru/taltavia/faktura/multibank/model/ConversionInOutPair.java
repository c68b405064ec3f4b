/*
 * Identifies one exchange direction at one bank so it can serve as a hash key for the stored
 * rates. Equality and hash cover the bank id and both currencies, and two null currencies count as
 * equal. The pair cannot change once built, and the parcel carries the same three values in
 * constructor order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A currency pair of an exchange at one bank: the key of the kept exchange rates.
 */
public class ConversionInOutPair implements Parcelable {

	private final long bankId;
	private final Currency from;
	private final Currency to;

	public ConversionInOutPair(long bankId, Currency from, Currency to) {
		this.bankId = bankId;
		this.from = from;
		this.to = to;
	}

	public long getBankId() {
		return bankId;
	}

	public Currency getFrom() {
		return from;
	}

	public Currency getTo() {
		return to;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ConversionInOutPair)) return false;
		ConversionInOutPair other = (ConversionInOutPair) o;
		// Order matters: a pair and its reverse are not equal.
		return bankId == other.bankId && equal(from, other.from) && equal(to, other.to);
	}

	private static boolean equal(Currency a, Currency b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of bankId, so ids that differ only above them share
		// a hash, though equals still tells them apart. With bankId 2 and both currencies null,
		// the hash is 2*961 = 1922.
		return (int) bankId * 31 * 31 + (from == null ? 0 : from.hashCode()) * 31 + (to == null ? 0 : to.hashCode());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(bankId);
		dest.writeParcelable(from, flags);
		dest.writeParcelable(to, flags);
	}

	protected ConversionInOutPair(Parcel in) {
		bankId = in.readLong();
		from = in.readParcelable(Currency.class.getClassLoader());
		to = in.readParcelable(Currency.class.getClassLoader());
	}

	public static final Creator<ConversionInOutPair> CREATOR = new Creator<ConversionInOutPair>() {
		@Override
		public ConversionInOutPair createFromParcel(Parcel in) {
			return new ConversionInOutPair(in);
		}

		@Override
		public ConversionInOutPair[] newArray(int size) {
			return new ConversionInOutPair[size];
		}
	};
}
