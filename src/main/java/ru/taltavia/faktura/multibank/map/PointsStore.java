/*
 * Loads map points from the local "locations.db" file. load opens the file read-only and reads
 * every row of the "objects" table sorted by name. Each row becomes an InputPoint, and only the
 * ones whose type is among the requested types and that the optional Filter accepts are kept.
 */
package ru.taltavia.faktura.multibank.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.db.LocationDbHelper;

/**
 * Reads the points the objects update kept in the device's location base (see LocationDbHelper).
 */
final class PointsStore {

    private PointsStore() {
    }

    /**
     * Points of the given types that pass the filter; an empty list when nothing is kept.
     */
    static List<InputPoint> load(Context context, Filter filter, int... types) {
        List<InputPoint> points = new ArrayList<>();
        LocationDbHelper.initialize();
        File file = context.getDatabasePath("locations.db");
        // When the file is absent the empty list is returned before opening, because opening a
        // missing database read-only fails instead of creating it.
        if (!file.exists()) {
            return points;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.query("objects", new String[]{"id", "type", "name", "address", "latitude", "longitude", "work_time", "discount_id"},
                null, null, null, null, "name")) {
            while (c.moveToNext()) {
                // Column indexes 0 to 7 follow the order of the projection array above, so both
                // must change together.
                InputPoint point = new InputPoint(c.getLong(0), InputPoint.typeOf(c.getString(1)), c.getString(2),
                        c.getString(3), c.getDouble(4), c.getDouble(5), c.getString(6)).setDiscountId(c.getLong(7));
                // With no types passed nothing matches, and a null filter accepts every point of
                // the wanted types.
                if (hasType(point.getType(), types) && (filter == null || filter.matches(point))) {
                    points.add(point);
                }
            }
        } finally {
            db.close();
        }
        return points;
    }

    private static boolean hasType(int type, int[] types) {
        for (int t : types) {
            if (t == type) return true;
        }
        return false;
    }
}
