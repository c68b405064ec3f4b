/*
 * Stores the payment catalogue as name/value pairs in one key-value table in services.db. The
 * category codes string is kept under one name, and the main page's services are kept as a JSON
 * array string under another. save writes both through write, which replaces any earlier value for
 * a name. The getters read them back through read, and getServicesOnMain parses the JSON into
 * Service objects on each call. Nothing is cached between calls.
 */
package ru.taltavia.faktura.multibank.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.model.Service;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The catalogue of payments kept on the device: the codes of the payment categories the bank
 * offers and the services shown on the payments page.
 */
public class ServicesDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "services.db";
	private static final int VERSION = 1;
	private static final String TABLE = "catalogue";
	private static final String CATEGORIES = "categories";
	private static final String SERVICES_ON_MAIN = "servicesOnMain";

	private static ServicesDbHelper instance;

	private static synchronized ServicesDbHelper get() {
		if (instance == null) {
			instance = new ServicesDbHelper(FakturaApp.getAppContext());
		}
		return instance;
	}

	private ServicesDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so each name holds at most one value.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	private static String read(String name) {
		try (Cursor cursor = get().getReadableDatabase().query(TABLE, new String[]{"value"}, "name = ?",
				new String[]{name}, null, null, null)) {
			// A name never written gives null. For example, getCategories returns null before the
			// first save.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	private static void write(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		get().getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The codes of the payment categories, separated by commas ("BILLING_ITEM1,BILLING_ITEM3").
	 */
	public static String getCategories() {
		return read(CATEGORIES);
	}

	public static ArrayList<Service> getServicesOnMain() {
		ArrayList<Service> services = new ArrayList<>();
		String json = read(SERVICES_ON_MAIN);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject gives null for non-object entries, and entries for which
					// Service.parse returns null are skipped.
					Service service = Service.parse(array.optJSONObject(i));
					if (service != null) {
						services.add(service);
					}
				}
			} catch (JSONException e) {
				// The error is reported and the list keeps whatever was added before it. A stored
				// string that is not a JSON array yields an empty list.
				FakturaApp.crashlytics.recordException(e);
			}
		}
		return services;
	}

	/**
	 * Keeps a catalogue of the server.
	 */
	public static void save(String categories, JSONArray servicesOnMain) {
		// Each write commits on its own, so the two values are stored one after the other.
		write(CATEGORIES, categories);
		// A null array is stored as "[]", so the kept value is always a JSON array.
		write(SERVICES_ON_MAIN, servicesOnMain == null ? "[]" : servicesOnMain.toString());
	}
}
