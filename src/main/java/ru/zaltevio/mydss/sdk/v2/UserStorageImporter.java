/*
 * Turns one stored JSON user record back into a DSSUser by reading each StorageSchema key into the
 * matching User.Builder setter and then calling build. Plain fields go straight across, integer
 * fields pick enum constants by ordinal, and hex strings become key bytes. Exceptions from enum
 * lookup, hex decoding or build reach the same handler as JSON errors, so callers must be ready
 * for a null result.
 */
package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONObject;

/**
 * Builds a DSSUser from a record saved by DSSUserSharedStorage / KeysListStorage (keys are
 * StorageSchema.StorageKey values); returns null on empty input or any parse error.
 */
class UserStorageImporter implements UserParser {
    @Override
    public DSSUser parseUser(String str) {
        if (Utilities.isNullOrEmpty(str)) {
            return null;
        }
        try {
            // Malformed JSON throws JSONException here, which the catch below turns into null.
            JSONObject json = new JSONObject(str);
            User.Builder builder = User.builder();
            builder.storageId(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_ID.getKey()));
            builder.name(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_NAME.getKey()));
            builder.DSSUserId(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_USER_ID.getKey()));
            builder.myDSSKeyID(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_KEY_ID.getKey()));
            // Stored ints are enum ordinals, so reordering or inserting constants in
            // User.TypeSystem changes what existing records mean; a negative value or one at or
            // past values().length throws and rejects the whole record.
            builder.type(User.TypeSystem.values()[Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_TYPE_SYSTEM.getKey())]);
            // The same ordinal rule applies to User.SourceType.
            builder.sourceType(User.SourceType.values()[Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_SOURCE_TYPE.getKey())]);
            builder.confirmKeyFlags(Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_CONFIRM_KEYS_FLAG.getKey()));
            builder.authKeyFlags(Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_AUTH_KEYS_FLAG.getKey()));
            // Only a stored 1 means true; 0, 2 or any other value gives false.
            builder.fingerPrintSet(Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_FINGERPRINT_SET.getKey()) == 1);
            builder.serviceUrl(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_URL_INTERACTION.getKey()));
            builder.notAfter(Utilities.getLongOrZero(json, StorageSchema.StorageKey.KEY_NOT_AFTER.getKey()));
            builder.notBefore(Utilities.getLongOrZero(json, StorageSchema.StorageKey.KEY_NOT_BEFORE.getKey()));
            builder.registeredPushToken(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_DEVICE_TOKEN.getKey()));
            builder.registeredMFMSecurityToken(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_SECURITY_TOKEN.getKey()));
            builder.uuid(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_UUID.getKey()));
            builder.profile(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_PROFILE.getKey()));
            builder.nonceRequired(Utilities.getBoolOrFalse(json, StorageSchema.StorageKey.KEY_NONCE_REQUIRED.getKey()));
            builder.checksumKHMAC(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_CHECKSUM_KEY_HMAC.getKey()));
            builder.checksumKAuth(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_CHECKSUM_KEY_AUTH.getKey()));
            builder.externalId(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_EXTERNAL_ID.getKey()));
            builder.userName(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_USER_NAME.getKey()));
            builder.alias(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_ALIAS.getKey()));
            builder.rootCert(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_INTERACTION_ROOT_CERT.getKey()));
            builder.codeExpirationInterval(Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_CODE_EXPIRATION_INTERVAL.getKey()));
            // Activation state uses the same ordinal lookup, read from the KEY_ACTIVATION_REQUIRED
            // key.
            builder.activationState(User.ActivationState.values()[Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_ACTIVATION_REQUIRED.getKey())]);
            builder.storageVersion(Utilities.getIntOrZero(json, StorageSchema.StorageKey.KEY_STORAGE_VERSION.getKey()));
            builder.qrCode(Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_QR_CODE.getKey()));
            String status = Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_STATUS.getKey());
            // Skipping null leaves whatever status the builder already holds instead of
            // overwriting it with null.
            if (status != null) {
                builder.status(status);
            }
            String hmac = Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_HMAC.getKey());
            // Keys are stored as hex; an empty string is skipped, so the builder keeps its own
            // value rather than getting an empty array.
            if (!Utilities.isNullOrEmpty(hmac)) {
                builder.kHmac(BinaryCodec.fromHex(hmac));
            }
            String auth = Utilities.getStringOrNull(json, StorageSchema.StorageKey.KEY_KAUTH.getKey());
            if (!Utilities.isNullOrEmpty(auth)) {
                builder.kAuth(BinaryCodec.fromHex(auth));
            }
            return builder.build();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSUserImportFromStorage", "Cannot import DSSUser", e);
            return null;
        }
    }
}
