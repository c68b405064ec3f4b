/*
 * Stores map objects in locations.db, one row per object keyed by id, with its type, address,
 * coordinates, working time and the bank and discount ids it links to. saveObjects applies an
 * update inside one transaction. A full update first empties the table. In every update, entries
 * flagged deleted remove their row and the rest insert or replace by id. initialize opens the
 * database eagerly, and get, used within the package, calls it, so access also works when
 * initialize was never called.
 */
package ru.taltavia.faktura.multibank.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The bank's offices and ATMs and the partners' discount places kept on the device for the map.
 */
public class LocationDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "locations.db";
	private static final int VERSION = 1;
	static final String TABLE = "objects";

	private static LocationDbHelper instance;

	/**
	 * Opens the database (making it on the first start).
	 */
	public static synchronized void initialize() {
		if (instance == null) {
			instance = new LocationDbHelper(FakturaApp.getAppContext());
			// Opening the writable database here makes onCreate or onUpgrade run during initialize
			// rather than on the first save.
			instance.getWritableDatabase();
		}
	}

	/**
	 * Calling the synchronized initialize while holding the same class lock is allowed, because
	 * Java monitors are reentrant.
	 */
	static synchronized LocationDbHelper get() {
		initialize();
		return instance;
	}

	private LocationDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, type TEXT, name TEXT, address TEXT, "
				+ "latitude REAL, longitude REAL, work_time TEXT, bank_id INTEGER, discount_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Stores the objects of an update; a full update first drops the ones kept.
	 */
	public static void saveObjects(JSONArray objects, boolean full) {
		SQLiteDatabase db = get().getWritableDatabase();
		db.beginTransaction();
		try {
			// With full false, rows not named in the update stay as they were.
			if (full) {
				db.delete(TABLE, null, null);
			}
			for (int i = 0; objects != null && i < objects.length(); i++) {
				JSONObject object = objects.optJSONObject(i);
				if (object == null) {
					continue;
				}
				// For example, {"id":12,"deleted":true} removes row 12 and inserts nothing. An
				// entry with no id is read as id 0.
				if (object.optBoolean("deleted")) {
					db.delete(TABLE, "id = ?", new String[]{String.valueOf(object.optLong("id"))});
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("id", object.optLong("id"));
				values.put("type", object.optString("type"));
				values.put("name", object.optString("name"));
				values.put("address", object.optString("address"));
				// optDouble gives NaN for a missing coordinate, unlike optLong's 0 for the id
				// columns.
				values.put("latitude", object.optDouble("latitude"));
				values.put("longitude", object.optDouble("longitude"));
				values.put("work_time", object.optString("workTime"));
				// A missing bankId or discountId is stored as 0.
				values.put("bank_id", object.optLong("bankId"));
				values.put("discount_id", object.optLong("discountId"));
				// REPLACE rewrites every column of an existing id, so fields missing from the
				// update are stored as the defaults above, not kept.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, for example after an exception mid-loop, the whole
			// update, including a full update's delete, is rolled back.
			db.endTransaction();
		}
	}
}
