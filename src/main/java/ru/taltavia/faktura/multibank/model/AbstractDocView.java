/*
 * Base for parcelable document details. Both constructors do nothing, so subclasses read their own
 * JSON and supply the list of states through getStates.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The detail of a document as the server shows it, with the states it went through.
 */
public abstract class AbstractDocView implements Parcelable {

	protected AbstractDocView() {
	}

	protected AbstractDocView(JSONObject json) {
	}

	public abstract ArrayList<State> getStates();
}
