/*
 * Models an application for early loan repayment as a ProductDoc, built from a document kind and
 * its JSON data or from a parcel. It passes ProductDoc the key "loanName" and maps its one kind to
 * a name resource.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;

/**
 * An application to repay a loan early.
 */
public class LoanEarlyRepaymentDoc extends ProductDoc {

	public static LoanEarlyRepaymentDoc parse(DocKind docKind, JSONObject data) {
		// Either input missing yields no document rather than a partly filled one.
		if (docKind == null || data == null) {
			return null;
		}
		return new LoanEarlyRepaymentDoc(docKind, data);
	}

	private LoanEarlyRepaymentDoc(DocKind docKind, JSONObject data) {
		super(docKind, data, "loanName");
	}

	private LoanEarlyRepaymentDoc(Parcel in) {
		super(in);
	}

	@Override
	protected int getKindNameRes(DocKind kind) {
		switch (kind) {
			case LOAN_EARLY_REPAY:
				return R.string.core_doc_loan_early_repay;
			default:
				// Every other kind gets 0, a value Android never assigns to a resource.
				return 0;
		}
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
