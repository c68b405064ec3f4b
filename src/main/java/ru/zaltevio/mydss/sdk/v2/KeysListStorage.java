/*
 * Version-2 user storage kept by DSSUserSharedStorage under the name "DSSKeysList". It extends the
 * parent's JSON form of each user with the two key blobs, written as hex strings under the
 * KEY_HMAC and KEY_KAUTH names.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;

import org.json.JSONObject;

class KeysListStorage extends DSSUserSharedStorage {
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override // ru.zaltevio.mydss.sdk.v2.UserStorage
    public int storageVersion() {
        return 2;
    }

    protected KeysListStorage(Context context) {
        super(context, "DSSKeysList");
    }

    @Override
    JSONObject toJson(DSSUser dSSUser) {
        JSONObject json = super.toJson(dSSUser);
        try {
            // If either put or toHex throws, the error is logged and the JSON built so far is
            // still returned, possibly without one or both key fields.
            json.put(StorageSchema.StorageKey.KEY_HMAC.getKey(), BinaryCodec.toHex(dSSUser.getkHMAC()));
            json.put(StorageSchema.StorageKey.KEY_KAUTH.getKey(), BinaryCodec.toHex(dSSUser.getkAuth()));
            return json;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSSharedStorageImpl", "Cannot construct JSON for DSSUser", e);
            return json;
        }
    }
}
