package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONObject;

/**
 * Данные для регистрации устройства на push уведомления
 */
public class PushNotificationData {
    /**
     * Holds either a bare token or the data for a security token. getDeviceToken picks between
     * them on whether mfmData is set.
     */
    private final String firebaseToken;
    private final SecurityTokenBuilder mfmData;
    private static final String TAG = "PushNotificationData";

    /**
     * Создать данные для регистрации устройства на push уведомления
     *
     * @param firebaseToken  firebase токен устройстав
     */
    public PushNotificationData(String firebaseToken) {
        this.firebaseToken = firebaseToken;
        this.mfmData = null;
    }

    /**
     * Создать данные для регистрации устройства на push уведомления
     *
     * @param firebaseToken     firebase токен устройстав
     * @param userSecurityHash  уникальный идентификатор пользователя в записи провайдера
     * @param deviceUid         Уникальный идентификатор устройства
     * @param providerUid       идентификатор провайдера
     */
    public PushNotificationData(String firebaseToken, String userSecurityHash, String deviceUid, String providerUid) {
        this.firebaseToken = firebaseToken;
        this.mfmData = new SecurityTokenBuilder(userSecurityHash, deviceUid, providerUid);
    }


    /**
     * Токен устройства для отправки на сервер
     *
     * @return firebase токен или сформированный security token
     */
    public String getDeviceToken() {
        // The security token is rebuilt on every call from current device data, so two calls can
        // differ.
        return mfmData == null ? firebaseToken : mfmData.buildSecurityToken();
    }

    /**
     * Inner, non-static class so that it reads the outer firebaseToken at build time.
     */
    private class SecurityTokenBuilder {
        private final String userSecurityHash;
        private final String deviceUid;
        private final String providerUid;

        /**
         * Builds Base64 of a JSON description of the device. Any failure yields "" instead of an
         * exception.
         */
        String buildSecurityToken() {

            String result = "";
            try {
                DeviceInfo deviceInfo = DeviceInfo.getInstance();
                deviceInfo.init();
                JSONObject envJson = new JSONObject();
                // org.json drops a key whose value is null, so null hashes or IDs leave their
                // fields out of the JSON.
                envJson.put("userSecurityHash", userSecurityHash);
                envJson.put("deviceUid", deviceUid);
                envJson.put("deviceSerialNumber", "");
                envJson.put("pushAddress", firebaseToken == null ? "" : firebaseToken);
                envJson.put("osName", "Android");
                envJson.put("osVersion", deviceInfo.getDevice().getOsVersion());
                envJson.put("deviceModel", deviceInfo.getDevice().getModel());
                envJson.put("deviceName", deviceInfo.getDevice().getManufacturer());
                envJson.put("locale", deviceInfo.getDevice().getFullLocale());
                // The suffix is appended to the raw number, for example 10800000 becomes
                // "10800000ms".
                envJson.put("timeZoneUTCOffset", deviceInfo.getDevice().getTimeZoneUTCOffset() + "ms");
                envJson.put("appVersion", deviceInfo.getApp().getAppVersionName());
                envJson.put("appPackage", deviceInfo.getApp().getPackageName());
                envJson.put("providerUid", providerUid);
                String envJsonData = envJson.toString();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                result = BinaryCodec.encodeBase64(envJsonData.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        private SecurityTokenBuilder(String userSecurityHash, String deviceUid, String providerUid) {
            this.userSecurityHash = userSecurityHash;
            this.deviceUid = deviceUid;
            this.providerUid = providerUid;
        }
    }
}
