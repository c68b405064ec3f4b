/*
 * A Document subtype for a card issue application that adds one field, the card name. It reads the
 * name from JSON in parse and carries it through a Parcel. parse returns null when either the kind
 * or the data is missing. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them: superclass fields first, then cardName.
 */
package ru.taltavia.faktura.multibank.model.freedoc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.Document;

public class CardIssueDoc extends Document{

	private String cardName;

	public static CardIssueDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new CardIssueDoc(docKind, data);
	}

	private CardIssueDoc(DocKind docKind, JSONObject data) {
		super(docKind, data);
		cardName = JsonParser.getNullableString(data, "cardName");
	}

	@Override
	public String getProductName() {
		return cardName;
	}

	@Override
	public String getListName(Context context) {
		// subject and number come from Document; for subject "A", card "B" and number "7" the
		// result is "A\nB №7", and a null card name prints as "null".
		return subject + "\n" + cardName + " №" + number;
	}

	@Override
	public String getName(Context context) {
		// With a null context this returns null rather than a string.
		return context == null ? null : context.getString(R.string.application_for_issue);
	}

	private CardIssueDoc(Parcel in) {
		super(in);
		cardName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(cardName);
	}

	public static final Parcelable.Creator<CardIssueDoc> CREATOR = new Parcelable.Creator<CardIssueDoc>() {
		public CardIssueDoc createFromParcel(Parcel in) {
			return new CardIssueDoc(in);

		}

		public CardIssueDoc[] newArray(int size) {
			return new CardIssueDoc[size];
		}
	};
}
