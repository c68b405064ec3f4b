package ru.taltavia.faktura.multibank.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a transfer in foreign currency: its fields as the bank sends them
 * ({"fields": [...]}).
 */
public class CurrencyTransferForm implements Parcelable {
    private ArrayList<Field> fields;

    public static CurrencyTransferForm parse(JSONObject json) {
        if (json == null) return null;
        CurrencyTransferForm form = new CurrencyTransferForm();
        form.fields = Field.parseList(json.optJSONArray("fields"));
        return form;
    }

    private CurrencyTransferForm() {
    }

    public List<Field> getFields() {
        return fields;
    }

    protected CurrencyTransferForm(Parcel in) {
        fields = in.createTypedArrayList(Field.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrencyTransferForm> CREATOR = new Creator<CurrencyTransferForm>() {
        @Override
        public CurrencyTransferForm createFromParcel(Parcel in) {
            return new CurrencyTransferForm(in);
        }

        @Override
        public CurrencyTransferForm[] newArray(int size) {
            return new CurrencyTransferForm[size];
        }
    };
}
