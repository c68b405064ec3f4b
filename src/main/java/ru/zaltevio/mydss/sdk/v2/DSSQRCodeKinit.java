/*
 * Parses a QR payload's "data" object into kid, uid, service URL and key content, decoding
 * key_content from Base64. When activation_required is true, the decoded bytes are kept raw in
 * keyBytes for later activation. Otherwise they are imported at once through
 * DSSUser.importEncryptedKey and kept as userKey. Any exception while parsing is logged and leaves
 * dataIsCorrect false, so callers should check isCorrect before relying on the getters.
 */
package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONObject;

/**
 * Parses a QR code carrying a key. isCorrect returns true once the data block has been parsed
 * and the key stored without error.
 */
public class DSSQRCodeKinit implements DSSQRCode {
    private final static String TAG = "DSSQRCodeKinit";
    private String  kid;
    private String  uid;
    private String  serviceURL;
    private boolean weakness;
    private boolean dataIsCorrect;
    private DSSQRCodeKinit.KinitContent content;
    private User.UserRequestData userKey;
    private byte[] keyBytes;

    /**
     * Package-private constructor that takes already-parsed values; it leaves keyBytes null and
     * dataIsCorrect false.
     */
    DSSQRCodeKinit(String kid, String uid, String serviceURL, boolean weakness, DSSQRCodeKinit.KinitContent content, User.UserRequestData userKey) {
        this.kid = kid;
        this.uid = uid;
        this.serviceURL = serviceURL;
        this.weakness = weakness;
        this.content = content;
        this.userKey = userKey;
    }

    public KinitContent getContent() {
        return content;
    }

    public String getKid() {
        return kid;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public String getUid() {
        return uid;
    }

    public boolean getWeakness() {
        return weakness;
    }

    /**
     * Each code keeps its own key: getUserKey is null for notActivated and getKeyBytes is null for
     * activated.
     */
    User.UserRequestData getUserKey() {
        return userKey;
    }

    byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * True only when the key was imported during parsing, that is, when activation_required was
     * absent or false.
     */
    public boolean isActivated() {
        return content == KinitContent.activated;
    }

    @Override
    public boolean isCorrect() {
        return dataIsCorrect;
    }

    public DSSQRCodeKinit(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Without a "data" object nothing is set and isCorrect stays false; the root is then
            // replaced by "data", so every later lookup reads from it.
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                kid = Utilities.getStringOrNull(jsonObject, "kid");
                uid = Utilities.getStringOrNull(jsonObject, "uid");
                serviceURL = Utilities.getStringOrNull(jsonObject, "service_url");
                String key_content = Utilities.getStringOrNull(jsonObject, "key_content");
                byte[] keyContent = BinaryCodec.decodeBase64(key_content);

                // getBoolOrFalse treats a missing flag as false, so such a code takes the import
                // branch.
                if (Utilities.getBoolOrFalse(jsonObject, "activation_required")) {
                    content = KinitContent.notActivated;
                    keyBytes = keyContent;
                } else {
                    content =KinitContent.activated;
                    // ключ из QR-кода импортируется с фиксированным паролем
                    User.UserRequestData userRequestData = DSSUser.importEncryptedKey(keyContent, "11111111", kid);
                    userKey = userRequestData;
                }
                // Reached only if decoding and any import raised nothing; on an exception, fields
                // already assigned keep their values.
                dataIsCorrect = true;
            }
        } catch (Exception e1) {
            Logger2.logErrorWithThrowable(TAG, "Cannot parse DSSQRCodeKinit from JSON", e1);
        }
    }

    enum KinitContent {
        activated,
        notActivated
    }
}
