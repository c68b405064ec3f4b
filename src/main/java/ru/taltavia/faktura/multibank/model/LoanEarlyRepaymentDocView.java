/*
 * Holds the detail of an early repayment application on top of AbstractDocView: whether it can be
 * revoked, the revoke details and its list of states. The JSON constructor lets the base read the
 * same object, then reads its own keys, using VCardIssueDocView's states parser. The parcel
 * methods write and read the three fields declared here in one fixed order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The detail of an application for early repayment of a loan: its states and whether it can
 * still be revoked.
 */
public class LoanEarlyRepaymentDocView extends AbstractDocView {
	private boolean canRevoke;
	private RevokeInfo revokeInfo;
	private ArrayList<State> states;

	public static LoanEarlyRepaymentDocView parse(JSONObject json) {
		return json == null ? null : new LoanEarlyRepaymentDocView(json);
	}

	private LoanEarlyRepaymentDocView(JSONObject json) {
		// The base reads its keys from the same object before the fields below are set.
		super(json);
		canRevoke = JsonParser.getBoolean(json, "canRevoke");
		revokeInfo = RevokeInfo.parse(json.optJSONObject("revokeInfo"));
		states = VCardIssueDocView.parseStates(json.optJSONArray("states"));
	}

	public boolean isCanRevoke() {
		return canRevoke;
	}

	public RevokeInfo getRevokeInfo() {
		return revokeInfo;
	}

	@Override
	public ArrayList<State> getStates() {
		return states;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag goes as one byte, 1 or 0, and the reader turns any nonzero byte back into true;
		// the order canRevoke, revokeInfo, states must match the Parcel constructor.
		dest.writeByte((byte) (canRevoke ? 1 : 0));
		dest.writeParcelable(revokeInfo, flags);
		dest.writeTypedList(states);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private LoanEarlyRepaymentDocView(Parcel in) {
		canRevoke = in.readByte() != 0;
		revokeInfo = in.readParcelable(RevokeInfo.class.getClassLoader());
		states = in.createTypedArrayList(State.CREATOR);
	}

	public static final Parcelable.Creator<LoanEarlyRepaymentDocView> CREATOR = new Parcelable.Creator<LoanEarlyRepaymentDocView>() {
		@Override
		public LoanEarlyRepaymentDocView createFromParcel(Parcel in) {
			return new LoanEarlyRepaymentDocView(in);
		}

		@Override
		public LoanEarlyRepaymentDocView[] newArray(int size) {
			return new LoanEarlyRepaymentDocView[size];
		}
	};
}
