/*
 * Builds a document order to "json/orderBankDocument" by copying every field of a FormLayout into
 * a parameter; sending and reading the answer are left to ConfirmHtmlRequest.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;

/**
 * Orders a document from the bank with the fields of the order form.
 */
public class OrderBankDocumentRequest extends ConfirmHtmlRequest {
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
        super(URL);
        // Fields are appended in form order under their request keys, so the form alone decides
        // which keys the server gets.
        for (FieldToServer field : form.getFields()) {
            appendParameter(field.getReqKey(), field.getValue());
        }
    }

    private OrderBankDocumentRequest(Parcel in) {
        super(in);
    }
}
