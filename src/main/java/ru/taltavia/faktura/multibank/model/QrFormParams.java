/*
 * Holds the form parameters read from a scanned QR code: the main order form type, the matching
 * services, and alternative order form types, on top of the fields kept by FormParams. It is built
 * from JSON through parse and passed on through a Parcel. Entries that cannot be parsed are
 * skipped, so the lists hold only usable values.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class QrFormParams extends FormParams {
    public static final Parcelable.Creator<QrFormParams> CREATOR = new Parcelable.Creator<QrFormParams>() {
        @Override
        public QrFormParams createFromParcel(Parcel source) {
            return new QrFormParams(source);
        }

        @Override
        public QrFormParams[] newArray(int size) {
            return new QrFormParams[size];
        }
    };

    private Order.Type orderFormType;
    private List<FoundService> services;
    private List<Order.Type> alternativeOrderFormTypes;

    /**
     * After JSON parsing, both lists are non-null, possibly empty. A service entry that
     * FoundService.parse turns into null, or a type name that Order.Type.getType does not
     * recognise, is left out.
     */
    protected QrFormParams(JSONObject qrCode) {
        super(qrCode);
        orderFormType = Order.Type.getType(JsonParser.getNullableString(qrCode, "orderFormType"));
        services = new ArrayList<>();
        JSONArray servicesJson = qrCode.optJSONArray("services");
        int servicesSize = servicesJson == null ? 0 : servicesJson.length();
        if (servicesSize > 0) {
            for (int i = 0; i < servicesSize; i++) {
                FoundService foundService = FoundService.parse(servicesJson.optJSONObject(i));
                if (foundService != null) {
                    services.add(foundService);
                }
            }
        }
        alternativeOrderFormTypes = new ArrayList<>();
        JSONArray alternativeOrderFormTypesJson = qrCode.optJSONArray("alternativeOrderFormTypes");
        int alternativeOrderFormTypesSize = alternativeOrderFormTypesJson == null ? 0 : alternativeOrderFormTypesJson.length();
        if (alternativeOrderFormTypesSize > 0) {
            for (int i = 0; i < alternativeOrderFormTypesSize; i++) {
                Order.Type type = Order.Type.getType(alternativeOrderFormTypesJson.optString(i));
                if (type != null) {
                    alternativeOrderFormTypes.add(type);
                }
            }
        }
    }

    /**
     * Used by parse for a null QR object, so every field here stays null.
     */
    private QrFormParams() {}

    /**
     * Each list comes with a size prefix, and is read only when that size is positive. As a
     * result, a list that was empty before parceling comes back null rather than empty.
     */
    protected QrFormParams(Parcel in) {
        super(in);
        orderFormType = Order.Type.getType(in.readString());
        int servicesSize = in.readInt();
        if (servicesSize > 0) {
            services = new ArrayList<>(servicesSize);
            in.readList(services, FoundService.class.getClassLoader());
        }
        int alternativeOrderFormTypesSize = in.readInt();
        if (alternativeOrderFormTypesSize > 0) {
            alternativeOrderFormTypes = new ArrayList<>(alternativeOrderFormTypesSize);
            in.readList(alternativeOrderFormTypes, Order.Type.class.getClassLoader());
        }
    }

    public Order.Type getOrderFormType() {
        return orderFormType;
    }

    public static QrFormParams parse(JSONObject qrCode) {
        if (qrCode == null) return new QrFormParams();
        return new QrFormParams(qrCode);
    }

    public List<FoundService> getServices() {
        return services;
    }

    public List<Order.Type> getAlternativeOrderFormTypes() {
        return alternativeOrderFormTypes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The type is stored by its constant name, and the Parcel constructor turns it back with
        // Order.Type.getType. A null type is written as a null string.
        dest.writeString(orderFormType == null ? null : orderFormType.name());
        int servicesSize = services == null ? 0 : services.size();
        // The size is always written, even when zero, so the reader knows whether a list follows.
        dest.writeInt(servicesSize);
        if (servicesSize > 0) {
            dest.writeList(services);
        }

        int alternativeOrderFormTypesSize = alternativeOrderFormTypes == null ? 0 : alternativeOrderFormTypes.size();
        dest.writeInt(alternativeOrderFormTypesSize);
        if (alternativeOrderFormTypesSize > 0) {
            dest.writeList(alternativeOrderFormTypes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
