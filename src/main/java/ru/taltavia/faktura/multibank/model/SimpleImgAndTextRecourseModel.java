package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds resource ids for a logo, name and hint, plus an id used for click handling and a display
 * number.
 */
public class SimpleImgAndTextRecourseModel implements Parcelable {
    private Integer logoId;
    private Integer nameId;
    private Integer hintId;
    private Integer idForClick;
    /**
     * The number field is not parcelled, so after a round trip it is back to 0.
     */
    private int number = 0;

    /**
     * All four ids are read here, and each of them may be null.
     */
    public SimpleImgAndTextRecourseModel(Parcel in) {
        logoId = (Integer) in.readValue(Integer.class.getClassLoader());
        nameId = (Integer) in.readValue(Integer.class.getClassLoader());
        hintId = (Integer) in.readValue(Integer.class.getClassLoader());
        idForClick = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public SimpleImgAndTextRecourseModel(Integer hintId) {
        this.hintId = hintId;
    }

    public SimpleImgAndTextRecourseModel(Integer logoId, Integer nameId, Integer idForClick) {
        this.logoId = logoId;
        this.nameId = nameId;
        this.idForClick = idForClick;
    }

    public SimpleImgAndTextRecourseModel(Integer logoId, Integer nameId, Integer hintId, Integer idForClick) {
        this.logoId = logoId;
        this.nameId = nameId;
        this.hintId = hintId;
        this.idForClick = idForClick;
    }

    public static final Parcelable.Creator<SimpleImgAndTextRecourseModel> CREATOR = new Parcelable.Creator<SimpleImgAndTextRecourseModel>() {

        @Override
        public SimpleImgAndTextRecourseModel createFromParcel(Parcel source) {
            return new SimpleImgAndTextRecourseModel(source);
        }

        @Override
        public SimpleImgAndTextRecourseModel[] newArray(int size) {
            return new SimpleImgAndTextRecourseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each id is written as a value, so a null id is kept as null, as with an
        // instance built from only a hint id.
        dest.writeValue(logoId);
        dest.writeValue(nameId);
        // All four ids are always written, whichever constructor built the object.
        dest.writeValue(hintId);
        dest.writeValue(idForClick);
    }

    public Integer getLogoId() {
        return logoId;
    }

    public Integer getNameId() {
        return nameId;
    }

    public Integer getHintId() {
        return hintId;
    }

    public Integer getIdForClick() {
        return idForClick;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
