/*
 * Parses a new-device QR payload whose "data" holds a "keys" object, mapping field names to
 * display labels, and a "values" object holding field values, including the required "kid". Each
 * key present in both objects becomes a label-to-value entry in printableData. A missing object, a
 * missing kid or an empty result throws inside the constructor, and the catch logs it and sets
 * dataIsCorrect false.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DSSQRCodeNewDevice implements DSSQRCode {
    private final static String TAG = "DSSQRCodeNewDevice";
    private String                  kid;
    private HashMap<String, String> printableData;
    private boolean                 dataIsCorrect;

    public String getKid() {
        return kid;
    }

    public HashMap<String, String> getPrintableData() {
        return printableData;
    }

    @Override
    public boolean isCorrect() {
        return dataIsCorrect;
    }

    public DSSQRCodeNewDevice(String jsonString) {
        try {
            // Created before any parsing, so getPrintableData is never null, even after a failed
            // parse.
            printableData = new HashMap<>();
            JSONObject fullQRCode = new JSONObject(jsonString);
            if (!fullQRCode.has("data"))
                throw new Exception("No filed named 'data' found in QR-code");

            JSONObject data = fullQRCode.getJSONObject("data");
            if (!data.has("keys") || !data.has("values"))
                throw new Exception("No fields names 'keys' and 'values' found in QR-code");

            JSONObject keys = data.getJSONObject("keys");
            JSONObject values = data.getJSONObject("values");
            if (!values.has("kid"))
                throw new Exception("No filed named 'kid' found in QR-code");
            else
                kid = values.getString("kid");

            Iterator<String> keysIterator = keys.keys();
            String key;
            while (keysIterator.hasNext()) {
                key = keysIterator.next();
                // Labels become map keys, so two keys with the same label keep only the later
                // value in iteration order; keys with no matching value are skipped.
                String localisedKeyName = keys.getString(key);
                if (values.has(key)) {
                    printableData.put(localisedKeyName, values.getString(key));
                }
            }
            // Example: keys {"a":"Name"} with values holding only "kid" yields an empty map, and
            // the code is rejected.
            if (printableData.isEmpty())
                throw new Exception("QR-code contains no data to be shown for user");
            Logger2.logInfo(TAG, "QR-code is valid, kid = " + kid);
            dataIsCorrect = true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(TAG, "Cannot parse DSSQRCodeNewDevice from JSON", e);
            dataIsCorrect = false;
        }
    }
}
