/*
 * Keeps the server's discount categories in one SQLite table in discounts.db, with one row per
 * category keyed by its id. saveDiscounts empties the table and writes the received array inside a
 * single transaction. getDiscounts reads the rows back and turns each into a Discount, converting
 * the stored background string through UiUtils.getColor. Both go through the singleton, which is
 * made lazily on the application context.
 */
package ru.taltavia.faktura.multibank.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.model.Discount;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * The partners' discount categories kept on the device.
 */
public class DiscountsDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "discounts.db";
	/**
	 * Raising this runs onUpgrade, which drops the table, so every kept category is lost until the
	 * next saveDiscounts.
	 */
	private static final int VERSION = 1;
	static final String TABLE = "discounts";

	private static DiscountsDbHelper instance;

	public static synchronized DiscountsDbHelper getInstance() {
		if (instance == null) {
			instance = new DiscountsDbHelper(FakturaApp.getAppContext());
		}
		return instance;
	}

	private DiscountsDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, icon_name TEXT, icon_bg TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Deletes the rows but keeps the table, so later saves and reads work without onCreate running
	 * again.
	 */
	public void clearTables() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * Replaces the kept categories with the ones the server sent.
	 */
	public static void saveDiscounts(JSONArray discounts) {
		SQLiteDatabase db = getInstance().getWritableDatabase();
		// Delete and inserts commit together. If an insert throws, endTransaction runs without
		// setTransactionSuccessful, the delete is rolled back, and the old categories stay.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			// A null array skips the loop but still commits the delete, leaving the table empty,
			// so getDiscounts then returns null.
			for (int i = 0; discounts != null && i < discounts.length(); i++) {
				// Entries that are not JSON objects are skipped rather than failing the whole
				// save.
				JSONObject discount = discounts.optJSONObject(i);
				if (discount == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				// optLong gives 0 and optString gives an empty string when a key is absent, so
				// incomplete entries are still stored.
				values.put("id", discount.optLong("id"));
				values.put("name", discount.optString("name"));
				values.put("icon_name", discount.optString("iconName"));
				values.put("icon_bg", discount.optString("iconBg"));
				// Two entries with the same id leave only the later one, because REPLACE
				// overwrites the earlier row.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The kept categories in the order they came, or null when none are kept.
	 */
	public static List<Discount> getDiscounts() {
		// id is declared INTEGER PRIMARY KEY, so it is SQLite's rowid, and sorting by rowid sorts
		// by id ascending. For example, ids 7, 2, 5 saved in that order come back as 2, 5, 7.
		Cursor cursor = getInstance().getReadableDatabase().query(TABLE,
				new String[]{"id", "name", "icon_name", "icon_bg"}, null, null, null, null, "rowid");
		try {
			// An empty table gives null, not an empty list, so callers have to check for null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			List<Discount> discounts = new ArrayList<>(cursor.getCount());
			do {
				// The column indexes 0 to 3 follow the projection order id, name, icon_name,
				// icon_bg. Changing the projection means changing these indexes too.
				discounts.add(new Discount(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
						UiUtils.getColor(cursor.getString(3), Color.GRAY)));
			} while (cursor.moveToNext());
			return discounts;
		} finally {
			// Runs on the early null return as well, so the cursor is always closed.
			cursor.close();
		}
	}
}
