/*
 * Holds one news entry built from its four texts and a read flag, and passes it through a Parcel;
 * only the read flag can change after construction.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item of the bank's feed.
 */
public class RSSItem implements Parcelable {

	private final String link;
	private final String title;
	private final String description;
	private final String pubDate;
	/**
	 * The only mutable field, so marking an item read with setRead does not need a new object.
	 */
	private boolean read;

	public RSSItem(String link, String title, String description, String pubDate, boolean read) {
		this.link = link;
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.read = read;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(link);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(pubDate);
		// read travels as a byte; the constructor treats only 1 as true, which is the only true
		// value this method writes.
		dest.writeByte((byte) (read ? 1 : 0));
	}

	/**
	 * Reads link, title, description and date in the order they were written, then the flag.
	 */
	protected RSSItem(Parcel in) {
		link = in.readString();
		title = in.readString();
		description = in.readString();
		pubDate = in.readString();
		read = in.readByte() == 1;
	}

	public static final Creator<RSSItem> CREATOR = new Creator<RSSItem>() {
		@Override
		public RSSItem createFromParcel(Parcel in) {
			return new RSSItem(in);
		}

		@Override
		public RSSItem[] newArray(int size) {
			return new RSSItem[size];
		}
	};
}
