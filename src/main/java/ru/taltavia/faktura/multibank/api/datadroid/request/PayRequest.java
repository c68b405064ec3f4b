/*
 * Base for payments sent as form parameters. Subclasses add their own fields in their
 * constructors; callers then use setParams and setCommissionType. verifyCode and parse read those
 * values back from the request's own parameters, so they must be set before the request is sent.
 * parse returns the commission when commissionType was set, otherwise the completed operation.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CommissionInfo;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * A payment sent as form parameters, by template (templateId) and in a spending category
 * (pfmCategory). Its answer is the completed operation ("op_inf"), or the commission
 * ("saved_bundle_data") when only the commission was asked.
 */
public abstract class PayRequest extends Request implements IPayRequest {

	protected PayRequest(String url, NetworkConnection.Method method, String templateId, String pfmCategory) {
		super(url, method);
		appendParameter("templateId", templateId);
		appendParameter("pfmCategory", pfmCategory);
	}

	@Override
	public void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam, boolean hideCommission) {
		appendParameter("templateName", templateName);
		appendParameter("onlySaveTemplate", onlySaveTemplate);
		appendParameter("onlyChangeTemplateParam", onlyChangeTemplateParam);
		appendParameter("hideCommission", hideCommission);
	}

	@Override
	public void setCommissionType(String commissionType) {
		appendParameter("commissionType", commissionType);
	}

	@Override
	public void verifyCode(int code) {
		// A request that only changes template parameters is not reported as a payment step.
		if (!Boolean.parseBoolean(getParameterValue("onlyChangeTemplateParam"))) {
			verifyEventCode(code, Boolean.parseBoolean(getParameterValue("onlySaveTemplate")),
					getParameterValue("templateName"), getParameterValue("verificationCode"),
					getParameterValue("commissionType"));
		}
	}

	/**
	 * Reports the step a payment reached: a code asked for, the payment or the template done.
	 * A commission quote is not a step.
	 */
	public static void verifyEventCode(int code, boolean onlySaveTemplate, String templateName,
									   String verificationCode, String commissionType) {
		if (commissionType != null) {
			return;
		}
		String event;
		if (code == ErrorHandler.VERIFY_CODE) {
			// A verification code already in the request means one was entered and the server
			// asked again, so it counts as wrong; with none, this is the first request for a code.
			event = verificationCode == null ? "payment_code_requested" : "payment_code_wrong";
		} else if (code == ErrorHandler.OK) {
			// onlySaveTemplate is checked first, then templateName; for example, templateName
			// "Rent" with onlySaveTemplate false gives payment_by_template_done.
			event = onlySaveTemplate ? "template_saved" : templateName != null ? "payment_by_template_done" : "payment_done";
		} else {
			event = "payment_error";
		}
		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		Analytics.logEvent(event, bundle);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The request itself is passed with true, and the result goes to CommissionInfo or
		// CompletedOperation as returned.
		JSONObject data = ErrorHandler.processErrors(output, this, true);
		Bundle bundle = new Bundle();
		// This is the same test verifyEventCode uses: a set commissionType means the answer is a
		// commission quote, not a payment.
		if (getParameterValue("commissionType") != null) {
			bundle.putString("saved_bundle_data", new CommissionInfo(data).toString());
		} else {
			bundle.putParcelable("op_inf", new CompletedOperation(data,
					Boolean.parseBoolean(getParameterValue("onlySaveTemplate")),
					Boolean.parseBoolean(getParameterValue("onlyChangeTemplateParam")),
					getParameterValue("templateName"), getParameterValue("templateId")));
		}
		return bundle;
	}

	protected PayRequest(Parcel in) {
		super(in);
	}
}
