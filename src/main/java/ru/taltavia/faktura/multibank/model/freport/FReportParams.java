/*
 * Parcelable log entry of a user action: its code, and appendParametrs adds its fields to the
 * request.
 */
package ru.taltavia.faktura.multibank.model.freport;

import android.os.Parcelable;

import ru.taltavia.faktura.multibank.api.datadroid.request.Request;

/**
 * What an action of the user adds to its log record: the action's code and its own fields.
 */
public interface FReportParams extends Parcelable {

	String getActionCode();

	void appendParametrs(Request request);
}
