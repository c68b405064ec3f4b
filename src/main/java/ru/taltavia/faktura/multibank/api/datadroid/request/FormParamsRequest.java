/*
 * Assembles a POST request for the form parameters endpoint and turns its JSON answer into a
 * FormParams object. The public constructor fills the shared fields plus the selected bank ID.
 * Each static factory calls it with neutral values and then appends the parameters of one entry
 * point: a service, a subscription charge, a self-employed tax payment or a transfer push. parse
 * runs the answer through ErrorHandler, so server errors surface as exceptions before any
 * FormParams is built.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.ContextType;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class FormParamsRequest extends Request {
	private static final String URL = "json/formParams";

	public FormParamsRequest(Order.Type orderFormType, long pfmOperationId, String templateId,
							 ContextType contextType, boolean fromQR) {
		super(URL, NetworkConnection.Method.POST);

		// An enum type is sent by its name, and a zero pfmOperationId is sent as null rather than
		// as "0".
		appendParameter("orderFormType", orderFormType != null ? orderFormType.name() : null);
		appendParameter("pfmOperationId", pfmOperationId != 0 ? String.valueOf(pfmOperationId) : null);
		appendParameter("templateId", templateId);
		if (contextType != null) {
			appendParameter("contextType", contextType.name());
		}
		appendParameter("fromQR", fromQR);

		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	public static FormParamsRequest fromService(long pfmOperationId, String templateId, String orderFormType,
												String serviceId, boolean fromQR, Integer elsFormId, String additionalInfo,
												String advancedFormType) {
		// The constructor gets a null type, so orderFormType arrives below as a raw string chosen
		// by the caller rather than as an Order.Type name.
		FormParamsRequest request = new FormParamsRequest(null, pfmOperationId, templateId, null, fromQR);
		request.appendParameter("orderFormType", orderFormType);
		request.appendParameter("serviceId", serviceId);
		request.appendParameter("elsFormId", elsFormId);
		request.appendParameter("additionalInfo", additionalInfo);
		request.appendParameter("advancedFormType", advancedFormType);
		return request;
	}

	public static FormParamsRequest fromSubscription(String subscriptionChargeUin, long subscriptionId, boolean fromQR) {
		// A zero operation ID and a null template leave the subscription parameters below and
		// fromQR to describe the form.
		FormParamsRequest request = new FormParamsRequest(null, 0, null, null, fromQR);
		request.appendParameter("orderFormType", Order.Type.SUBSCRIPTION_PAYMENT.name());
		request.appendParameter("subscriptionChargeUin", subscriptionChargeUin);
		request.appendParameter("subscriptionId", subscriptionId);
		return request;
	}

	public static FormParamsRequest fromSelfEmployed(Order.Type orderFormType, String additionalInfo) {
		// fromQR is always false here, and advancedFormType is fixed to professionalTax whatever
		// the caller passes.
		FormParamsRequest request = new FormParamsRequest(orderFormType, 0, null, null, false);
		request.appendParameter("additionalInfo", additionalInfo);
		request.appendParameter("advancedFormType", "professionalTax");
		return request;
	}

	public static FormParamsRequest fromMe2MePush(Order.Type orderFormType, String sbpRequestId) {
		FormParamsRequest request = new FormParamsRequest(orderFormType, 0, null, null, false);
		request.appendParameter("sbpRequestId", sbpRequestId);
		return request;
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		FormParams formParams = FormParams.parse(ErrorHandler.processErrors(data));
		Bundle bundle = new Bundle();
		// Callers read the parsed form back under the key saved_bundle_data.
		bundle.putParcelable("saved_bundle_data", formParams);
		return bundle;
	}

	/**
	 *
	 * Parcelable part
	 */

	public static final Parcelable.Creator<FormParamsRequest> CREATOR = new Parcelable.Creator<FormParamsRequest>() {
		@Override
		public FormParamsRequest createFromParcel(Parcel in) {
			return new FormParamsRequest(in);
		}

		@Override
		public FormParamsRequest[] newArray(int size) {
			return new FormParamsRequest[size];
		}
	};

	/**
	 * Has no fields of its own, so the base Request restores every parameter.
	 */
	private FormParamsRequest(Parcel in) {
		super(in);
	}
}
