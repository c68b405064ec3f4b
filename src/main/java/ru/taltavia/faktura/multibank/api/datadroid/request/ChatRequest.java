/*
 * Posts the typed text with the selected bank's id and turns the reply into a flat list of display
 * strings stored under MESSAGES. The bank id is read from BanksHelper when the request is built,
 * so a later change of bank does not alter a request already made.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The chat with the bank: sends a message (none only reads) and gets the whole conversation back,
 * each message as "author, time" and its text on the next line.
 */
public class ChatRequest extends Request {

	public static final String URL = "json/chat";
	public static final String MESSAGES = "chat_messages";

	public ChatRequest(String text) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("text", text);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The null check on the next line covers a null result here. Both an absent object and an
		// absent "messages" array give an empty list, which is still put in the bundle.
		JSONObject object = ErrorHandler.processErrors(output);
		ArrayList<String> messages = new ArrayList<>();
		JSONArray array = object == null ? null : object.optJSONArray("messages");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// optString turns missing keys into empty strings. For example, author "Operator",
			// time "10:15" and text "Hi" give "Operator, 10:15" with "Hi" on the next line.
			// getJSONObject throws if an element is not an object.
			messages.add(item.optString("author") + ", " + item.optString("time") + "\n" + item.optString("text"));
		}
		Bundle data = new Bundle();
		data.putStringArrayList(MESSAGES, messages);
		return data;
	}

	public static final Parcelable.Creator<ChatRequest> CREATOR = new Parcelable.Creator<ChatRequest>() {
		@Override
		public ChatRequest createFromParcel(Parcel in) {
			return new ChatRequest(in);
		}

		@Override
		public ChatRequest[] newArray(int size) {
			return new ChatRequest[size];
		}
	};

	private ChatRequest(Parcel in) {
		super(in);
	}
}
