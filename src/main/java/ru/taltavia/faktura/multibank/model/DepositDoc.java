/*
 * Turns a server document about opening or closing a deposit into a ProductDoc, which does the
 * shared parsing and parcelling, and supplies the title resource for the two deposit kinds.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;

/**
 * An application to open or close a deposit.
 */
public class DepositDoc extends ProductDoc {

	public static DepositDoc parse(DocKind docKind, JSONObject data) {
		// Returns null when either the kind or the data is missing, so no partly built document is
		// handed out.
		if (docKind == null || data == null) {
			return null;
		}
		return new DepositDoc(docKind, data);
	}

	private DepositDoc(DocKind docKind, JSONObject data) {
		// The third argument is the JSON key depositName, passed to the parent with the kind and
		// the data.
		super(docKind, data, "depositName");
	}

	private DepositDoc(Parcel in) {
		super(in);
	}

	@Override
	protected int getKindNameRes(DocKind kind) {
		switch (kind) {
			case DEPOSIT_OPEN:
				return R.string.core_doc_deposit_open;
			case DEPOSIT_CLOSE:
				return R.string.core_doc_deposit_close;
			default:
				// Any other kind gets 0, meaning no string resource, since only the two deposit
				// kinds have a title here.
				return 0;
		}
	}

	public static final Parcelable.Creator<DepositDoc> CREATOR = new Parcelable.Creator<DepositDoc>() {
		@Override
		public DepositDoc createFromParcel(Parcel in) {
			return new DepositDoc(in);
		}

		@Override
		public DepositDoc[] newArray(int size) {
			return new DepositDoc[size];
		}
	};
}
