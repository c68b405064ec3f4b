/*
 * Asks the server which dates an auto payment schedule would produce. It sends the selected bank,
 * the template and the schedule fields. appendAutoPay is package-visible, so other requests here
 * can send the same schedule fields in the same form. parse builds a NextAutoPayments from the
 * answer's "object" and "message" and stores it under BUNDLE_NEXT_AUTO_PAYMENTS.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.NextAutoPayments;
import ru.taltavia.faktura.multibank.model.TemplateServiceSettings;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The dates of the next payments that an auto payment schedule gives, before it is saved.
 */
public class NextAutoPaymentsRequest extends Request {
	public static final String URL = "json/nextAutoPayments";
	public static final String BUNDLE_NEXT_AUTO_PAYMENTS = "bundle.next.auto";

	public NextAutoPaymentsRequest(TemplateServiceSettings settings) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("templateId", settings.getTemplateId());
		appendAutoPay(this, settings);
	}

	/**
	 * The schedule's fields as parameters; the days go as a comma list.
	 */
	static void appendAutoPay(Request request, TemplateServiceSettings settings) {
		request.appendParameter("autoPayActive", settings.isAutoPayActive());
		request.appendParameter("periodType", settings.getAutoPayPeriodType());
		if (settings.getPeriodDays() != null) {
			request.appendParameter("periodDays", TextUtils.join(",", settings.getPeriodDays()));
		}
		request.appendParameter("periodBegin", settings.getAutoPayPeriodBegin());
		request.appendParameter("periodEnd", settings.getAutoPayPeriodEnd());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// This call passes null and false, unlike the one-argument form used elsewhere. The lines
		// below allow a null response: NextAutoPayments.parse then gets null data and a null
		// message, so the Bundle always holds a result.
		JSONObject response = ErrorHandler.processErrors(output, null, false);
		JSONObject data = response == null ? null : response.optJSONObject("object");
		String message = response == null ? null : JsonParser.getNullableString(response, "message");
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_NEXT_AUTO_PAYMENTS, NextAutoPayments.parse(data, message));
		return bundle;
	}

	public static final Parcelable.Creator<NextAutoPaymentsRequest> CREATOR = new Parcelable.Creator<NextAutoPaymentsRequest>() {
		@Override
		public NextAutoPaymentsRequest createFromParcel(Parcel in) {
			return new NextAutoPaymentsRequest(in);
		}

		@Override
		public NextAutoPaymentsRequest[] newArray(int size) {
			return new NextAutoPaymentsRequest[size];
		}
	};

	private NextAutoPaymentsRequest(Parcel in) {
		super(in);
	}
}
