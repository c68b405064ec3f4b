/*
 * Holds a budget payment form, parsed from the bank's JSON or restored from a Parcel. Payer and
 * payment fields arrive as two separate lists through Field.parseList. String keys that are
 * missing or JSON null become null. setReadOnly reaches both lists in one pass. The Parcel
 * constructor reads in the order writeToParcel writes: the two lists, the purpose prefix, the flag
 * byte, then the error text.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a budget payment (taxes, duties): the payer's and the payment's fields, the prefix of
 * the purpose, whether the housing-and-utilities block applies and the error of a professional-tax
 * payment. {"payerFields": [...], "paymentFields": [...], "purposePrefix", "houseAndUtilityVisible",
 * "professionalTaxError"}.
 */
public class BudgetForm implements Parcelable {
    private ArrayList<Field> payerFields;
    private ArrayList<Field> paymentFields;
    private String purposePrefix;
    private boolean houseAndUtilityVisible;
    private String professionalTaxError;

    /**
     * Returns null for a null object; houseAndUtilityVisible is false when the key is missing.
     */
    public static BudgetForm parse(JSONObject json) {
        if (json == null) return null;
        BudgetForm form = new BudgetForm();
        form.payerFields = Field.parseList(json.optJSONArray("payerFields"));
        form.paymentFields = Field.parseList(json.optJSONArray("paymentFields"));
        form.purposePrefix = json.isNull("purposePrefix") ? null : json.optString("purposePrefix");
        form.houseAndUtilityVisible = json.optBoolean("houseAndUtilityVisible");
        form.professionalTaxError = json.isNull("professionalTaxError") ? null : json.optString("professionalTaxError");
        return form;
    }

    /**
     * Private, so a form comes only from parse or the Parcel creator.
     */
    private BudgetForm() {
    }

    public List<Field> getPayerFields() {
        return payerFields;
    }

    public List<Field> getPaymentFields() {
        return paymentFields;
    }

    public String getPurposePrefix() {
        return purposePrefix;
    }

    public boolean isHouseAndUtilityVisible() {
        return houseAndUtilityVisible;
    }

    public String getProfessionalTaxError() {
        return professionalTaxError;
    }

    /**
     * Makes every field of the form read-only (a payment repeated as it was).
     */
    public void setReadOnly(boolean readOnly) {
        // Both lists are walked through one array. A null list is skipped and the other still gets
        // the flag, so a form with neither list changes nothing.
        for (List<Field> list : new List[]{payerFields, paymentFields}) {
            if (list == null) continue;
            for (Field field : list) field.setReadOnly(readOnly);
        }
    }

    protected BudgetForm(Parcel in) {
        payerFields = in.createTypedArrayList(Field.CREATOR);
        paymentFields = in.createTypedArrayList(Field.CREATOR);
        purposePrefix = in.readString();
        houseAndUtilityVisible = in.readByte() != 0;
        professionalTaxError = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(payerFields);
        dest.writeTypedList(paymentFields);
        dest.writeString(purposePrefix);
        // The flag is stored as one byte, 1 or 0, and the Parcel constructor reads any non-zero
        // byte as true.
        dest.writeByte((byte) (houseAndUtilityVisible ? 1 : 0));
        dest.writeString(professionalTaxError);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BudgetForm> CREATOR = new Creator<BudgetForm>() {
        @Override
        public BudgetForm createFromParcel(Parcel in) {
            return new BudgetForm(in);
        }

        @Override
        public BudgetForm[] newArray(int size) {
            return new BudgetForm[size];
        }
    };
}
