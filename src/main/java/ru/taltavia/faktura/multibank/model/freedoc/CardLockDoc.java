/*
 * Wraps a card lock or unlock application from the server's JSON as a ProductDoc, passing
 * ProductDoc the "cardName" key of the data, and rebuilds it from a Parcel through CREATOR. parse
 * returns null when either the kind or the data is missing, and getKindNameRes maps the two card
 * kinds to their titles.
 */
package ru.taltavia.faktura.multibank.model.freedoc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.ProductDoc;

/**
 * An application to lock or unlock a card.
 */
public class CardLockDoc extends ProductDoc {

	public static CardLockDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new CardLockDoc(docKind, data);
	}

	private CardLockDoc(DocKind docKind, JSONObject data) {
		super(docKind, data, "cardName");
	}

	private CardLockDoc(Parcel in) {
		super(in);
	}

	@Override
	protected int getKindNameRes(DocKind kind) {
		switch (kind) {
			case CARD_LOCK:
				return R.string.core_doc_card_lock;
			case CARD_UNLOCK:
				return R.string.core_doc_card_unlock;
			default:
				// Any other kind gets 0, which names no string resource.
				return 0;
		}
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
