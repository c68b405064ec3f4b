package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The signed-in client. The statics hold the current client's data for the screens that read it
 * directly.
 */
public class User implements Parcelable {

	public static String USER_PHONE;
	public static String USER_EMAIL;
	public static String USER_ID;
	public static String USER_NAME;
	public static String USER_EN_NAME;

	private String userRegNumber;
	private String sessionUuid;
	private String phone;
	private String email;
	private String userId;
	private String name;
	private String firstName;
	private String enName;
	private boolean isMW;

	public User() {
	}

	public static User parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		User user = new User();
		user.userRegNumber = JsonParser.getNullableString(json, "userRegNumber");
		user.sessionUuid = JsonParser.getNullableString(json, "sessionUuid");
		user.phone = JsonParser.getNullableString(json, "phone");
		user.email = JsonParser.getNullableString(json, "email");
		user.userId = JsonParser.getNullableString(json, "userId");
		user.name = JsonParser.getNullableString(json, "name");
		user.firstName = JsonParser.getNullableString(json, "firstName");
		user.enName = JsonParser.getNullableString(json, "enName");
		user.isMW = JsonParser.getBoolean(json, "isMW");
		return user;
	}

	public String getUserRegNumber() {
		return userRegNumber;
	}

	public String getSessionUuid() {
		return sessionUuid;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getEnName() {
		return enName;
	}

	public boolean isMW() {
		return isMW;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userRegNumber);
		dest.writeString(sessionUuid);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(firstName);
		dest.writeString(enName);
		dest.writeByte((byte) (isMW ? 1 : 0));
	}

	protected User(Parcel in) {
		userRegNumber = in.readString();
		sessionUuid = in.readString();
		phone = in.readString();
		email = in.readString();
		userId = in.readString();
		name = in.readString();
		firstName = in.readString();
		enName = in.readString();
		isMW = in.readByte() == 1;
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
