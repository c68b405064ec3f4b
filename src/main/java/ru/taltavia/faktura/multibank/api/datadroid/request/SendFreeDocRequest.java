/*
 * Sends a free-form document to the server in one of three shapes: answering an online offer by
 * id, answering with a filled form, or uploading a photo with a comment and location. Each
 * constructor that has an offer id records it in offerId. parse then broadcasts
 * "free_doc_is_answered" with that id and returns the confirmation HTML. offerId is written to the
 * Parcel after the base state and read back in the same order.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.forms.FieldToServer;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

public class SendFreeDocRequest extends Request {

    public static final String URL = "json/sendFreeDoc";

    /**
     * Not a request parameter; it is kept only for the broadcast, so this class must parcel it
     * itself.
     */
    private String offerId;

    public SendFreeDocRequest(String onlineOfferId, long docTypeId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("onlineOfferId", onlineOfferId);
        appendParameter("docTypeId", docTypeId);
        this.offerId = onlineOfferId;
    }

    public SendFreeDocRequest(boolean photoDoc, Long onlineOffer, long docTypeId, Long bankId,
                              Long absId, FormLayout form) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("photoDoc", photoDoc);
        // This constructor uses the server key "offerId", while the first constructor uses
        // "onlineOfferId".
        appendParameter("offerId", onlineOffer);
        appendParameter("docTypeId", docTypeId);
        appendParameter("bankId", bankId);
        appendParameter("absId", absId);
        // Form fields are appended after the fixed parameters, each under its own request key.
        for (FieldToServer field : form.getFields()) {
            appendParameter(field.getReqKey(), field.getValue());
        }
        // String.valueOf on a null Long gives the text "null", which then becomes the broadcast
        // id.
        offerId = String.valueOf(onlineOffer);
    }

    public SendFreeDocRequest(boolean photoDoc, long docTypeid, Long bankId, String description,
                              Double latitude, Double longitude, Float accuracy,
                              String encodedPhoto) {
        // This photo shape sets no offer id, so offerId stays null and the broadcast carries a
        // null extra.
        super(URL, NetworkConnection.Method.POST);
        appendParameter("photoDoc", photoDoc);
        appendParameter("docTypeId", docTypeid);
        appendParameter("bankId", bankId);
        appendParameter("comment", description);
        appendParameter("latitude", latitude);
        appendParameter("longitude", longitude);
        appendParameter("accuracy", accuracy);
        appendParameter("file", encodedPhoto);
    }

    @Override
    public Bundle parse(String output) throws JSONException, CustomRequestException {
        String html = ErrorHandler.getMessage(output);
        Intent intent = new Intent("free_doc_is_answered");
        intent.putExtra("free_doc_id", offerId);

        LocalBroadcastManager.getInstance(FakturaApp.getAppContext()).sendBroadcast(intent);
        Bundle bundle = new Bundle();
        bundle.putString("confirmHtml", html);
        return bundle;
    }

    public static final Parcelable.Creator<SendFreeDocRequest> CREATOR = new Parcelable.Creator<SendFreeDocRequest>() {
        @Override
        public SendFreeDocRequest createFromParcel(Parcel in) {
            return new SendFreeDocRequest(in);
        }

        @Override
        public SendFreeDocRequest[] newArray(int size) {
            return new SendFreeDocRequest[size];
        }
    };

    private SendFreeDocRequest(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: the base state first, then offerId.
        offerId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(offerId);
    }
}
