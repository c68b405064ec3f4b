/*
 * Builds one POST request that turns the services the client picked from an address lookup into
 * payment templates in a single call. The constructor writes a JSON body with the selected bank id
 * and an "abonents" array holding one object per service. parse then reads the bank's message and
 * reports how many templates were made. It also tells template screens to reload. The count comes
 * from the body built here, not from the answer, so parse depends on requestObject still holding
 * that array.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.custom.patched.json.JsonArray;
import com.google.custom.patched.json.JsonObject;

import org.json.JSONException;

import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.FoundService;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Makes templates of the services found for the client's address that the client chose.
 */
public class AddTemplatesByAbonentsRequest extends JsonRequest {
	public static final String URL = "json/addTemplatesByAbonents";

	public AddTemplatesByAbonentsRequest(List<FoundService> services) {
		super(URL, NetworkConnection.Method.POST);
		requestObject = new JsonObject();
		requestObject.addProperty("bankId", BanksHelper.getSelectedBankId());
		JsonArray abonents = new JsonArray();
		// The array keeps the order of the list. An empty list still sends the request with an
		// empty array, and parse then reports 0.
		for (FoundService service : services) {
			JsonObject abonent = new JsonObject();
			abonent.addProperty("serviceId", service.getServiceId());
			abonent.addProperty("instanceId", service.getInstanceId());
			abonent.addProperty("templateName", service.getDefaultTemplateName());
			abonent.addProperty("accNumber", service.getAccNumber());
			abonents.add(abonent);
		}
		requestObject.add("abonents", abonents);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		Bundle bundle = new Bundle();
		// getMessage runs before the count and the broadcast, so if it throws, the bundle is never
		// returned and no reload broadcast goes out.
		bundle.putString("confirmHtml", ErrorHandler.getMessage(output));
		// how many templates were made: one a service sent
		bundle.putInt(URL, requestObject.getAsJsonArray("abonents").size());
		// the screens that show templates ask for them again
		LocalBroadcastManager.getInstance(FakturaApp.getAppContext()).sendBroadcast(new Intent(GetTemplatesRequest.GET_NEW_TEMPLATES));
		return bundle;
	}

	/**
	 * The Android Parcelable contract needs this public static CREATOR; it rebuilds the request
	 * through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<AddTemplatesByAbonentsRequest> CREATOR = new Parcelable.Creator<AddTemplatesByAbonentsRequest>() {
		@Override
		public AddTemplatesByAbonentsRequest createFromParcel(Parcel in) {
			return new AddTemplatesByAbonentsRequest(in);
		}

		@Override
		public AddTemplatesByAbonentsRequest[] newArray(int size) {
			return new AddTemplatesByAbonentsRequest[size];
		}
	};

	private AddTemplatesByAbonentsRequest(Parcel in) {
		super(in);
	}
}
