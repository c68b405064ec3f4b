/*
 * Holds the content of one story frame: picture, title and text, an optional link, and a button
 * with its own text, colors and target address. The JSON constructor fills every field once, and
 * after that the fields are only read through getters. The type is used as an element of Story's
 * frame list, whose Parcel constructor uses this CREATOR.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.util.UiUtils;

public class StoryFrame implements Parcelable {

    public static final Creator<StoryFrame> CREATOR = new Creator<StoryFrame>() {
        @Override
        public StoryFrame createFromParcel(Parcel source) {
            return new StoryFrame(source);
        }

        @Override
        public StoryFrame[] newArray(int size) {
            return new StoryFrame[size];
        }
    };

    private String pictureUrl;
    private String title;
    private String text;
    private int textColor;
    private String linkText;
    private String linkUrl;
    private boolean isButtonVisible;
    private String buttonText;
    private int buttonTextColor;
    private int buttonBackgroundColor;
    @Deprecated
    private String buttonUri;
    private String buttonUrl;

    /**
     * A null object is allowed. Each string becomes empty, the button is hidden, and each color is
     * whatever UiUtils.getColor returns for an empty string with TEMPLATE_OTHERS_COLOR as the
     * fallback. For a present object, optString gives an empty string for a missing key, so a
     * frame without "linkText" gets "" rather than null.
     */
    public StoryFrame(JSONObject jsonObject) {
        title = jsonObject == null ? "" : jsonObject.optString("title");
        text = jsonObject == null ? "" : jsonObject.optString("text");
        textColor = UiUtils.getColor(jsonObject == null ? "" : jsonObject.optString("textColor"), UiUtils.TEMPLATE_OTHERS_COLOR);
        pictureUrl = jsonObject == null ? "" : jsonObject.optString("pictureUrl");
        linkText = jsonObject == null ? "" : jsonObject.optString("linkText");
        linkUrl = jsonObject == null ? "" : jsonObject.optString("linkUrl");
        // Short-circuits on null, so the button is visible only when the object is present and its
        // "buttonVisible" key is true.
        isButtonVisible = jsonObject != null && jsonObject.optBoolean("buttonVisible");
        buttonText = jsonObject == null ? "" : jsonObject.optString("buttonText");
        buttonTextColor = UiUtils.getColor(jsonObject == null ? "" : jsonObject.optString("buttonTextColor"), UiUtils.TEMPLATE_OTHERS_COLOR);
        buttonBackgroundColor = UiUtils.getColor(jsonObject == null ? "" : jsonObject.optString("buttonBackgroundColor"), UiUtils.TEMPLATE_OTHERS_COLOR);
        // The deprecated "buttonUri" key and the "buttonUrl" key are read separately and neither
        // is derived from the other, so a frame may carry either, both or neither.
        buttonUri = jsonObject == null ? "" : jsonObject.optString("buttonUri");
        buttonUrl = jsonObject == null ? "" : jsonObject.optString("buttonUrl");
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isButtonVisible() {
        return isButtonVisible;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    @Deprecated
    public String getButtonUri() {
        return buttonUri;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public StoryFrame(Parcel source) {
    }
}
