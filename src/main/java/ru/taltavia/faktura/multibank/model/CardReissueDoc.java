package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An application to reissue a card.
 */
public class CardReissueDoc extends Document {

	private String cardName;

	public static CardReissueDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new CardReissueDoc(docKind, data);
	}

	private CardReissueDoc(DocKind docKind, JSONObject data) {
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
			case CARD_REISSUE:
				return context.getString(R.string.core_doc_card_reissue);
			default:
				return subject;
		}
	}

	private CardReissueDoc(Parcel in) {
		super(in);
		cardName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(cardName);
	}

	public static final Parcelable.Creator<CardReissueDoc> CREATOR = new Parcelable.Creator<CardReissueDoc>() {
		@Override
		public CardReissueDoc createFromParcel(Parcel in) {
			return new CardReissueDoc(in);
		}

		@Override
		public CardReissueDoc[] newArray(int size) {
			return new CardReissueDoc[size];
		}
	};
}
