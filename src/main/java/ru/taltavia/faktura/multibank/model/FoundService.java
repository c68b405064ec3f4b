/*
 * A service found for payment, read from JSON: its ids, name, provider, default template name,
 * account, debt and order sums, icon and form id. The select flag is not read from JSON, so it is
 * false after parse and is set later through setSelect. writeToParcel and the Parcel constructor
 * carry it, so a selection survives parcelling. The private no-argument constructor leaves parse
 * as the way to build one from JSON, and parse returns null for null input.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class FoundService implements Parcelable {
    private Long serviceId;
    private Long instanceId;
    private String name;
    private String providerName;
    private String defaultTemplateName;
    private String accName;
    private String accNumber;
    private Double debtSum;
    private Double orderSum;
    private PfmIcon icon;
    /**
     * Selection state kept outside the JSON data; it is carried only through the Parcel.
     */
    private boolean select;
    private Integer elsFormId;

    private FoundService() {
    }

    public static FoundService parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        // Fields are filled one by one on a blank instance, and anything not read here, such as
        // select, keeps its default.
        FoundService result = new FoundService();
        result.serviceId = JsonParser.getNullableLong(json, "serviceId");
        result.instanceId = JsonParser.getNullableLong(json, "instanceId");
        result.name = JsonParser.getNullableString(json, "name");
        result.providerName = JsonParser.getNullableString(json, "providerName");
        result.defaultTemplateName = JsonParser.getNullableString(json, "defaultTemplateName");
        result.accName = JsonParser.getNullableString(json, "accName");
        result.accNumber = JsonParser.getNullableString(json, "accNumber");
        result.debtSum = JsonParser.getNullableDouble(json, "debtSum");
        result.orderSum = JsonParser.getNullableDouble(json, "orderSum");
        result.icon = PfmIcon.parse(json.optJSONObject("icon"));
        result.elsFormId = JsonParser.getNullableInteger(json, "elsFormId");
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(serviceId);
        dest.writeValue(instanceId);
        dest.writeString(name);
        dest.writeString(providerName);
        dest.writeString(defaultTemplateName);
        dest.writeString(accName);
        dest.writeString(accNumber);
        dest.writeValue(debtSum);
        dest.writeValue(orderSum);
        dest.writeParcelable(icon, flags);
        // Written as one byte and read back at the same position with == 1, so only the value 1
        // restores true.
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeValue(elsFormId);
    }

    protected FoundService(Parcel in) {
        // readValue keeps nulls for the boxed ids, sums and form id; the read order mirrors
        // writeToParcel exactly.
        serviceId = (Long) in.readValue(null);
        instanceId = (Long) in.readValue(null);
        name = in.readString();
        providerName = in.readString();
        defaultTemplateName = in.readString();
        accName = in.readString();
        accNumber = in.readString();
        debtSum = (Double) in.readValue(null);
        orderSum = (Double) in.readValue(null);
        icon = in.readParcelable(PfmIcon.class.getClassLoader());
        select = in.readByte() == 1;
        elsFormId = (Integer) in.readValue(null);
    }

    public static final Creator<FoundService> CREATOR = new Creator<FoundService>() {
        @Override
        public FoundService createFromParcel(Parcel in) {
            return new FoundService(in);
        }

        @Override
        public FoundService[] newArray(int size) {
            return new FoundService[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Returns the account number alone when accName is null or empty. Otherwise it joins the name
     * and number with a space, so name "Main" and number "123" give "Main 123".
     */
    public String getAccount() {
        return TextUtils.isEmpty(accName) ? accNumber : accName + " " + accNumber;
    }

    public String getProviderName() {
        return providerName;
    }

    public Double getDebtSum() {
        return debtSum;
    }

    public Double getOrderSum() {
        return orderSum;
    }

    public PfmIcon getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Integer getElsFormId() {
        return elsFormId;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public String getDefaultTemplateName() {
        return defaultTemplateName;
    }

    public String getAccNumber() {
        return accNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
