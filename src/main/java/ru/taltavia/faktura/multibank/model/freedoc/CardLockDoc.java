package ru.taltavia.faktura.multibank.model.freedoc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.Document;

/**
 * An application to lock or unlock a card.
 */
public class CardLockDoc extends Document {

	private String cardName;

	public static CardLockDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new CardLockDoc(docKind, data);
	}

	private CardLockDoc(DocKind docKind, JSONObject data) {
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
			case CARD_LOCK:
				return context.getString(R.string.core_doc_card_lock);
			case CARD_UNLOCK:
				return context.getString(R.string.core_doc_card_unlock);
			default:
				return subject;
		}
	}

	private CardLockDoc(Parcel in) {
		super(in);
		cardName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(cardName);
	}

	public static final Parcelable.Creator<CardLockDoc> CREATOR = new Parcelable.Creator<CardLockDoc>() {
		@Override
		public CardLockDoc createFromParcel(Parcel in) {
			return new CardLockDoc(in);
		}

		@Override
		public CardLockDoc[] newArray(int size) {
			return new CardLockDoc[size];
		}
	};
}
