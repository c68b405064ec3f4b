/*
 * Describes one story: a preview title with its color, a preview image URL and an ordered list of
 * StoryFrame items. It is built from a JSON object, where each element of the "storyFrames" array
 * becomes one frame, or it is rebuilt from a Parcel. The read flag lives only in memory and is set
 * through setRead.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.util.UiUtils;

public class Story implements Parcelable {

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel source) {
            return new Story(source);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    private String previewTitle;
    private int previewTitleColor;
    private String previewUrl;
    private ArrayList<StoryFrame> storyFrames;
    /**
     * Neither writeToParcel nor the Parcel constructor touches this flag, so an instance rebuilt
     * from a Parcel starts as false.
     */
    private boolean isRead = false;

    public Story() {
    }

    public Story(Parcel in) {
        previewTitle = in.readString();
        previewTitleColor = in.readInt();
        previewUrl = in.readString();
        storyFrames = in.createTypedArrayList(StoryFrame.CREATOR);
    }

    /**
     * A null object is accepted. The strings become empty, the color is what UiUtils.getColor
     * returns for an empty string with the template fallback, and the frame list is empty but not
     * null.
     */
    public Story(JSONObject jsonObject) {
        previewTitle = jsonObject == null ? "" : jsonObject.optString("previewTitle");
        previewTitleColor = UiUtils.getColor(jsonObject == null ? "" : jsonObject.optString("previewTitleColor"), UiUtils.TEMPLATE_OTHERS_COLOR);
        previewUrl = jsonObject == null ? "" : jsonObject.optString("previewUrl");
        JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("storyFrames");
        int count = jsonArray == null ? 0 : jsonArray.length();
        ArrayList<StoryFrame> storyFrames = new ArrayList<>(count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // optJSONObject returns null for an element that is not an object, and StoryFrame
                // fills every field with a default when given null.
                storyFrames.add(new StoryFrame(jsonArray.optJSONObject(i)));
            }
        }
        this.storyFrames = storyFrames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(previewTitle);
        dest.writeInt(previewTitleColor);
        dest.writeString(previewUrl);
        dest.writeTypedList(storyFrames);
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public int getPreviewTitleColor() {
        return previewTitleColor;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public ArrayList<StoryFrame> getStoryFrames() {
        return storyFrames;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        this.isRead = read;
    }
}
