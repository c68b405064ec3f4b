/*
 * Keeps the news feed in rss.db, one row per item keyed by its link, with its place in the feed
 * and a read flag. saveMessages rewrites the table from the latest feed inside a transaction,
 * carrying read marks over by link. getMessages returns the rows sorted by the stored position,
 * and setRead flags one item. All three use the singleton, which is made lazily on the application
 * context.
 */
package ru.taltavia.faktura.multibank.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.model.RSSItem;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The bank's news kept on the device, newest first, with what the user has read.
 */
public class RssDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "rss.db";
	private static final int VERSION = 1;
	private static final String TABLE = "rss";

	private static RssDbHelper instance;

	public static synchronized RssDbHelper getInstance() {
		if (instance == null) {
			instance = new RssDbHelper(FakturaApp.getAppContext());
		}
		return instance;
	}

	private RssDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With link as the primary key, each link is one row, and is_read starts at 0 for any
		// insert that does not set it.
		db.execSQL("CREATE TABLE " + TABLE + " (link TEXT PRIMARY KEY, title TEXT, description TEXT, "
				+ "pub_date TEXT, position INTEGER, is_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public ArrayList<RSSItem> getMessages() {
		ArrayList<RSSItem> items = new ArrayList<>();
		// The rows come back in feed order as of the last save. An empty table gives an empty
		// list, not null.
		try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "position")) {
			while (cursor.moveToNext()) {
				items.add(new RSSItem(cursor.getString(cursor.getColumnIndexOrThrow("link")),
						cursor.getString(cursor.getColumnIndexOrThrow("title")),
						cursor.getString(cursor.getColumnIndexOrThrow("description")),
						cursor.getString(cursor.getColumnIndexOrThrow("pub_date")),
						cursor.getInt(cursor.getColumnIndexOrThrow("is_read")) == 1));
			}
		}
		return items;
	}

	/**
	 * Keeps the feed's items in its order; the read marks of the items kept before stay, the items
	 * no longer in the feed go.
	 */
	public void saveMessages(List<RSSItem> items) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The read links are collected before the delete below, because that delete would
			// otherwise wipe the marks.
			ArrayList<String> read = new ArrayList<>();
			try (Cursor cursor = db.query(TABLE, new String[]{"link"}, "is_read = 1", null, null, null, null)) {
				while (cursor.moveToNext()) {
					read.add(cursor.getString(0));
				}
			}
			// Clearing first is what drops items that are no longer in the feed.
			db.delete(TABLE, null, null);
			for (int i = 0; i < items.size(); i++) {
				RSSItem item = items.get(i);
				ContentValues values = new ContentValues();
				values.put("link", item.getLink());
				values.put("title", item.getTitle());
				values.put("description", item.getDescription());
				values.put("pub_date", item.getPubDate());
				// The list index becomes the sort key. For example, a feed [A, B, C] is stored
				// with positions 0, 1, 2.
				values.put("position", i);
				// For example, if A was read before and is still in the feed, it keeps is_read 1,
				// while a new item D gets 0. Each lookup scans the whole read list.
				values.put("is_read", read.contains(item.getLink()) ? 1 : 0);
				// If the same link appears twice in items, the later entry replaces the earlier
				// one and keeps the later position.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			// An exception, such as from a null items list, rolls back the delete, so the previous
			// feed and its marks survive.
			db.endTransaction();
		}
	}

	public void setRead(RSSItem item) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		// A link with no row updates nothing and inserts nothing, so marking an item before it has
		// been saved has no effect.
		getWritableDatabase().update(TABLE, values, "link = ?", new String[]{item.getLink()});
	}
}
