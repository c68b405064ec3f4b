/*
 * Wraps a quoted commission object, replacing null with an empty one, so toString always gives
 * JSON text, {} at worst.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

/**
 * The commission the server quoted for a payment; kept as the text of its JSON.
 */
public class CommissionInfo {

	private final JSONObject json;

	public CommissionInfo(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
