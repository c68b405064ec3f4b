/*
 * Represents a saved payment template: an Order extended with a name, icon, color, SMS code,
 * settings, optional amounts and a currency. It is built from JSON through parse, which rejects
 * objects whose Order part has no form type. It can also be rebuilt from a Parcel, where the
 * superclass fields come first and the template fields follow in one fixed order. As a PaymentItem
 * it reports its own id and name, a localized type label and a zero operation id.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class Template extends Order implements PaymentItem {

    /**
     * The annotation names the Gson key for this field. The JSON constructor below reads the same
     * "color" key itself through JsonParser.
     */
    @SerializedName("color")
    private String colorString;
    private int colorInt;
    private String name;
    private Double debtSum;
    private Double orderSum;
    private Double sum;
    private String iconType;
    private int iconId;
    private Currency currency;
    private long id;

    private String smsCode;
    private TemplateSettings settings;

    /**
     * False when the JSON had no "settings" object, so templates without settings report as not
     * editable.
     */
    public boolean isEditable() {
        return settings != null && settings.isEditable();
    }

    protected Template(JSONObject json) {
        super(json);
        id = json.optLong("id");
        name = JsonParser.getNullableString(json, "name");

        iconType = JsonParser.getNullableString(json, "iconType");
        // The raw name is normalized first, and iconId below is looked up from the normalized
        // value, so these steps must stay in this order.
        iconType = UiUtils.formatResourceName(iconType);

        colorString = JsonParser.getNullableString(json, "color");
        colorInt = UiUtils.getColor(colorString, UiUtils.TEMPLATE_OTHERS_COLOR);
        iconId = UiUtils.getImage(iconType);
        smsCode = JsonParser.getNullableString(json, "smsCode");

        settings = TemplateSettings.parse(json.optJSONObject("settings"));

        debtSum = JsonParser.getNullableDouble(json, "debtSum");
        orderSum = JsonParser.getNullableDouble(json, "orderSum");
        sum = JsonParser.getNullableDouble(json, "sum");
        currency = Currency.parse(json.optJSONObject("currency"));
    }

    public TemplateSettings getSettings() {
        return settings;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public int getIconId() {
        // When UiUtils.getImage gave 0 for iconType, the generic template_others drawable is
        // returned instead.
        if (iconId == 0) {
            return R.drawable.template_others;
        } else return iconId;
    }

    /**
     * Returns null for a null object and for one whose orderFormType, set by the Order
     * constructor, is null. The whole object is built before that check.
     */
    public static Template parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Template template = new Template(json);
        if (template.orderFormType == null) {
            return null;
        }
        return template;
    }

    protected Template(Parcel source) {
        super(source);
        id = source.readLong();
        name = source.readString();
        iconType = source.readString();
        colorInt = source.readInt();
        colorString = source.readString();
        iconId = source.readInt();
        smsCode = source.readString();
        settings = source.readParcelable(TemplateSettings.class.getClassLoader());

        // The amounts go through writeValue and readValue, so a null amount stays null. The order
        // of these reads must match writeToParcel exactly.
        debtSum = (Double) source.readValue(null);
        orderSum = (Double) source.readValue(null);
        sum = (Double) source.readValue(null);
        currency = source.readParcelable(Currency.class.getClassLoader());
    }

    @Override
    public String getId() {
        // The numeric id is exposed as text here and as a boxed Long through getTemplateId.
        return String.valueOf(id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTemplateName() {
        return name;
    }

    @Override
    public String getTypeName() {
        return FakturaApp.getContext().getString(R.string.template);
    }

    @Override
    public long getPfmOperationId() {
        return 0;
    }

    @Override
    public String getTemplateIconType() {
        return iconType;
    }

    @Override
    public Long getTemplateId() {
        return id;
    }

    public Double getDebtSum() {
        return debtSum;
    }

    public Double getOrderSum() {
        return orderSum;
    }

    public Double getSum() {
        return sum;
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getColor() {
        // With no color string, the value computed at construction is used. Otherwise the color is
        // parsed again from the string, with the same fallback the constructor uses.
        if (TextUtils.isEmpty(colorString)) {
            return colorInt;
        } else {
            return UiUtils.getColor(colorString, UiUtils.TEMPLATE_OTHERS_COLOR);
        }
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(iconType);
        dest.writeInt(colorInt);
        dest.writeString(colorString);
        dest.writeInt(iconId);
        dest.writeString(smsCode);
        dest.writeParcelable(settings, flags);

        dest.writeValue(debtSum);
        dest.writeValue(orderSum);
        dest.writeValue(sum);
        dest.writeParcelable(currency, flags);
    }
}
