/*
 * Handles the transfer of a card's loyalty bonuses to an account in two steps over one class.
 * getValidator asks whether a transfer is possible now and within what bounds, and
 * getTransferRequest performs it. parse branches on the URL: the transfer answer goes through
 * PayRequest, then the operation's message is copied out. The validator answer becomes a validity
 * flag plus either the bounds or the bank's reason.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BonusCardValidate;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Transfer of a card's loyalty bonuses to an account: the bounds of the amount, and the transfer.
 */
public class CardBonusRequest extends PayRequest {
	public static final String VALIDATOR_URL = "json/getLoyaltyBonusValidator";
	public static final String URL = "json/loyaltyBonusTransfer";

	/**
	 * Private so that only the factories set the URL, and every request carries the selected bank
	 * id.
	 */
	private CardBonusRequest(String url) {
		super(url, NetworkConnection.Method.POST, null, null);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	/**
	 * Whether the bonuses of the card can be transferred now, and the bounds of the amount.
	 */
	public static CardBonusRequest getValidator(String cardId) {
		CardBonusRequest request = new CardBonusRequest(VALIDATOR_URL);
		request.appendParameter("cardId", cardId);
		return request;
	}

	/**
	 * The sum is sent as the caller gave it; the ids name the target account (to) and the card the
	 * bonuses come from (from).
	 */
	public static CardBonusRequest getTransferRequest(String sum, String toId, String fromId) {
		CardBonusRequest request = new CardBonusRequest(URL);
		request.appendParameter("sum", sum);
		request.appendParameter("to", toId);
		request.appendParameter("from", fromId);
		return request;
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		if (!VALIDATOR_URL.equals(getUrl())) {
			// The message copy relies on PayRequest having stored the operation under "op_inf". If
			// it did not, null is stored as the message.
			Bundle bundle = super.parse(output);
			// the bank's word on the transfer: the screen shows it as it closes
			CompletedOperation operation = bundle.getParcelable("op_inf");
			bundle.putString("message", operation == null ? null : operation.getMessage());
			return bundle;
		}
		JSONObject response = ErrorHandler.processErrors(output, null, false);
		JSONObject data = response == null ? null : response.optJSONObject("object");
		Bundle bundle = new Bundle();
		// Validity defaults to true in two cases: when the answer has no "object", and when
		// "valid" is absent. For example, {"object":{"valid":false}} gives false, while
		// {"object":{}} gives true.
		boolean valid = data == null || JsonParser.getBoolean(data, "valid", true);
		bundle.putBoolean("urlValid", valid);
		if (valid) {
			// When the answer had no "object", BonusCardValidate.parse receives null here.
			bundle.putParcelable(VALIDATOR_URL, BonusCardValidate.parse(data));
		} else {
			// The bank's reason why the bonuses can't be transferred now.
			bundle.putString("message", response == null ? null : JsonParser.getNullableString(response, "message"));
		}
		return bundle;
	}

	/**
	 * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<CardBonusRequest> CREATOR = new Parcelable.Creator<CardBonusRequest>() {
		@Override
		public CardBonusRequest createFromParcel(Parcel in) {
			return new CardBonusRequest(in);
		}

		@Override
		public CardBonusRequest[] newArray(int size) {
			return new CardBonusRequest[size];
		}
	};

	private CardBonusRequest(Parcel in) {
		super(in);
	}
}
