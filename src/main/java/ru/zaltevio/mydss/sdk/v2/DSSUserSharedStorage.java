/*
 * Keeps DSSUser records as one JSON array string in SharedPreferences, stored under the key given
 * at construction inside a fixed preferences file. Every change reads the whole list with
 * loadUsers, edits it in memory and writes it all back with saveUsers, which serialises each user
 * through toJson. insertUser assigns storage IDs as one more than the highest numeric ID found.
 * registerUser exports and encodes a user's keys and sets flags before inserting it. delete,
 * updateUser and findUser locate records by a case-insensitive comparison of storage IDs.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Simple implementation for storing DSSUsers
 * Note: Override in order to provide personalized logic of provisioning
 */
abstract class DSSUserSharedStorage implements UserStorage{

    /**
     * The preferences key under which the whole user array lives; storages with different keys
     * share the same preferences file.
     */
    final private String storageKey;
    final private Context context;

    /**
     * Scans for the highest ID parsed by Utilities.parseSignedInt, starting from 0. An empty list
     * gives 1, and IDs 1, 4, 2 give 5. If the top ID is deleted, the next insert reuses it:
     * deleting 5 from 1, 4, 5 makes the next ID 5 again.
     */
    private int nextStorageId(List<DSSUser> users) {
        int maxSignedId = 0;
        for (DSSUser user : users) {
            int id = Utilities.parseSignedInt(user.getStorageID());
            if (id > maxSignedId) {

                maxSignedId = id;
            }
        }

        return maxSignedId + 1;
    }

    DSSUserSharedStorage(final Context context, final String storageKey) {
        this.context = context;
        this.storageKey = storageKey;
        // initialize runs at the end of this constructor, after both fields are set, so an
        // override can use them. It still runs before a subclass's own constructor body and field
        // initialisers.
        this.initialize();
    }

    public void initialize() {

    }

    @Override
    public int registerUser(DSSUser dssUser, final String name, final String key) {
        dssUser.setName(name);
        Logger2.logInfo("DSS-SDK", "   KEY_NAME and encrypting algorithm have been prepared");

        // A key is exported only when its handle is nonzero, and a nonzero result from exportKey
        // stops registration with code 6 before anything is stored. The HMAC key is exported with
        // the caller's key and type 1, and the auth key with a fixed string and type 2.
        if (dssUser.getHandleHmac() != 0
                && dssUser.exportKey(key, 1) != 0) {
            return 6;
        }

        if (dssUser.getHandleAuth() != 0
                && dssUser.exportKey("KrB+DDJh,.),7R5V",
                2) != 0) {
            return 6;
        }
        Logger2.logInfo("DSS-SDK", "   symmetric keys have been encrypted");

        // saveChecksum runs while kHMAC and kAuth still hold their exported values; the next two
        // lines replace them with their CryptoStoreFactory encodings.
        dssUser.saveChecksum();
        dssUser.setKhmac(CryptoStoreFactory.encode(dssUser.getkHMAC()));
        dssUser.setKAuth(CryptoStoreFactory.encode(dssUser.getkAuth()));
        dssUser.setFingerPrintSet(true);
        Logger2.logInfo("DSS-SDK", "   setFingerPrintSet done");
        // insertUser returns -1 when kHMAC is null, which maps to result 6. Otherwise the new ID
        // is set on the user as a string and 0 is returned.
        long dbId = this.insertUser(dssUser);
        Logger2.logInfo("DSS-SDK", "   Database have been updated");
        if (dbId != -1) {
            dssUser.setStorageID("" + dbId);
            return 0;
        } else return 6;
    }

    /**
     * Both accessors open the same fixed preferences file in private mode (0); storageKey selects
     * the entry within it.
     */
    SharedPreferences.Editor openEditor() {
        return context.getSharedPreferences("ru.zaltevio.mydss.sdk.v2", 0).edit();
    }

    SharedPreferences getPreferences() {
        return context.getSharedPreferences("ru.zaltevio.mydss.sdk.v2", 0);
    }

