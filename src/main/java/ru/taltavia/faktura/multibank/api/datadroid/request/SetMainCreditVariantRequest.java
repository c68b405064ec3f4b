package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.creditvariants.MainCreditVariant;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Takes the variant of the bank's credit decision as the one the client receives; the answer is the offer
 * to confirm with the application form.
 */
public class SetMainCreditVariantRequest extends Request {
	public static final String URL = "json/receivingCreditOffer";

	public SetMainCreditVariantRequest(String applicationId, String variantId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("id", applicationId);
		appendParameter("variantId", variantId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		bundle.putParcelable(URL, MainCreditVariant.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<SetMainCreditVariantRequest> CREATOR = new Parcelable.Creator<SetMainCreditVariantRequest>() {
		@Override
		public SetMainCreditVariantRequest createFromParcel(Parcel in) {
			return new SetMainCreditVariantRequest(in);
		}

		@Override
		public SetMainCreditVariantRequest[] newArray(int size) {
			return new SetMainCreditVariantRequest[size];
		}
	};

	private SetMainCreditVariantRequest(Parcel in) {
		super(in);
	}
}
