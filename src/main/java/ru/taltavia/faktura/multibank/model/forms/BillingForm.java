/*
 * Holds a service payment form, built either from the bank's JSON through parse or from a Parcel
 * when it passes between screens. parse turns each string key that is missing or JSON null into
 * null, so an absent value stays distinct from an empty one. It reads the fields array through
 * Field.parseList. After building, only serviceId and agreementValue can change.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a service payment (utilities, phone, ...) as the bank sends it: the service, its
 * fields, the text of the button, and the agreement to accept when there is one.
 * {"serviceId", "serviceName", "submitButton", "phone", "agreement", "agreementValue", "fields": [...]}.
 */
public class BillingForm implements Parcelable {
    private String serviceId;
    private String serviceName;
    private String submitButton;
    private boolean phone;
    private String agreement;
    private String agreementValue;
    private ArrayList<Field> fields;

    /**
     * Returns null for a null object. For example, {"serviceId": null} gives a null serviceId and
     * a false phone, because optBoolean yields false for a missing key.
     */
    public static BillingForm parse(JSONObject json) {
        if (json == null) return null;
        BillingForm form = new BillingForm();
        form.serviceId = json.isNull("serviceId") ? null : json.optString("serviceId");
        form.serviceName = json.isNull("serviceName") ? null : json.optString("serviceName");
        form.submitButton = json.isNull("submitButton") ? null : json.optString("submitButton");
        form.phone = json.optBoolean("phone");
        form.agreement = json.isNull("agreement") ? null : json.optString("agreement");
        form.agreementValue = json.isNull("agreementValue") ? null : json.optString("agreementValue");
        form.fields = Field.parseList(json.optJSONArray("fields"));
        return form;
    }

    /**
     * Private, so outside code builds a form only through parse or the Parcel creator.
     */
    private BillingForm() {
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSubmitButton() {
        return submitButton;
    }

    public boolean isPhone() {
        return phone;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getAgreementValue() {
        return agreementValue;
    }

    public void setAgreementValue(String agreementValue) {
        this.agreementValue = agreementValue;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Reads in the exact order writeToParcel writes: three strings, the phone byte, two strings,
     * then the typed field list. Changing one side without the other shifts every later value.
     */
    protected BillingForm(Parcel in) {
        serviceId = in.readString();
        serviceName = in.readString();
        submitButton = in.readString();
        phone = in.readByte() != 0;
        agreement = in.readString();
        agreementValue = in.readString();
        fields = in.createTypedArrayList(Field.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(serviceName);
        dest.writeString(submitButton);
        // The boolean is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (phone ? 1 : 0));
        dest.writeString(agreement);
        dest.writeString(agreementValue);
        // writeTypedList accepts a null list, and createTypedArrayList on the reading side then
        // gives null, so a form without fields survives the round trip.
        dest.writeTypedList(fields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillingForm> CREATOR = new Creator<BillingForm>() {
        @Override
        public BillingForm createFromParcel(Parcel in) {
            return new BillingForm(in);
        }

        @Override
        public BillingForm[] newArray(int size) {
            return new BillingForm[size];
        }
    };
}