    @Override
    public boolean delete(String dssUserId) {
        // Removes only the first record whose ID matches and writes the list back only when one
        // was found. The result tells whether a record was removed.
        List<DSSUser> users = loadUsers();
        int index = indexOfStorageId(users, dssUserId);
        if (index != -1) {
            users.remove(index);
            saveUsers(users);
        }

        return index != -1;
    }

    /**
     * Writes one flat JSON object per user. Enums are stored by ordinal, so reordering those enum
     * constants changes how saved records read back, while status is stored by name, or null when
     * absent. If a put throws, the error is logged and the object built so far is returned, so
     * that record lacks every later field.
     */
    JSONObject toJson(DSSUser user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StorageSchema.StorageKey.KEY_ID.getKey(), user.getStorageID());
            jsonObject.put(StorageSchema.StorageKey.KEY_NAME.getKey(), user.getName());
            jsonObject.put(StorageSchema.StorageKey.KEY_USER_ID.getKey(), user.getDSSUserId());
            jsonObject.put(StorageSchema.StorageKey.KEY_KEY_ID.getKey(), user.getMyDSSKeyID());
            jsonObject.put(StorageSchema.StorageKey.KEY_TYPE_SYSTEM.getKey(), user.getType().ordinal());
            jsonObject.put(StorageSchema.StorageKey.KEY_SOURCE_TYPE.getKey(), user.getSourceType().ordinal());
            jsonObject.put(StorageSchema.StorageKey.KEY_CONFIRM_KEYS_FLAG.getKey(), user.getConfirmKeyFlags());
            jsonObject.put(StorageSchema.StorageKey.KEY_AUTH_KEYS_FLAG.getKey(), user.getAuthKeyFlags());
            jsonObject.put(StorageSchema.StorageKey.KEY_FINGERPRINT_SET.getKey(), user.isFingerPrintSet() ? 1 : 0);
            jsonObject.put(StorageSchema.StorageKey.KEY_URL_INTERACTION.getKey(), user.getServiceUrl());
            jsonObject.put(StorageSchema.StorageKey.KEY_NOT_AFTER.getKey(), user.getNotAfter());
            jsonObject.put(StorageSchema.StorageKey.KEY_NOT_BEFORE.getKey(), user.getNotBefore());
            jsonObject.put(StorageSchema.StorageKey.KEY_DEVICE_TOKEN.getKey(), user.getRegisteredPushToken());
            jsonObject.put(StorageSchema.StorageKey.KEY_SECURITY_TOKEN.getKey(), user.getRegisteredMFMSecurityToken());
            jsonObject.put(StorageSchema.StorageKey.KEY_UUID.getKey(), user.getUuid());
            jsonObject.put(StorageSchema.StorageKey.KEY_PROFILE.getKey(), user.getProfile());
            jsonObject.put(StorageSchema.StorageKey.KEY_NONCE_REQUIRED.getKey(), user.isNonceRequired());
            jsonObject.put(StorageSchema.StorageKey.KEY_CHECKSUM_KEY_HMAC.getKey(), user.getChecksumKHMAC());
            jsonObject.put(StorageSchema.StorageKey.KEY_CHECKSUM_KEY_AUTH.getKey(), user.getChecksumKAuth());
            jsonObject.put(StorageSchema.StorageKey.KEY_EXTERNAL_ID.getKey(), user.getExternalId());
            jsonObject.put(StorageSchema.StorageKey.KEY_USER_NAME.getKey(), user.getUserName());
            jsonObject.put(StorageSchema.StorageKey.KEY_ALIAS.getKey(), user.getAlias());
            jsonObject.put(StorageSchema.StorageKey.KEY_INTERACTION_ROOT_CERT.getKey(), user.getRootCert());
            jsonObject.put(StorageSchema.StorageKey.KEY_CODE_EXPIRATION_INTERVAL.getKey(), user.getCodeExpirationInterval());
            // Reads the activationState field directly instead of through a getter.
            jsonObject.put(StorageSchema.StorageKey.KEY_ACTIVATION_REQUIRED.getKey(), user.activationState.ordinal());
            // Each record is stamped with the value of storageVersion() at save time.
            jsonObject.put(StorageSchema.StorageKey.KEY_STORAGE_VERSION.getKey(), storageVersion());
            jsonObject.put(StorageSchema.StorageKey.KEY_QR_CODE.getKey(), user.getQrCode());
            jsonObject.put(StorageSchema.StorageKey.KEY_STATUS.getKey(), user.getStatus() != null ? user.getStatus().name() : null);

        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSSharedStorage", "Error while constructing JSON for DSSUsers", e);
        }

        return jsonObject;
    }

    /**
     * Returns -1 for a user with no kHMAC. Otherwise the new ID is computed from the stored list,
     * set on the user, the user is appended and the list saved, and the ID is returned.
     */
    protected long insertUser(DSSUser _DSSUser) {
        if (_DSSUser.getkHMAC() == null) return -1;
        List<DSSUser> users = loadUsers();
        int nextId = nextStorageId(users);
        _DSSUser.setStorageID("" + nextId);
        users.add(_DSSUser);
        saveUsers(users);
        return nextId;
    }

    @Override
    public int updateUser(DSSUser _DSSUser) {
        // Returns -1 for a user without kHMAC, and 0 otherwise, whether or not a stored record
        // matched. A match is updated in place through DSSUser.update and the whole list is saved.
        if (_DSSUser.getkHMAC() == null) return -1;
        List<DSSUser> users =  loadUsers();
        int index = indexOfStorageId(users, _DSSUser.getStorageID());
        if (index != -1) {
            users.get(index).update(_DSSUser);
            saveUsers(users);
        }
        return 0;
    }

    @Override
    public DSSUser findUser(String storageId) {
        DSSUser user = null;

        for (DSSUser u : loadUsers()) {
            // Returns the first case-insensitive match. A null storageId matches nothing, so the
            // result is null.
            if (u.getStorageID().equalsIgnoreCase(storageId)) {
                user = u;
                break;
            }
        }

        return user;
    }

    /**
     * Missing data reads as an empty array. A record that fails to parse is logged and skipped, so
     * the records after it are still returned.
     */
    @Override
    public List<DSSUser> loadUsers() {
        List<DSSUser> usersList = new ArrayList<>();
        // The "[]" default makes a missing entry read as an empty list instead of reaching the
        // outer catch.
        String jsonIncome = getPreferences().getString(storageKey, "[]");

        try {
            JSONArray jsonArray = new JSONArray(jsonIncome);
            for (int i=0; i < jsonArray.length(); i++) {
                try {
                    String parsed = jsonArray.getJSONObject(i).toString();
                    // Each element is turned back into text and handed to
                    // DSSUsersManager.importDSSUser, which builds the user.
                    usersList.add(DSSUsersManager.importDSSUser(parsed));
                } catch (Exception e) {
                    Logger2.logErrorWithThrowable("DSSSharedStorage", "Cannot construct DSSUser from SharedPreferences", e);
                }
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSSharedStorage", "Cannot construct list of DSSUsers from SharedPreferences", e);
        }
        return usersList;
    }

    /**
     * Replaces the whole stored array with the given list. apply() writes to disk asynchronously,
     * but later reads in the same process see the new value at once.
     */
    void saveUsers(List<DSSUser> dssUsers) {
        SharedPreferences.Editor prefs = openEditor();
        JSONArray usersJson = new JSONArray();

        for (DSSUser u: dssUsers) {
            usersJson.put(toJson(u));
        }
        prefs.putString(storageKey, usersJson.toString());
        prefs.apply();
    }

    /**
     * Gives the position of the first case-insensitive ID match, or -1 when there is none. For
     * example, IDs "1" and "3" searched with s "3" give 1.
     */
    private int indexOfStorageId(List<DSSUser> users, String s) {
        int index = 0;
        for (DSSUser u : users) {
            if (u.getStorageID().equalsIgnoreCase(s)) {
                return index;
            }
            index+=1;
        }
        return -1;
    }

}
