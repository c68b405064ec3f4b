/*
 * Declares what a payment request adds to ErrorHandler.VerifyCodeListener: setting its template
 * and commission options, and reading back its URL and the value of each parameter.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;

/**
 * A payment: it can be saved as a template instead of paid, asked for its commission, and it sees
 * every result code of its answer.
 */
public interface IPayRequest extends ErrorHandler.VerifyCodeListener {

	void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam, boolean hideCommission);

	void setCommissionType(String commissionType);

	String getUrl();

	String getParameterValue(String key);
}
