/*
 * Parses SearchServiceSettings from JSON, round-trips it through a Parcel and checks the flags on
 * the copy. It runs on a plain Application, so the app's own application class is not created.
 */
package ru.taltavia.faktura.multibank.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchServiceSettingsTest {

    @Test
    public void flagsFromServerSurviveParcel() throws Exception {
        SearchServiceSettings parsed = SearchServiceSettings.parse(
                new JSONObject("{\"searchByINN\":true,\"qr\":true,\"catalog\":\"yes\"}"));
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        // The position is rewound to 0 so that CREATOR reads the parcel from its start.
        parcel.setDataPosition(0);
        SearchServiceSettings copy = SearchServiceSettings.CREATOR.createFromParcel(parcel);

        assertTrue(copy.isSearchByINN());
        assertTrue(copy.isQr());
        assertFalse(copy.isSearchByELS());
        // catalog given as the text "yes" comes back false, searchByELS is absent and reads false,
        // and parse(null) gives null.
        assertFalse(copy.isCatalog());
        assertNull(SearchServiceSettings.parse(null));
    }
}
