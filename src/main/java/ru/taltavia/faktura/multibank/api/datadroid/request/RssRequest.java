/*
 * Fetches the news feed over GET, pulls each item out of the XML with a pull parser and saves the
 * items to the news database. parse walks the events once. A start tag remembers its name,
 * non-blank text inside an item is filed under that name, and the end of an item adds an RSSItem
 * built from the collected values. Nothing is saved when the XML fails to parse, because the
 * DataException is thrown before the save.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.db.RssDbHelper;
import ru.taltavia.faktura.multibank.model.RSSItem;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Loads the bank's news feed (RSS) and keeps its items in the news database.
 */
public class RssRequest extends Request {

	/** the feed on the bank's server */
	public static final String URL = "rss/news.xml";

	public RssRequest() {
		super(false, URL, NetworkConnection.Method.GET);
	}

	@Override
	public Bundle parse(String output) throws DataException {
		ArrayList<RSSItem> items = new ArrayList<>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(output));
			// Reset at each item start, so an item missing a tag does not inherit the previous
			// item's value.
			String link = null, title = null, description = null, pubDate = null;
			String tag = null;
			boolean inItem = false;
			// Runs until END_DOCUMENT; the first event is START_DOCUMENT, which matches none of
			// the branches.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("item".equals(tag)) {
						inItem = true;
						link = title = description = pubDate = null;
					}
				} else if (event == XmlPullParser.TEXT && inItem && tag != null) {
					// Whitespace between tags also arrives as TEXT. Skipping blank text keeps it
					// from overwriting a value, while a later non-blank text for the same tag
					// replaces the earlier one.
					String text = parser.getText().trim();
					if (text.isEmpty()) {
						continue;
					}
					// Any tag other than these four is read but ignored.
					switch (tag) {
						case "link": link = text; break;
						case "title": title = text; break;
						case "description": description = text; break;
						case "pubDate": pubDate = text; break;
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("item".equals(parser.getName())) {
						inItem = false;
						// Without a link the title is passed as the first value instead, so an
						// item with neither gets null there.
						items.add(new RSSItem(link == null ? title : link, title, description, pubDate, false));
					}
					// Cleared on every end tag, so text after a closed child, for example between
					// </title> and <link>, is not filed under the tag that was just closed.
					tag = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			// Malformed XML or a read error becomes a DataException with the generic data error
			// text.
			throw new DataException(R.string.core_error_data, e);
		}
		RssDbHelper.getInstance().saveMessages(items);
		return new Bundle();
	}

	public static final Parcelable.Creator<RssRequest> CREATOR = new Parcelable.Creator<RssRequest>() {
		@Override
		public RssRequest createFromParcel(Parcel in) {
			return new RssRequest(in);
		}

		@Override
		public RssRequest[] newArray(int size) {
			return new RssRequest[size];
		}
	};

	private RssRequest(Parcel in) {
		super(in);
	}
}
