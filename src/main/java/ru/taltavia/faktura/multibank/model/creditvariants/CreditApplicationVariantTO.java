package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditState;

/**
 * A credit application as the variants answer gives it: number, date, state, the bank's comment on
 * its decision and the decision's variants (none while the bank has not decided).
 */
public class CreditApplicationVariantTO implements Parcelable {

	public enum Actions {
		CANCEL
	}

	protected String id;
	protected String date;
	protected String pprId;
	protected CreditState state;
	protected String applicationDecisionComment;
	protected String treeRoute;
	protected ArrayList<CreditVariantTO> creditVariant;
	protected ArrayList<String> actions;

	protected CreditApplicationVariantTO(JSONObject json) {
		id = JsonParser.getNullableString(json, "id");
		date = JsonParser.getNullableString(json, "date");
		pprId = JsonParser.getNullableString(json, "pprId");
		state = CreditState.parse(json.optJSONObject("state"));
		applicationDecisionComment = JsonParser.getNullableString(json, "applicationDecisionComment");
		treeRoute = JsonParser.getNullableString(json, "treeRoute");
		JSONArray variants = json.optJSONArray("creditVariant");
		if (variants != null) {
			creditVariant = new ArrayList<>();
			for (int i = 0; i < variants.length(); i++) {
				CreditVariantTO variant = CreditVariantTO.parse(variants.optJSONObject(i));
				if (variant != null) {
					creditVariant.add(variant);
				}
			}
		}
		actions = CreditVariantTO.parseStrings(json.optJSONArray("actions"));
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

	public List<CreditVariantTO> getCreditVariant() {
		return creditVariant;
	}

	public List<String> getActions() {
		return actions;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(date);
		dest.writeString(pprId);
		dest.writeParcelable(state, flags);
		dest.writeString(applicationDecisionComment);
		dest.writeString(treeRoute);
		dest.writeByte((byte) (creditVariant != null ? 1 : 0));
		if (creditVariant != null) {
			dest.writeTypedList(creditVariant);
		}
		dest.writeStringList(actions);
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
		if (in.readByte() != 0) {
			creditVariant = in.createTypedArrayList(CreditVariantTO.CREATOR);
		}
		actions = in.createStringArrayList();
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
