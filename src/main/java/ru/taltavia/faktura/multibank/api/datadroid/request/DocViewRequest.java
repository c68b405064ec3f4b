/*
 * Asks for the detail of a document of one of three kinds and parses it with the model class for
 * that kind, so the kind picks both the request and the parser. requestDoc is the only way in and
 * returns null for any other kind, so callers must check for null before sending. The kind is kept
 * in a field because parse needs it after the answer arrives, and it travels through the parcel by
 * name.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CardIssueDocView;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.LoanEarlyRepaymentDocView;
import ru.taltavia.faktura.multibank.model.VCardIssueDocView;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The detail of a document (an application) as the bank shows it. Only some kinds have one; the
 * others are shown from what the list gave.
 */
public class DocViewRequest extends Request {
	public static final String URL = "json/getDocView";
	public static final String BUNDLE_DATA = "saved_bundle_data";

	private final Document.DocKind kind;

	private DocViewRequest(Document.DocKind kind, long id) {
		super(URL, NetworkConnection.Method.POST);
		this.kind = kind;
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("kind", kind.name());
		appendParameter("id", id);
	}

	/**
	 * The request for the document's detail, or null when its kind has none.
	 */
	public static DocViewRequest requestDoc(Document.DocKind kind, long id) {
		if (kind == null) {
			return null;
		}
		switch (kind) {
			case CARD_ISSUE:
			case VCARD_ISSUE:
			case LOAN_EARLY_REPAY:
				// For example, requestDoc(CARD_ISSUE, 15) sends the bank id, kind "CARD_ISSUE" and
				// id 15.
				return new DocViewRequest(kind, id);
			default:
				return null;
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		switch (kind) {
			case CARD_ISSUE:
				bundle.putParcelable(BUNDLE_DATA, CardIssueDocView.parse(data));
				break;
			case VCARD_ISSUE:
				bundle.putParcelable(BUNDLE_DATA, VCardIssueDocView.parse(data));
				break;
			case LOAN_EARLY_REPAY:
				bundle.putParcelable(BUNDLE_DATA, LoanEarlyRepaymentDocView.parse(data));
				break;
			// Any other kind leaves the bundle without BUNDLE_DATA.
			default:
				break;
		}
		return bundle;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The name is written after the base fields, and the Parcel constructor reads it after
		// super(in); the two orders must stay the same.
		dest.writeString(kind.name());
	}

	public static final Parcelable.Creator<DocViewRequest> CREATOR = new Parcelable.Creator<DocViewRequest>() {
		@Override
		public DocViewRequest createFromParcel(Parcel in) {
			return new DocViewRequest(in);
		}

		@Override
		public DocViewRequest[] newArray(int size) {
			return new DocViewRequest[size];
		}
	};

	private DocViewRequest(Parcel in) {
		super(in);
		// valueOf throws if the stored name does not match a DocKind constant.
		kind = Document.DocKind.valueOf(in.readString());
	}
}
