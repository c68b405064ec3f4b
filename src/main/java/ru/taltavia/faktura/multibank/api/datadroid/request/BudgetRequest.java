/*
 * Sends a budget or customs payment form to the server in one of two modes, chosen by the URL the
 * request was built with. pay submits the filled form, and onChangeEvent asks for a refreshed form
 * after one field changed. Both go through the private constructor, which copies every form field
 * as a parameter plus the payment type and bank id. parse looks at getUrl to decide whether the
 * answer is a payment result handled by PayRequest or a new BudgetForm.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.forms.BudgetForm;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.ui.fragment.BudgetFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * A payment to the budget or a customs fee: the form's fields are sent as they are. A change of a
 * field that the form marks asks the server for the form again.
 */
public class BudgetRequest extends PayRequest {
	public static final String URL = "json/budgetPay";
	public static final String CHANGE_EVENT_URL = "json/budgetPayFormChangeEvent";

	/**
	 * Private so that every request is built through pay or onChangeEvent, which pick the URL that
	 * parse later branches on.
	 */
	private BudgetRequest(String url, FormLayout formLayout, String templateId, String pfmCategory,
						  BudgetFragment.TYPE_PAYMENT type) {
		super(url, NetworkConnection.Method.POST, templateId, pfmCategory);
		// Fields are appended in the order the layout returns them, each under its own reqKey.
		for (FieldToServer field : formLayout.getFields()) {
			appendParameter(field.getReqKey(), field.getValue());
		}
		// A null type is sent as a null value rather than skipped.
		appendParameter("type", type == null ? null : type.name());
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	/**
	 * Pays by the form; ks is the correspondent account of the payee's bank.
	 */
	public static BudgetRequest pay(FormLayout formLayout, String templateId, String pfmCategory,
									BudgetFragment.TYPE_PAYMENT type, String ks) {
		BudgetRequest request = new BudgetRequest(URL, formLayout, templateId, pfmCategory, type);
		request.appendParameter("ks", ks);
		return request;
	}

	/**
	 * The form as it is after the field reqKey changed.
	 */
	public static BudgetRequest onChangeEvent(FormLayout formLayout, String reqKey, BudgetFragment.TYPE_PAYMENT type) {
		// A form refresh is not a payment, so it carries no template id or PFM category.
		BudgetRequest request = new BudgetRequest(CHANGE_EVENT_URL, formLayout, null, null, type);
		request.appendParameter("lastParamName", reqKey);
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Any URL other than the change-event one is treated as a payment answer. This means the
		// URL has to come back intact after parceling for the right branch to run.
		if (!CHANGE_EVENT_URL.equals(getUrl())) {
			return super.parse(output);
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable(CHANGE_EVENT_URL, BudgetForm.parse(ErrorHandler.processErrors(output)));
		return bundle;
	}

	/**
	 * Parcelable CREATOR; restores the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<BudgetRequest> CREATOR = new Parcelable.Creator<BudgetRequest>() {
		@Override
		public BudgetRequest createFromParcel(Parcel in) {
			return new BudgetRequest(in);
		}

		@Override
		public BudgetRequest[] newArray(int size) {
			return new BudgetRequest[size];
		}
	};

	private BudgetRequest(Parcel in) {
		super(in);
	}
}
