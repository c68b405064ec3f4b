/*
 * Holds one map point and is carried between screens as a Parcelable. Every field is fixed at
 * construction except discountId, which is set afterwards through the chained setter and only
 * matters for discount places, where Filter.matches compares it with the category id. typeOf turns
 * the server's type text into one of the three type constants.
 */
package ru.taltavia.faktura.multibank.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point shown on the map: an office, an ATM or a partner's discount place.
 */
public class InputPoint implements Parcelable {

    public static final int TYPE_DISCOUNT = 0;
    public static final int TYPE_OFFICE = 1;
    public static final int TYPE_ATM = 2;

    private final long id;
    private final int type;
    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;
    private final String workTime;
    /**
     * Zero until setDiscountId is called; it is also written to and read from the parcel.
     */
    private long discountId;

    public InputPoint(long id, int type, String name, String address, double latitude, double longitude,
                      String workTime) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.workTime = workTime;
    }

    /**
     * The type the server gives as text ("discount", "atm", otherwise an office).
     */
    public static int typeOf(String serverType) {
        // The check ignores case; null or unknown text gives TYPE_OFFICE.
        if ("discount".equalsIgnoreCase(serverType)) return TYPE_DISCOUNT;
        if ("atm".equalsIgnoreCase(serverType)) return TYPE_ATM;
        return TYPE_OFFICE;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getWorkTime() {
        return workTime;
    }

    /**
     * The id of the discount category a partner's place belongs to (see DiscountsFragment).
     */
    public long getDiscountId() {
        return discountId;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public InputPoint setDiscountId(long discountId) {
        this.discountId = discountId;
        return this;
    }

    public LatLng getLatLng() {
        // A new LatLng is built on each call from the stored coordinates.
        return new LatLng(latitude, longitude);
    }

    /**
     * Reads must keep the exact order of writeToParcel; changing one without the other shifts
     * every later value.
     */
    protected InputPoint(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        workTime = in.readString();
        discountId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(workTime);
        dest.writeLong(discountId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public static final Creator<InputPoint> CREATOR = new Creator<InputPoint>() {
        @Override
        public InputPoint createFromParcel(Parcel in) {
            return new InputPoint(in);
        }

        @Override
        public InputPoint[] newArray(int size) {
            return new InputPoint[size];
        }
    };
}
