/*
 * Turns a JSON user description from the service API into a DSSUser through User.Builder, copying
 * each field from a fixed JSON key. Two key blobs arrive Base64-encoded and are decoded to bytes.
 * Missing numbers become 0 and a missing flag becomes false. Every call adds a fresh random uuid
 * and marks the record as storage version 2. Null or empty input and any failure during parsing
 * give null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.UUID;

import org.json.JSONObject;

class ApiImporter implements UserParser {
    @Override
    public DSSUser parseUser(String str) {
        // Empty input returns null without logging, the same result as a parse failure, so callers
        // cannot tell the two apart.
        if (Utilities.isNullOrEmpty(str)) {
            return null;
        }
        try {
            User.Builder builder = User.builder();
            JSONObject nestedJson = Utilities.getNestedJson(str, new String[0]);
            // This logs only that the object was parsed, not its contents.
            Logger2.logInfo("DSSUserImportFromAPI", "importUser::result parsed");
            builder.DSSUserId(Utilities.getStringOrNull(nestedJson, "uid"));
            builder.myDSSKeyID(Utilities.getStringOrNull(nestedJson, "kid"));
            String stringOrNull = Utilities.getStringOrNull(nestedJson, "confirmKeyBlob");
            // The blob is set only when present and non-empty, so an absent key leaves the
            // builder's own default for kHmac (and for kAuth below).
            if (!Utilities.isNullOrEmpty(stringOrNull)) {
                builder.kHmac(BinaryCodec.decodeBase64(stringOrNull));
            }
            String stringOrNull2 = Utilities.getStringOrNull(nestedJson, "authKeyBlob");
            if (!Utilities.isNullOrEmpty(stringOrNull2)) {
                builder.kAuth(BinaryCodec.decodeBase64(stringOrNull2));
            }
            builder.seed(Utilities.getStringOrNull(nestedJson, "seed"));
            builder.alias(Utilities.getStringOrNull(nestedJson, "alias"));
            builder.encryptedBlobs(Utilities.getStringOrNull(nestedJson, "encryptedBlobs"));
            builder.publicKey(Utilities.getStringOrNull(nestedJson, "publicKey"));
            // Absent notAfter or notBefore keys become 0 through getLongOrZero rather than failing
            // the import.
            builder.notAfter(Utilities.getLongOrZero(nestedJson, "notAfter"));
            builder.notBefore(Utilities.getLongOrZero(nestedJson, "notBefore"));
            builder.status(Utilities.getStringOrNull(nestedJson, "state"));
            builder.activationRequired(Utilities.getBoolOrFalse(nestedJson, "activationRequired"));
            builder.serviceUrl(Utilities.getStringOrNull(nestedJson, "serviceUrl"));
            builder.userName(Utilities.getStringOrNull(nestedJson, "userName"));
            // The uuid is generated here and not read from JSON, so importing the same JSON twice
            // gives two users with different uuids.
            builder.uuid(UUID.randomUUID().toString());
            // Version 2 is the value KeysListStorage reports, so StorageSchema.registerUser routes
            // these users to that storage.
            builder.storageVersion(2);
            builder.qrCode(Utilities.getStringOrNull(nestedJson, "qrCode"));
            return builder.build();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSUserImportFromAPI", "Cannot import DSSUser", e);
            return null;
        }
    }
}
