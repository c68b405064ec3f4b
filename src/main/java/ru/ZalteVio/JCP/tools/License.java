/*
 * Provider license kept in a preference node inherited from AbstractLicense. Two slots exist: the
 * active key with its SHA-256 checksum, and a pending key with its checksum. setNewLicense moves
 * the pending pair into the active slots. checkHashOnly confirms that the active key still matches
 * its stored checksum.
 */
package ru.ZalteVio.JCP.tools;

import java.security.AccessController;
import java.security.MessageDigest;

/**
 * Лицензия провайдера. Ключ лицензии хранится в настройках; проверка хэша сверяет
 * сохранённый ключ с сохранённой контрольной суммой. Если ключ не установлен, проверка
 * не проходит.
 */
public class License extends AbstractLicense {

    public static final String PREF_NAME = "License_key";
    public static final String HASH_PREF_NAME = "License_hash";
    public static final String NEW_PREF_NAME = "License_new_key";
    public static final String NEW_HASH_PREF_NAME = "License_new_hash";

    public License() {
        super(License.class);
    }

    public String getPrefName() {
        return PREF_NAME;
    }

    private byte[] readKey(String name) {
        // Passes null as the default value, so a missing entry reaches the callers as null.
        return node.getByteArraySilent(name, null);
    }

    /** Проверить целостность установленной лицензии. */
    public void checkHashOnly() throws Exception {
        // The key bytes come from LicenseBytesAction, run with privileges; null or empty means no
        // license is installed.
        byte[] key = (byte[]) AccessController.doPrivileged(new LicenseBytesAction(this));
        if (key == null || key.length == 0)
            throw new LicenseException("Лицензия не установлена");
        byte[] stored = readKey(HASH_PREF_NAME);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
        // MessageDigest.isEqual compares in time that does not depend on where the bytes differ. A
        // missing stored checksum counts as corruption.
        if (stored == null || !MessageDigest.isEqual(stored, hash))
            throw new LicenseException("Лицензия повреждена");
    }

    /** Заменить лицензию ключом (и его контрольной суммой), ожидающим установки. */
    public void setNewLicense() throws Exception {
        byte[] key = readKey(NEW_PREF_NAME);
        byte[] hash = readKey(NEW_HASH_PREF_NAME);
        // The pending checksum is not checked against the pending key here. A mismatch is only
        // found by a later checkHashOnly.
        if (key == null || key.length == 0 || hash == null)
            throw new LicenseException("Новая лицензия не задана");
        // The new pair is written before the pending entries are removed, so if a write fails, the
        // pending license is still there.
        node.putByteArray(PREF_NAME, key);
        node.putByteArray(HASH_PREF_NAME, hash);
        node.remove(NEW_PREF_NAME);
        node.remove(NEW_HASH_PREF_NAME);
    }

    /** Ошибка проверки лицензии. */
    public static class LicenseException extends Exception {
        public LicenseException(String msg) {
            super(msg);
        }
    }
}
