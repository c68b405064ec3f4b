package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An application to repay a loan early.
 */
public class LoanEarlyRepaymentDoc extends Document {

	private String loanName;

	public static LoanEarlyRepaymentDoc parse(DocKind docKind, JSONObject data) {
		if (docKind == null || data == null) {
			return null;
		}
		return new LoanEarlyRepaymentDoc(docKind, data);
	}

	private LoanEarlyRepaymentDoc(DocKind docKind, JSONObject data) {
		super(docKind, data);
		loanName = JsonParser.getNullableString(data, "loanName");
	}

	@Override
	public String getProductName() {
		return loanName;
	}

	@Override
	public String getListName(Context context) {
		return (subject == null ? getName(context) : subject) + (loanName == null ? "" : "\n" + loanName) + (number == null ? "" : " №" + number);
	}

	@Override
	public String getName(Context context) {
		if (context == null || kind == null) {
			return null;
		}
		switch (kind) {
			case LOAN_EARLY_REPAY:
				return context.getString(R.string.core_doc_loan_early_repay);
			default:
				return subject;
		}
	}

	private LoanEarlyRepaymentDoc(Parcel in) {
		super(in);
		loanName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(loanName);
	}

	public static final Parcelable.Creator<LoanEarlyRepaymentDoc> CREATOR = new Parcelable.Creator<LoanEarlyRepaymentDoc>() {
		@Override
		public LoanEarlyRepaymentDoc createFromParcel(Parcel in) {
			return new LoanEarlyRepaymentDoc(in);
		}

		@Override
		public LoanEarlyRepaymentDoc[] newArray(int size) {
			return new LoanEarlyRepaymentDoc[size];
		}
	};
}
