/*
 * A ProductDoc for an application to issue a virtual card. parse returns null when either the kind
 * or the data is null, and otherwise passes the data with the key "cardName" to the ProductDoc
 * constructor. Parceling is left wholly to ProductDoc. getKindNameRes gives the display name
 * resource for the VCARD_ISSUE kind.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;

/**
 * An application to issue a virtual card.
 */
public class VCardIssueDoc extends ProductDoc {

	public static VCardIssueDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new VCardIssueDoc(docKind, data);
	}

	private VCardIssueDoc(DocKind docKind, JSONObject data) {
		super(docKind, data, "cardName");
	}

	private VCardIssueDoc(Parcel in) {
		super(in);
	}

	@Override
	protected int getKindNameRes(DocKind kind) {
		// Any kind other than VCARD_ISSUE gives 0, meaning no string resource.
		switch (kind) {
			case VCARD_ISSUE:
				return R.string.core_doc_vcard_issue;
			default:
				return 0;
		}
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
