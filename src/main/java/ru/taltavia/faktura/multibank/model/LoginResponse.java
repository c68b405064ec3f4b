/*
 * Holds the result of a sign-in: the user, the client id, an NpdLoginInfo, the available banks and
 * a push timeout. parse fills the fields from a JSON object, and the field names equal the JSON
 * keys for the Gson path the class comment names. getBankInfos guards against a null list
 * whichever path built the object.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The answer to a sign-in: the client, the banks they may use and their settings. The field names
 * are the server's keys, so Gson (the Retrofit sign-in) fills the same fields as parse.
 */
public class LoginResponse implements Parcelable {

	private User user;
	private String absClientId;
	private NpdLoginInfo npdLoginInfo;
	/**
	 * Starts as an empty list, so an object made by the no-argument constructor, as a reflective
	 * deserializer may do, has a list even when no banks are set.
	 */
	private ArrayList<BankInfo> bankInfos = new ArrayList<>();
	private Integer pushEnabledTimeout;

	public LoginResponse() {
	}

	public static LoginResponse parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		LoginResponse response = new LoginResponse();
		response.user = User.parse(json.optJSONObject("user"));
		response.absClientId = JsonParser.getNullableString(json, "absClientId");
		response.npdLoginInfo = NpdLoginInfo.parse(json.optJSONObject("npdLoginInfo"));
		response.bankInfos = parseBankInfos(json.optJSONArray("bankInfos"));
		response.pushEnabledTimeout = JsonParser.getNullableInteger(json, "pushEnabledTimeout");
		return response;
	}

	/**
	 * Always returns a list, empty for a null array; an element is kept only when BankInfo.parse
	 * returns non-null for what optJSONObject gives, which is null for an element that is not an
	 * object.
	 */
	public static ArrayList<BankInfo> parseBankInfos(JSONArray array) {
		ArrayList<BankInfo> result = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				BankInfo bankInfo = BankInfo.parse(array.optJSONObject(i));
				if (bankInfo != null) {
					result.add(bankInfo);
				}
			}
		}
		return result;
	}

	public User getUser() {
		return user;
	}

	public String getAbsClientId() {
		return absClientId;
	}

	public NpdLoginInfo getNpdLoginInfo() {
		return npdLoginInfo;
	}

	public ArrayList<BankInfo> getBankInfos() {
		// A fresh empty list is returned when the field is null, so items added to that list are
		// not kept.
		return bankInfos == null ? new ArrayList<BankInfo>() : bankInfos;
	}

	public Integer getPushEnabledTimeout() {
		return pushEnabledTimeout;
	}

	public void setPushEnabledTimeout(int pushEnabledTimeout) {
		this.pushEnabledTimeout = pushEnabledTimeout;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(user, flags);
		dest.writeString(absClientId);
		dest.writeParcelable(npdLoginInfo, flags);
		dest.writeTypedList(bankInfos);
		dest.writeValue(pushEnabledTimeout);
	}

	protected LoginResponse(Parcel in) {
		user = in.readParcelable(User.class.getClassLoader());
		absClientId = in.readString();
		npdLoginInfo = in.readParcelable(NpdLoginInfo.class.getClassLoader());
		bankInfos = in.createTypedArrayList(BankInfo.CREATOR);
		pushEnabledTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
		@Override
		public LoginResponse createFromParcel(Parcel in) {
			return new LoginResponse(in);
		}

		@Override
		public LoginResponse[] newArray(int size) {
			return new LoginResponse[size];
		}
	};
}
