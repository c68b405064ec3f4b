package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An application to open or close a deposit.
 */
public class DepositDoc extends Document {

	private String depositName;

	public static DepositDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new DepositDoc(docKind, data);
	}

	private DepositDoc(DocKind docKind, JSONObject data) {
		super(docKind, data);
		depositName = JsonParser.getNullableString(data, "depositName");
	}

	@Override
	public String getProductName() {
		return depositName;
	}

	@Override
	public String getListName(Context context) {
		return (subject == null ? getName(context) : subject) + (depositName == null ? "" : "\n" + depositName) + (number == null ? "" : " №" + number);
	}

	@Override
	public String getName(Context context) {
		if (context == null || kind == null) {
			return null;
		}
		switch (kind) {
			case DEPOSIT_OPEN:
				return context.getString(R.string.core_doc_deposit_open);
			case DEPOSIT_CLOSE:
				return context.getString(R.string.core_doc_deposit_close);
			default:
				return subject;
		}
	}

	private DepositDoc(Parcel in) {
		super(in);
		depositName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(depositName);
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
