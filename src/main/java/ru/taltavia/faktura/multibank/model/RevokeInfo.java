/*
 * Parses a revocation record from JSON (its type name, id, whether it may be revoked, its status,
 * reason and date) and carries it through a Parcel. The type stays a raw string, and getType
 * resolves it to a RevokeType on each call.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * What can be revoked and how: the kind and id of the document or operation.
 */
public class RevokeInfo implements Parcelable {

	protected String typeName;
	protected long id;
	protected boolean canRevoke;
	protected State status;
	protected String reason;
	protected String date;

	protected RevokeInfo() {
	}

	protected RevokeInfo(JSONObject json) {
		typeName = JsonParser.getNullableString(json, "type");
		id = JsonParser.getNotNullableLong(json, "id");
		canRevoke = JsonParser.getBoolean(json, "canRevoke");
		status = State.parse(json.optJSONObject("status"));
		// optString gives an empty string, not null, when "reason" or "date" is missing.
		reason = json.optString("reason");
		date = json.optString("date");
	}


	public long getId() {
		return id;
	}

	public boolean canRevoke() {
		return canRevoke;
	}

	/**
	 * The state of the revocation (its comment tells it).
	 */
	public State getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}

	public String getDate() {
		return date;
	}

	public static RevokeInfo parse(JSONObject json) {
		return json == null ? null : new RevokeInfo(json);
	}

	/**
	 * Matches the stored name exactly and case-sensitively: "VCARD_ISSUE" gives VCARD_ISSUE, while
	 * an unknown or null name gives null.
	 */
	public RevokeType getType() {
		for (RevokeType type : RevokeType.values()) {
			if (type.name().equals(typeName)) {
				return type;
			}
		}
		return null;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeName);
		dest.writeLong(id);
		// canRevoke is written as 1 or 0, and the constructor treats only 1 as true.
		dest.writeByte((byte) (canRevoke ? 1 : 0));
		dest.writeParcelable(status, flags);
		dest.writeString(reason);
		dest.writeString(date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in writeToParcel's order; status comes back null if it was null when written.
	 */
	protected RevokeInfo(Parcel in) {
		typeName = in.readString();
		id = in.readLong();
		canRevoke = in.readByte() == 1;
		status = in.readParcelable(State.class.getClassLoader());
		reason = in.readString();
		date = in.readString();
	}

	public static final Creator<RevokeInfo> CREATOR = new Creator<RevokeInfo>() {
		@Override
		public RevokeInfo createFromParcel(Parcel in) {
			return new RevokeInfo(in);
		}

		@Override
		public RevokeInfo[] newArray(int size) {
			return new RevokeInfo[size];
		}
	};
}
