package ru.taltavia.faktura.multibank.api.fcm.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push with a confirmation code: the code, the operation it confirms and the message's text.
 */
public class OtpMessage implements Parcelable {

	private final String otp;
	private final int reqRef;
	private final String text;

	public OtpMessage(String otp, int reqRef, String text) {
		this.otp = otp;
		this.reqRef = reqRef;
		this.text = text;
	}

	public String getOtp() {
		return otp;
	}

	public int getReqRef() {
		return reqRef;
	}

	public String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(otp);
		dest.writeInt(reqRef);
		dest.writeString(text);
	}

	protected OtpMessage(Parcel in) {
		otp = in.readString();
		reqRef = in.readInt();
		text = in.readString();
	}

	public static final Creator<OtpMessage> CREATOR = new Creator<OtpMessage>() {
		@Override
		public OtpMessage createFromParcel(Parcel in) {
			return new OtpMessage(in);
		}

		@Override
		public OtpMessage[] newArray(int size) {
			return new OtpMessage[size];
		}
	};
}
