/*
 * Holds one credit application read from JSON: its id, date, preliminary decision id, CreditState,
 * decision comment, route string, the action strings allowed, and the variants of the bank's
 * decision. The variants list is null when the server sent none and a list otherwise. The parcel
 * keeps that difference by writing a flag byte before the list, and the Parcel constructor reads
 * the flag, then the list, in the same order.
 */
package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditState;

/**
 * A credit application of the client with the variants of the bank's decision on it (none while
 * there is no decision yet).
 */
public class CreditApplicationVariantTO implements Parcelable {

	/**
	 * What the client can do with the application.
	 */
	public enum Actions {
		CANCEL
	}

	protected String id;
	protected String date;
	protected String pprId;
	protected CreditState state;
	protected String applicationDecisionComment;
	protected String treeRoute;
	/**
	 * Plain strings rather than Actions values; they are read with CreditVariantTO.readStrings.
	 */
	protected ArrayList<String> actions;
	protected ArrayList<CreditVariantTO> creditVariant;

	protected CreditApplicationVariantTO(JSONObject json) {
		id = JsonParser.getNullableString(json, "id");
		date = JsonParser.getNullableString(json, "date");
		pprId = JsonParser.getNullableString(json, "pprId");
		state = CreditState.parse(json.optJSONObject("state"));
		applicationDecisionComment = JsonParser.getNullableString(json, "applicationDecisionComment");
		treeRoute = JsonParser.getNullableString(json, "treeRoute");
		actions = CreditVariantTO.readStrings(json.optJSONArray("actions"));
		JSONArray variants = json.optJSONArray("creditVariant");
		// With no "creditVariant" array the field stays null. An empty array gives an empty list,
		// and entries that CreditVariantTO.parse turns into null are left out.
		if (variants != null) {
			creditVariant = new ArrayList<>(variants.length());
			for (int i = 0; i < variants.length(); i++) {
				CreditVariantTO variant = CreditVariantTO.parse(variants.optJSONObject(i));
				if (variant != null) {
					creditVariant.add(variant);
				}
			}
		}
	}

	public static CreditApplicationVariantTO parse(JSONObject json) {
		return json == null ? null : new CreditApplicationVariantTO(json);
	}

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	/**
	 * The preliminary decision the application came from, if any.
	 */
	public String getPprId() {
		return pprId;
	}

	public CreditState getState() {
		return state;
	}

	public String getApplicationDecisionComment() {
		return applicationDecisionComment;
	}

	public String getTreeRoute() {
		return treeRoute;
	}

	public ArrayList<String> getActions() {
		return actions;
	}

	/**
	 * The variants of the decision; null while there is no decision.
	 */
	public ArrayList<CreditVariantTO> getCreditVariant() {
		return creditVariant;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(date);
		dest.writeString(pprId);
		dest.writeParcelable(state, flags);
		dest.writeString(applicationDecisionComment);
		dest.writeString(treeRoute);
		dest.writeStringList(actions);
		// The flag says whether the list was null, so a null list and an empty list stay apart:
		// null writes 0 and an empty list writes 1.
		dest.writeByte((byte) (creditVariant == null ? 0 : 1));
		dest.writeTypedList(creditVariant);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditApplicationVariantTO(Parcel in) {
		id = in.readString();
		date = in.readString();
		pprId = in.readString();
		state = in.readParcelable(CreditState.class.getClassLoader());
		applicationDecisionComment = in.readString();
		treeRoute = in.readString();
		// createStringArrayList returns null when writeStringList wrote a null list.
		actions = in.createStringArrayList();
		boolean hasVariants = in.readByte() != 0;
		// The list is always read, even when the flag is 0, so that the parcel position stays in
		// step with what writeToParcel wrote.
		ArrayList<CreditVariantTO> variants = in.createTypedArrayList(CreditVariantTO.CREATOR);
		// Example: a null list writes byte 0 and is read back as null; an empty list writes byte 1
		// and is read back as an empty list.
		creditVariant = hasVariants ? variants : null;
	}

	public static final Creator<CreditApplicationVariantTO> CREATOR = new Creator<CreditApplicationVariantTO>() {
		@Override
		public CreditApplicationVariantTO createFromParcel(Parcel in) {
			return new CreditApplicationVariantTO(in);
		}

		@Override
		public CreditApplicationVariantTO[] newArray(int size) {
			return new CreditApplicationVariantTO[size];
		}
	};
}
