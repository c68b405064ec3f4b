/*
 * Reads the details of a virtual card application from JSON on top of what AbstractDocView reads:
 * the linked account, three nullable amounts, the account debited, whether it can be revoked with
 * its RevokeInfo, and its list of states. parseStates is package-visible and static, so other
 * views in the package can reuse it. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The detail of an application for a virtual card: the account it is attached to, the amounts,
 * the account debited, the states, and whether it can still be revoked.
 */
public class VCardIssueDocView extends AbstractDocView {
	private String linkToAccount;
	/**
	 * The three amounts are boxed so that missing values stay null; writeValue and readValue carry
	 * that null through a parcel.
	 */
	private Double amount;
	private Double commissionAmount;
	private Double totalAmount;
	private String accountDebitNumber;
	private boolean canRevoke;
	private RevokeInfo revokeInfo;
	private ArrayList<State> states;

	public static VCardIssueDocView parse(JSONObject json) {
		return json == null ? null : new VCardIssueDocView(json);
	}

	private VCardIssueDocView(JSONObject json) {
		// The superclass reads its own fields from the same JSON object first.
		super(json);
		linkToAccount = JsonParser.getNullableString(json, "linkToAccount");
		amount = JsonParser.getNullableDouble(json, "amount");
		commissionAmount = JsonParser.getNullableDouble(json, "commissionAmount");
		totalAmount = JsonParser.getNullableDouble(json, "totalAmount");
		accountDebitNumber = JsonParser.getNullableString(json, "accountDebitNumber");
		canRevoke = JsonParser.getBoolean(json, "canRevoke");
		revokeInfo = RevokeInfo.parse(json.optJSONObject("revokeInfo"));
		// states is null, not an empty list, when the server sends no states or an empty array, so
		// getStates callers must handle null.
		states = parseStates(json.optJSONArray("states"));
	}

	/**
	 * A missing or empty array gives null. Entries for which State.parse returns null are left
	 * out, so an array of three whose second entry is not an object yields a list of two.
	 */
	static ArrayList<State> parseStates(JSONArray array) {
		if (array == null || array.length() == 0) {
			return null;
		}
		// Sized from the array, so no growth is needed even though skipped entries can leave it
		// shorter.
		ArrayList<State> states = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			State state = State.parse(array.optJSONObject(i));
			if (state != null) {
				states.add(state);
			}
		}
		return states;
	}

	public String getLinkToAccount() {
		return linkToAccount;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getCommissionAmount() {
		return commissionAmount;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public String getAccountDebitNumber() {
		return accountDebitNumber;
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
		dest.writeString(linkToAccount);
		// writeValue keeps null amounts as null; primitive writes would not allow them.
		dest.writeValue(amount);
		dest.writeValue(commissionAmount);
		dest.writeValue(totalAmount);
		dest.writeString(accountDebitNumber);
		dest.writeByte((byte) (canRevoke ? 1 : 0));
		dest.writeParcelable(revokeInfo, flags);
		// writeTypedList(null) writes a -1 length and createTypedArrayList then returns null, so a
		// null states list stays null.
		dest.writeTypedList(states);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private VCardIssueDocView(Parcel in) {
		linkToAccount = in.readString();
		amount = (Double) in.readValue(Double.class.getClassLoader());
		commissionAmount = (Double) in.readValue(Double.class.getClassLoader());
		totalAmount = (Double) in.readValue(Double.class.getClassLoader());
		accountDebitNumber = in.readString();
		canRevoke = in.readByte() != 0;
		revokeInfo = in.readParcelable(RevokeInfo.class.getClassLoader());
		states = in.createTypedArrayList(State.CREATOR);
	}

	public static final Parcelable.Creator<VCardIssueDocView> CREATOR = new Parcelable.Creator<VCardIssueDocView>() {
		@Override
		public VCardIssueDocView createFromParcel(Parcel in) {
			return new VCardIssueDocView(in);
		}

		@Override
		public VCardIssueDocView[] newArray(int size) {
			return new VCardIssueDocView[size];
		}
	};
}
