/*
 * Holds ProtectionItem entries in memory, looked up by name without regard to case, and serializes
 * them as a JSON array. addItem replaces any item whose trimmed name matches. fromJson appends
 * without removing matches, so duplicates from serialized data remain and findItem returns the
 * first one. getItems recreates the list if it is null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class ProtectionStorage {
    private List<ProtectionItem> protectionItems;

    ProtectionStorage() {
        protectionItems = new ArrayList<>();
    }

    protected List<ProtectionItem> getItems() {
        if (null == protectionItems) {
            protectionItems = new ArrayList<>();
        }
        return protectionItems;
    }

    protected String toJson() {
        JSONArray jsonArray = new JSONArray();

        for (ProtectionItem item :
                getItems()) {
            jsonArray.put(item.toJson());
        }

        return jsonArray.toString();
    }

    protected void removeItem(String name) {
        ProtectionItem foundItem = findItem(name);
        if (null != foundItem) {
            getItems().remove(foundItem);
        }
    }

    protected void addItem(ProtectionItem item) {
        // Removing first keeps a single item per name when items are added this way.
        removeItem(item.getName());
        getItems().add(item);
    }

    protected ProtectionItem findItem(String name) {
        for (ProtectionItem item :
                getItems()) {
            // Only the stored name is trimmed. Example: a stored name "a " matches findItem("A"),
            // but findItem(" a") does not match "a". A null argument never matches, so the method
            // returns null.
            if (null != item && Utilities.trimOrEmpty(item.getName()).equalsIgnoreCase(name)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Items are added one by one, so a malformed element stops the loop, is logged, and leaves the
     * earlier items in the list. Existing items are kept, not cleared.
     */
    protected void fromJson(String serialized) {
        try {
            JSONArray jsonArray = new JSONArray(serialized);

            for (int i = 0; i < jsonArray.length(); i++) {
                ProtectionItem item = new ProtectionItem();
                item.fromJson(jsonArray.getJSONObject(i));
                getItems().add(item);
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("ProtectionStorage", "Caught exception while extracting protection items", e);
        }
    }
}
