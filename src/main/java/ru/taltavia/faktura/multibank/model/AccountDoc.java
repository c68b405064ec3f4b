package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An application to open or close an account.
 */
public class AccountDoc extends Document {

	private String accountName;

	public static AccountDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new AccountDoc(docKind, data);
	}

	private AccountDoc(DocKind docKind, JSONObject data) {
		super(docKind, data);
		accountName = JsonParser.getNullableString(data, "accountName");
	}

	@Override
	public String getProductName() {
		return accountName;
	}

	@Override
	public String getListName(Context context) {
		return (subject == null ? getName(context) : subject) + (accountName == null ? "" : "\n" + accountName) + (number == null ? "" : " №" + number);
	}

	@Override
	public String getName(Context context) {
		if (context == null || kind == null) {
			return null;
		}
		switch (kind) {
			case ACCOUNT_OPEN:
				return context.getString(R.string.core_doc_account_open);
			case ACCOUNT_CLOSE:
				return context.getString(R.string.core_doc_account_close);
			default:
				return subject;
		}
	}

	private AccountDoc(Parcel in) {
		super(in);
		accountName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(accountName);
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
