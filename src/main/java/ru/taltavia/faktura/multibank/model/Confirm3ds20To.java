/*
 * Carries the 3-D Secure 2.0 method-step data from a server response: the method URL, the server
 * transaction id, a timeout and any warnings. It is built by parse from JSON or restored from a
 * parcel. The protected no-argument constructor leaves every field unset, warnings included.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The 3-D Secure 2.0 check the card issuer asks for: where to post the method data and how long to wait.
 */
public class Confirm3ds20To implements Parcelable {

	protected String threeDSMethodURL;
	protected String threeDSServerTransID;
	protected int threeDSTimeOUT;
	protected ArrayList<Warning> warnings;

	protected Confirm3ds20To() {
	}

	protected Confirm3ds20To(JSONObject json) {
		threeDSMethodURL = JsonParser.getNullableString(json, "threeDSMethodURL");
		threeDSServerTransID = JsonParser.getNullableString(json, "threeDSServerTransID");
		// The non-nullable getter reads the timeout into a primitive int, so it is never null.
		threeDSTimeOUT = JsonParser.getNotNullableInt(json, "threeDSTimeOUT");
		// Warnings are mapped entry by entry through Warning.parse into an ArrayList, which the
		// parcel code writes as a typed list.
		warnings = ModelLists.list(json.optJSONArray("warnings"), Warning::parse);
	}

	public static Confirm3ds20To parse(JSONObject json) {
		return json == null ? null : new Confirm3ds20To(json);
	}


	public String getThreeDSMethodURL() {
		return threeDSMethodURL;
	}

	public String getThreeDSServerTransID() {
		return threeDSServerTransID;
	}

	public int getThreeDSTimeOUT() {
		return threeDSTimeOUT;
	}

	public ArrayList<Warning> getWarnings() {
		return warnings;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(threeDSMethodURL);
		dest.writeString(threeDSServerTransID);
		dest.writeInt(threeDSTimeOUT);
		// After the no-argument constructor, warnings is null; writeTypedList then writes a null
		// marker, and createTypedArrayList restores null.
		dest.writeTypedList(warnings);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Confirm3ds20To(Parcel in) {
		threeDSMethodURL = in.readString();
		threeDSServerTransID = in.readString();
		threeDSTimeOUT = in.readInt();
		warnings = in.createTypedArrayList(Warning.CREATOR);
	}

	public static final Creator<Confirm3ds20To> CREATOR = new Creator<Confirm3ds20To>() {
		@Override
		public Confirm3ds20To createFromParcel(Parcel in) {
			return new Confirm3ds20To(in);
		}

		@Override
		public Confirm3ds20To[] newArray(int size) {
			return new Confirm3ds20To[size];
		}
	};
}
