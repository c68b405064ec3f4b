package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Renames a payment template or deletes it.
 */
public class TemplateActionRequest extends Request {
    public static final String RENAME_URL = "json/renameTemplate";
    public static final String DELETE_URL = "json/deleteTemplate";

    public static final Parcelable.Creator<TemplateActionRequest> CREATOR = new Parcelable.Creator<TemplateActionRequest>() {
        @Override
        public TemplateActionRequest createFromParcel(Parcel in) {
            return new TemplateActionRequest(in);
        }

        @Override
        public TemplateActionRequest[] newArray(int size) {
            return new TemplateActionRequest[size];
        }
    };

    public static TemplateActionRequest rename(Long templateId, String name) {
        TemplateActionRequest request = new TemplateActionRequest(RENAME_URL, templateId);
        request.appendParameter("name", name);
        return request;
    }

    public static TemplateActionRequest delete(Long templateId) {
        return new TemplateActionRequest(DELETE_URL, templateId);
    }

    private TemplateActionRequest(String url, Long templateId) {
        super(url, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        appendParameter("templateId", templateId);
    }

    private TemplateActionRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(data);
        return new Bundle();
    }
}
