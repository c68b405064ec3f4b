package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.TemplateServiceSettings;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Saves the settings of a template: its auto payment schedule and/or its code for paying by SMS,
 * as the settings' flags say.
 */
public class UpdateTemplateRequest extends Request {
	public static final String URL = "json/updateTemplate";

	public UpdateTemplateRequest(TemplateServiceSettings settings) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("templateId", settings.getTemplateId());
		appendParameter("changeAutoPay", settings.isChangeAutoPay());
		if (settings.isChangeAutoPay()) {
			NextAutoPaymentsRequest.appendAutoPay(this, settings);
		}
		appendParameter("changeSmsCode", settings.isChangeSmsCode());
		if (settings.isChangeSmsCode()) {
			appendParameter("smsCode", settings.getSmsCode());
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<UpdateTemplateRequest> CREATOR = new Parcelable.Creator<UpdateTemplateRequest>() {
		@Override
		public UpdateTemplateRequest createFromParcel(Parcel in) {
			return new UpdateTemplateRequest(in);
		}

		@Override
		public UpdateTemplateRequest[] newArray(int size) {
			return new UpdateTemplateRequest[size];
		}
	};

	private UpdateTemplateRequest(Parcel in) {
		super(in);
	}
}
