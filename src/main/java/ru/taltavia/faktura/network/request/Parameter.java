/*
 * An immutable name/value pair that a request sends. It can travel in a Parcel, and equals and
 * hashCode compare both fields with nulls allowed, so Request can compare whole parameter lists.
 */
package ru.taltavia.faktura.network.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A named request parameter.
 */
public class Parameter implements Parcelable {

	private final String name;
	private final String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Parameter)) return false;
		Parameter other = (Parameter) o;
		// TextUtils.equals treats two nulls as equal, so two pairs with the same name and null
		// values are equal.
		return TextUtils.equals(name, other.name) && TextUtils.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Combines the two hashes as name*31+value, with null counting as 0, so pairs that are
		// equal under equals give the same code.
		return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes name then value; the Parcel constructor below must read them in this same order.
		dest.writeString(name);
		dest.writeString(value);
	}

	protected Parameter(Parcel in) {
		name = in.readString();
		value = in.readString();
	}

	public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
		@Override
		public Parameter createFromParcel(Parcel in) {
			return new Parameter(in);
		}

		@Override
		public Parameter[] newArray(int size) {
			return new Parameter[size];
		}
	};
}
