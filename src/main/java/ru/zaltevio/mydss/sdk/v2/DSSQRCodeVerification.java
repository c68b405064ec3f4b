package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONObject;

/**
 * QR-код для подтверждения
 */
public class DSSQRCodeVerification implements DSSQRCode {
    /**
     * Used when logging JSON parse failures.
     */
    private final static String TAG = "DSSQRCodeVerification";
    private String  kid;
    private String  uid;
    private String  serviceURL;
    private String  seed;
    private String  nonce;

    DSSQRCodeVerification(String kid, String uid, String serviceURL, String seed, String nonce) {
        this.kid = kid;
        this.uid = uid;
        this.serviceURL = serviceURL;
        this.seed = seed;
        this.nonce = nonce;
    }

    /**
     * Получить значение kid
     * @return Значение kid
     */
    public String getKid() {
        return kid;
    }
    /**
     * Получить значение nonce
     * @return Значение nonce
     */
    public String getNonce() {
        return nonce;
    }
    /**
     * Получить данные seed
     * @return Данные seed
     */
    public String getSeed() {
        return seed;
    }
    /**
     * Получить адрес сервиса
     * @return Адрес сервиса
     */
    public String getServiceURL() {
        return serviceURL;
    }
    /**
     * Получить значение uid
     * @return Значение uid
     */
    public String getUid() {
        return uid;
    }

    @Override
    public boolean isCorrect() {
        return dataIsCorrect;
    }
    /**
     * Set to true once the "data" object has been parsed from JSON; otherwise isCorrect returns
     * false.
     */
    private boolean dataIsCorrect;


    public DSSQRCodeVerification(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Without a "data" object, no exception is thrown and every field stays null.
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                // Each field is null when missing from the JSON. No field is required or checked
                // here.
                kid = Utilities.getStringOrNull(jsonObject, "kid");
                uid = Utilities.getStringOrNull(jsonObject, "uid");
                serviceURL = Utilities.getStringOrNull(jsonObject, "service_url");
                seed = Utilities.getStringOrNull(jsonObject, "seed");
                nonce = Utilities.getStringOrNull(jsonObject, "nonce");
                dataIsCorrect = true;
            }
        } catch (Exception e1) {
            // Malformed JSON is only logged, and fields set before the failure keep their values.
            Logger2.logErrorWithThrowable(TAG, "Cannot parse DSSQRCodeVerification from JSON", e1);
        }
    }
}
