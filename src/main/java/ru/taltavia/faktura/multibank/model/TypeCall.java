/*
 * Pairs each kind of call with the string sent to the server and the matching Android
 * CallLog.Calls type constant, so an entry's integer type from the call log can be mapped to the
 * server's name for it.
 */
package ru.taltavia.faktura.multibank.model;

import android.provider.CallLog;

/**
 * The kinds of calls of the call log, with the names the server knows them by.
 */
public enum TypeCall {
	INCOMING("INCOMING", CallLog.Calls.INCOMING_TYPE),
	OUTGOING("OUTGOING", CallLog.Calls.OUTGOING_TYPE),
	MISSED("MISSED", CallLog.Calls.MISSED_TYPE),
	REJECTED("REJECTED", CallLog.Calls.REJECTED_TYPE),
	BLOCKED("BLOCKED", CallLog.Calls.BLOCKED_TYPE);

	/**
	 * In every constant this equals the constant's own name.
	 */
	public final String type;
	public final int typeLog;

	TypeCall(String type, int typeLog) {
		this.type = type;
		this.typeLog = typeLog;
	}

}
