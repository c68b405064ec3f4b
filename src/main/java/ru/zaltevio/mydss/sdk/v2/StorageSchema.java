/*
 * Keeps the process-wide list of UserStorage objects and the key-protection records, backed by the
 * private SharedPreferences file "ru.zaltevio.mydss.sdk.v2". The constructor publishes itself as
 * the static instance, then load() runs the first-launch cleanup, reads protection items from
 * JSON, and registers a KeysListStorage. User register, update, delete and list calls are routed
 * to whichever storage holds, or should hold, the user. Each change to a protection item is
 * written back at once through saveProtection(). StorageKey lists the field names under which user
 * data is stored.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

class StorageSchema {
    /**
     * Limit on the total user count across all storages, checked by registerUser. It is static and
     * mutable, so a change affects every instance.
     */
    public static int maxRecords = 64;
    /**
     * Set by the constructor and by setInstance, so the most recently constructed or assigned
     * object wins.
     */
    private static StorageSchema instance;
    private final Context context;
    private ProtectionStorage protectionStorage;
    /**
     * Lookups scan this list in insertion order and stop at the first match.
     */
    private List<UserStorage> storages = new ArrayList();

    enum StorageKey {
        KEY_ID("_id"),
        KEY_NAME("key_name"),
        KEY_USER_ID("user_id"),
        KEY_KEY_ID("key_id"),
        KEY_HMAC("key_hmac"),
        KEY_KAUTH("key_kauth"),
        KEY_TYPE_SYSTEM("key_type_system"),
        KEY_SOURCE_TYPE("key_source_type"),
        KEY_FINGERPRINT_SET("key_fingerprint_set"),
        KEY_CONFIRM_KEYS_FLAG("key_confirm_keys_flag"),
        KEY_AUTH_KEYS_FLAG("key_auth_keys_flag"),
        KEY_DEVICE_TOKEN("key_devicetoken"),
        KEY_NOT_AFTER("key_not_after"),
        KEY_NOT_BEFORE("key_not_before"),
        KEY_SECURITY_TOKEN("key_security_token"),
        KEY_UUID("key_uuid"),
        KEY_CHECKSUM_KEY_HMAC("key_checksum_key_hmac"),
        KEY_CHECKSUM_KEY_AUTH("key_checksum_key_auth"),
        KEY_URL_INTERACTION("key_url_interaction"),
        KEY_CODE_EXPIRATION_INTERVAL("code_expiration_interval"),
        KEY_INTERACTION_ROOT_CERT("key_interaction_root_cert"),
        KEY_EXTERNAL_ID("key_external_id"),
        KEY_USER_NAME("key_user_name"),
        KEY_ALIAS("key_alias"),
        KEY_ACTIVATION_REQUIRED("key_activation_state"),
        KEY_PROFILE("key_profile"),
        KEY_NONCE_REQUIRED("key_nonce_required"),
        KEY_QR_CODE("qr_code"),
        KEY_STORAGE_VERSION("storage_version"),
        KEY_STATUS("key_status");
        
        private final String key;

        StorageKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    protected static void setInstance(StorageSchema storageSchema) {
        instance = storageSchema;
    }

    /**
     * Drops storages with no users, except version-2 storages, which stay registered even when
     * empty. Matches are collected first and removed afterwards, because removing while iterating
     * would throw ConcurrentModificationException.
     */
    private void removeEmptyStorages() {
        ArrayList arrayList = new ArrayList();
        for (UserStorage userStorage : getStorages()) {
            if (userStorage.storageVersion() != 2 && userStorage.loadUsers().isEmpty()) {
                arrayList.add(userStorage);
            }
        }
        getStorages().removeAll(arrayList);
    }

    /**
     * Returns the first version-2 storage, or null when none is registered.
     */
    private UserStorage findKeysStorage() {
        for (UserStorage userStorage : getStorages()) {
            if (userStorage.storageVersion() == 2) {
                return userStorage;
            }
        }
        return null;
    }

    protected static StorageSchema getInstance() {
        return instance;
    }

    StorageSchema(Context context) {
        // The instance is assigned before load(), so getInstance() already returns this object
        // while load() runs.
        instance = this;
        this.context = context;
        load();
    }

    private List<UserStorage> getStorages() {
        if (this.storages == null) {
            this.storages = new ArrayList();
        }
        return this.storages;
    }

    protected ProtectionStorage getProtectionStorage() {
        if (this.protectionStorage == null) {
            this.protectionStorage = new ProtectionStorage();
        }
        return this.protectionStorage;
    }

    SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode that openEditor uses.
        return this.context.getSharedPreferences("ru.zaltevio.mydss.sdk.v2", 0);
    }

    void load() {
        // The flag defaults to true when absent, so the invalid-key cleanup runs once on a fresh
        // install or after app data is cleared, and is then turned off.
        if (isFirstLaunch()) {
            CryptoStoreFactory.deleteInvalidKey(this.context);
            setFirstLaunch(false);
        }
        // The protection storage is replaced by a newly read one rather than merged with any
        // earlier contents.
        ProtectionStorage protectionStorage = new ProtectionStorage();
        this.protectionStorage = protectionStorage;
        protectionStorage.fromJson(getPreferences().getString("DSSKeyProtection", ""));
        getStorages().add(new KeysListStorage(this.context));
        // The KeysListStorage just added has version 2, so this pruning never removes it.
        removeEmptyStorages();
    }

    boolean isFirstLaunch() {
        return getPreferences().getBoolean("DSSFirstLaunch", true);
    }

    /**
     * Users are concatenated in storage order, with no removal of duplicates.
     */
    protected List<DSSUser> getAllUsers() {
        ArrayList arrayList = new ArrayList();
        for (UserStorage userStorage : getStorages()) {
            arrayList.addAll(userStorage.loadUsers());
        }
        return arrayList;
    }

    protected void saveProtection() {
        try {
            SharedPreferences.Editor openEditor = openEditor();
            openEditor.putString("DSSKeyProtection", this.protectionStorage.toJson());
            // apply() writes in the background. Only exceptions thrown while building or queuing
            // the edit reach the catch, and they are logged, not rethrown.
            openEditor.apply();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSStorageManager", "Cannot save data to SharedPreferences", e);
        }
    }

    SharedPreferences.Editor openEditor() {
        return this.context.getSharedPreferences("ru.zaltevio.mydss.sdk.v2", 0).edit();
    }

    protected void removeProtectionItem(String name) {
        getProtectionStorage().removeItem(name);
        saveProtection();
    }

    void setFirstLaunch(boolean firstLaunch) {
        SharedPreferences.Editor openEditor = openEditor();
        openEditor.putBoolean("DSSFirstLaunch", firstLaunch);
        openEditor.apply();
    }

    protected ProtectionItem getProtectionItem(String name) {
        return getProtectionStorage().findItem(name);
    }

    protected void addProtectionItem(ProtectionItem protectionItem) {
        // The item is ignored, with nothing saved, if it is null, has no name, has a size of -1 or
        // has a null salt.
        if (protectionItem == null || Utilities.isNullOrEmpty(protectionItem.getName()) || protectionItem.getSize() == -1 || protectionItem.getSalt() == null) {
            return;
        }
        getProtectionStorage().addItem(protectionItem);
        saveProtection();
    }

    /**
     * The new name comes first. Nothing happens if newName is null or no item is named oldName;
     * otherwise the item is renamed in place and saved.
     */
    public void renameProtectionItem(String newName, String oldName) {
        ProtectionItem protectionItem;
        if (newName == null || (protectionItem = getProtectionItem(oldName)) == null) {
            return;
        }
        protectionItem.setName(newName);
        saveProtection();
    }

    /**
     * Returns the first storage whose findUser finds storageId, or null.
     */
    private UserStorage findStorage(String storageId) {
        for (UserStorage userStorage : getStorages()) {
            if (userStorage.findUser(storageId) != null) {
                return userStorage;
            }
        }
        return null;
    }

    /**
     * Checks run in order and return 4 for an empty password, 12 for a policy failure, 3 for a
     * missing name (an empty one is allowed when allowEmptyName is true), and 0 otherwise.
     */
    protected int validateUser(DSSUser dssUser, String name, String password, boolean allowEmptyName) {
        if (password == null || password.length() == 0) {
            return DSSError.DSS_ERROR_PASS_EMPTY;
        }
        // The password is checked against the user's policy for the sign code type.
        if (!PasswordValidator.isPasswordValid(password, dssUser.getPasswordPolicy(User.CodeType.CODE_TYPE_SIGN))) {
            return DSSError.DSS_ERROR_PASS_POLICY_MISMATCH;
        }
        return (name == null || (name.length() == 0 && !allowEmptyName)) ? DSSError.DSS_ERROR_NAME_EMPTY : DSSError.DSS_ERROR_OK;
    }

    /**
     * Returns the first storage with the given version. If there is none and the version is 2, a
     * new KeysListStorage is created and registered; for any other missing version it returns
     * null. For example, getStorage(2) on an empty list adds one entry, while getStorage(1)
     * returns null.
     */
    protected UserStorage getStorage(int storageVersion) {
        UserStorage userStorage;
        Iterator<UserStorage> it = getStorages().iterator();
        while (true) {
            if (!it.hasNext()) {
                userStorage = null;
                break;
            }
            userStorage = it.next();
            if (userStorage.storageVersion() == storageVersion) {
                break;
            }
        }
        if (userStorage == null) {
            if (storageVersion == 2) {
                userStorage = new KeysListStorage(this.context);
            }
            if (userStorage != null) {
                getStorages().add(userStorage);
            }
        }
        return userStorage;
    }

    protected int registerUser(DSSUser dssUser, String name, String password) {
        Logger2.logInfo("DSSStorageManager", "   --- storeRecord");
        // The count spans every storage. With maxRecords 64 and 64 users already stored, the next
        // registration gets the error and nothing is stored.
        if (getAllUsers().size() >= maxRecords) {
            return DSSError.DSS_ERROR_MAX_RECORDS_COUNT_EXCEEDED;
        }
        // Version 0 goes to the first version-2 storage found. Any other version goes through
        // getStorage, which may create that storage.
        return dssUser.getStorageVersion() == 0 ? findKeysStorage().registerUser(dssUser, name, password) : getStorage(dssUser.getStorageVersion()).registerUser(dssUser, name, password);
    }

    protected int updateRecord(DSSUser dssUser) {
        Logger2.logInfo("DSSStorageManager", "   --- updateRecord");
        UserStorage findStorage = findStorage(dssUser.getStorageID());
        // An updateUser result of -1 is reported the same way as a user that no storage holds.
        if (findStorage == null || findStorage.updateUser(dssUser) == -1) {
            return DSSError.DSS_ERROR_USER_NOT_FOUND;
        }
        return DSSError.DSS_ERROR_OK;
    }

    protected boolean deleteRecord(String storageId) {
        boolean deleted = false;
        Logger2.logInfo("DSSStorageManager", "   --- deleteRecord");
        // Null and empty ids are rejected before any storage is searched.
        if (storageId == null || storageId.isEmpty()) {
            return false;
        }
        UserStorage findStorage = findStorage(storageId);
        if (findStorage != null) {
            deleted = findStorage.delete(storageId);
        }
        // Pruning runs only after a successful delete, which may remove a non-version-2 storage
        // that has just become empty.
        if (deleted) {
            removeEmptyStorages();
        }
        return deleted;
    }
}
