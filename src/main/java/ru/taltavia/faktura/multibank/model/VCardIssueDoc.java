package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An application to issue a virtual card.
 */
public class VCardIssueDoc extends Document {

	private String cardName;

	public static VCardIssueDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new VCardIssueDoc(docKind, data);
	}

	private VCardIssueDoc(DocKind docKind, JSONObject data) {
		super(docKind, data);
		cardName = JsonParser.getNullableString(data, "cardName");
	}

	@Override
	public String getProductName() {
		return cardName;
	}

	@Override
	public String getListName(Context context) {
		return (subject == null ? getName(context) : subject) + (cardName == null ? "" : "\n" + cardName) + (number == null ? "" : " №" + number);
	}

	@Override
	public String getName(Context context) {
		if (context == null || kind == null) {
			return null;
		}
		switch (kind) {
			case VCARD_ISSUE:
				return context.getString(R.string.core_doc_vcard_issue);
			default:
				return subject;
		}
	}

	private VCardIssueDoc(Parcel in) {
		super(in);
		cardName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(cardName);
	}

	public static final Parcelable.Creator<VCardIssueDoc> CREATOR = new Parcelable.Creator<VCardIssueDoc>() {
		@Override
		public VCardIssueDoc createFromParcel(Parcel in) {
			return new VCardIssueDoc(in);
		}

		@Override
		public VCardIssueDoc[] newArray(int size) {
			return new VCardIssueDoc[size];
		}
	};
}
