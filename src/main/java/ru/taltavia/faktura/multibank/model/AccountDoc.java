/*
 * Specializes ProductDoc for account applications. parse builds one only when both the kind and
 * the data are present. The shared parsing is left to ProductDoc with the "accountName" key, and
 * only the display name resource is chosen here.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;

/**
 * An application to open or close an account.
 */
public class AccountDoc extends ProductDoc {

	public static AccountDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new AccountDoc(docKind, data);
	}

	private AccountDoc(DocKind docKind, JSONObject data) {
		super(docKind, data, "accountName");
	}

	private AccountDoc(Parcel in) {
		super(in);
	}

	@Override
	protected int getKindNameRes(DocKind kind) {
		switch (kind) {
			case ACCOUNT_OPEN:
				return R.string.core_doc_account_open;
			case ACCOUNT_CLOSE:
				return R.string.core_doc_account_close;
			default:
				// Any other kind gets 0, meaning no name resource from this class.
				return 0;
		}
	}

	public static final Parcelable.Creator<AccountDoc> CREATOR = new Parcelable.Creator<AccountDoc>() {
		@Override
		public AccountDoc createFromParcel(Parcel in) {
			return new AccountDoc(in);
		}

		@Override
		public AccountDoc[] newArray(int size) {
			return new AccountDoc[size];
		}
	};
}
