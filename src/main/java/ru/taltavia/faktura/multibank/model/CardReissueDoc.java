/*
 * Models a card reissue application as a ProductDoc whose product name is read from the cardName
 * key. It is built from JSON through parse, which returns null for a null kind or data, or
 * restored from a parcel with the parent's layout.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;

/**
 * An application to reissue a card.
 */
public class CardReissueDoc extends ProductDoc {

	public static CardReissueDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new CardReissueDoc(docKind, data);
	}

	private CardReissueDoc(DocKind docKind, JSONObject data) {
		super(docKind, data, "cardName");
	}

	private CardReissueDoc(Parcel in) {
		super(in);
	}

	@Override
	protected int getKindNameRes(DocKind kind) {
		// Only CARD_REISSUE has a title string; any other kind returns 0.
		switch (kind) {
			case CARD_REISSUE:
				return R.string.core_doc_card_reissue;
			default:
				return 0;
		}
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
