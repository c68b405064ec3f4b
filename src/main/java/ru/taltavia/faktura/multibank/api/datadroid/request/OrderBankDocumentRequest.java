package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Orders a document from the bank with the fields of the order form.
 */
public class OrderBankDocumentRequest extends Request {
    public static final String URL = "json/orderBankDocument";

    public static final Parcelable.Creator<OrderBankDocumentRequest> CREATOR = new Parcelable.Creator<OrderBankDocumentRequest>() {
        @Override
        public OrderBankDocumentRequest createFromParcel(Parcel in) {
            return new OrderBankDocumentRequest(in);
        }

        @Override
        public OrderBankDocumentRequest[] newArray(int size) {
            return new OrderBankDocumentRequest[size];
        }
    };

    public OrderBankDocumentRequest(FormLayout form) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getSelectedBankId());
        for (FieldToServer field : form.getFields()) {
            appendParameter(field.getReqKey(), field.getValue());
        }
    }

    private OrderBankDocumentRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        bundle.putString("confirmHtml", ErrorHandler.getMessage(data));
        return bundle;
    }
}
