package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Saves the payment of an order as a template under the given name.
 */
public class SaveTemplateByOrderIdRequest extends Request {
	public static final String URL = "json/saveTemplateByOrderId";

	public SaveTemplateByOrderIdRequest(long orderId, String templateName) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("orderId", orderId);
		appendParameter("templateName", templateName);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The saved template is shown as a completed operation that only saved a template.
		bundle.putParcelable("op_inf", new CompletedOperation(data, true, false,
				getParameterValue("templateName"), null));
		// the screens that show templates ask for them again
		LocalBroadcastManager.getInstance(FakturaApp.getAppContext()).sendBroadcast(new Intent(GetTemplatesRequest.GET_NEW_TEMPLATES));
		return bundle;
	}

	public static final Parcelable.Creator<SaveTemplateByOrderIdRequest> CREATOR = new Parcelable.Creator<SaveTemplateByOrderIdRequest>() {
		@Override
		public SaveTemplateByOrderIdRequest createFromParcel(Parcel in) {
			return new SaveTemplateByOrderIdRequest(in);
		}

		@Override
		public SaveTemplateByOrderIdRequest[] newArray(int size) {
			return new SaveTemplateByOrderIdRequest[size];
		}
	};

	private SaveTemplateByOrderIdRequest(Parcel in) {
		super(in);
	}
}
