/*
 * Gathers the optional sub-forms and flags that come with a payment form: the spending category,
 * order, billing, budget and currency-transfer forms, an info block, cross services, a charge and
 * a me2me acceptance form. parse never returns null, because a null JSON gives an instance with
 * every reference null and both flags false, so callers can use the getters without checking the
 * object. The category code and the billing and budget forms can be replaced after parsing. Parcel
 * writes and reads follow one fixed field order, which must stay the same on both sides.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.BillingForm;
import ru.taltavia.faktura.multibank.model.forms.BudgetForm;
import ru.taltavia.faktura.multibank.model.forms.CurrencyTransferForm;

public class FormParams implements Parcelable {
    private boolean canChangePfmCategory;
    private String pfmCategory;
    private OrderForm orderForm;
    private BillingForm billingForm;
    private BudgetForm budgetForm;
    private boolean canSaveTemplate;
    private InfoBlock infoBlock;
    private List<CrossService> crossServices;
    private Charge charge;
    private Me2MeAcceptForm me2meAcceptForm;
    private CurrencyTransferForm currencyTransferForm;

    /**
     * Used by parse for null JSON; leaves every field at its default.
     */
    protected FormParams() {
    }

    public FormParams(JSONObject json) {
        pfmCategory = JsonParser.getNullableString(json, "pfmCategory");
        // Read through JsonParser.getBoolean, like canSaveTemplate, rather than through a nullable
        // getter, so it is a plain true or false.
        canChangePfmCategory = JsonParser.getBoolean(json, "canChangePfmCategory");
        orderForm = OrderForm.parse(json.optJSONObject("orderForm"));
        billingForm = BillingForm.parse(json.optJSONObject("billingForm"));
        budgetForm = BudgetForm.parse(json.optJSONObject("budgetForm"));
        currencyTransferForm = CurrencyTransferForm.parse(json.optJSONObject("currencyTransferForm"));
        canSaveTemplate = JsonParser.getBoolean(json, "canSaveTemplate");
        infoBlock = InfoBlock.parse(json.optJSONObject("infoBlock"));
        // The list exists only when the array is present, so getCrossServices returns null when
        // the key is absent and an empty list when the array is empty.
        final JSONArray jsonCrossServices = json.optJSONArray("crossServices");
        if (jsonCrossServices != null) {
            crossServices = new ArrayList<>(jsonCrossServices.length());
            for (int i = 0; i < jsonCrossServices.length(); i++) {
                // Each element's parse result is added without filtering, so the list length
                // always equals the array length.
                crossServices.add(CrossService.parse(jsonCrossServices.optJSONObject(i)));
            }
        }
        // The charge is read from the key "subscriptionChargeFormTO".
        charge = Charge.parse(json.optJSONObject("subscriptionChargeFormTO"));
        me2meAcceptForm = Me2MeAcceptForm.parse(json.optJSONObject("me2meAcceptForm"));
    }

    public static FormParams parse(JSONObject json) {
        if (json == null) {
            return new FormParams();
        }
        return new FormParams(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the Parcel constructor below; here the category comes
        // first, before the flag, unlike the JSON constructor.
        dest.writeString(pfmCategory);
        dest.writeByte((byte) (canChangePfmCategory ? 1 : 0));
        dest.writeParcelable(orderForm, flags);
        dest.writeParcelable(billingForm, flags);
        dest.writeParcelable(budgetForm, flags);
        dest.writeParcelable(currencyTransferForm, flags);
        dest.writeByte((byte) (canSaveTemplate ? 1 : 0));
        dest.writeParcelable(infoBlock, flags);
        dest.writeTypedList(crossServices);
        dest.writeParcelable(charge, flags);
        dest.writeParcelable(me2meAcceptForm, flags);
    }

    protected FormParams(Parcel in) {
        pfmCategory = in.readString();
        canChangePfmCategory = in.readByte() != 0;
        orderForm = in.readParcelable(OrderForm.class.getClassLoader());
        billingForm = in.readParcelable(BillingForm.class.getClassLoader());
        budgetForm = in.readParcelable(BudgetForm.class.getClassLoader());
        currencyTransferForm = in.readParcelable(CurrencyTransferForm.class.getClassLoader());
        canSaveTemplate = in.readByte() != 0;
        infoBlock = in.readParcelable(InfoBlock.class.getClassLoader());
        // A null list written by writeTypedList comes back as null, which keeps the absent and
        // empty cases apart.
        crossServices = in.createTypedArrayList(CrossService.CREATOR);
        charge = in.readParcelable(Charge.class.getClassLoader());
        me2meAcceptForm = in.readParcelable(Me2MeAcceptForm.class.getClassLoader());
    }

    public static final Creator<FormParams> CREATOR = new Creator<FormParams>() {
        @Override
        public FormParams createFromParcel(Parcel in) {
            return new FormParams(in);
        }

        @Override
        public FormParams[] newArray(int size) {
            return new FormParams[size];
        }
    };

    public boolean isCanChangePfmCategory() {
        return canChangePfmCategory;
    }

    public OrderForm getOrderForm() {
        return orderForm;
    }

    public String getPfmCategoryCode() {
        return pfmCategory;
    }

    /**
     * Replaces the category code that writeToParcel sends and that getPfmCategoryCode returns.
     */
    public void setPfmCategoryCode(String tradeCategoryCode) {
        pfmCategory = tradeCategoryCode;
    }

    public BillingForm getBillingForm() {
        return billingForm;
    }

    public CurrencyTransferForm getCurrencyTransferForm() {
        return currencyTransferForm;
    }

    public void setBillingForm(BillingForm billingForm) {
        this.billingForm = billingForm;
    }

    public BudgetForm getBudgetForm() {
        return budgetForm;
    }

    public void setBudgetForm(BudgetForm budgetForm) {
        this.budgetForm = budgetForm;
    }

    public boolean isCanSaveTemplate() {
        return canSaveTemplate;
    }

    public InfoBlock getInfoBlock() {
        return infoBlock;
    }

    public List<CrossService> getCrossServices() {
        return crossServices;
    }

    public Charge getCharge() {
        return charge;
    }

    public Me2MeAcceptForm getMe2meAcceptForm() {
        return me2meAcceptForm;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
