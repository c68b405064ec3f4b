/*
 * Turns a JSON string into a DSSDevice. The payload is first unwrapped by Utilities.getNestedJson,
 * then each known field is copied onto a DSSDevice builder, with a null, zero or false default
 * when it is absent. The builder's own completeness check decides whether a device is built. Any
 * failure, including malformed JSON or an incomplete device, is logged and becomes a null result,
 * so callers only ever get a device or null.
 */
package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONObject;

class DSSDeviceApiImporter implements DeviceImporter {

    private final String LOG_TAG = "DSSDevicesImportFromAPI";

    @Override
    public DSSDevice importDevice(String data) {
        // Null or empty input returns null before any parsing or logging happens.
        if (Utilities.isNullOrEmpty(data)) {
            return null;
        }

        try {
            DSSDevice.Builder deviceBuilder = DSSDevice.builder();
            JSONObject jsonObject = Utilities.getNestedJson(data);
            Logger2.logInfo(LOG_TAG, "importDevice::result = "+jsonObject);

            deviceBuilder.myDSSKeyID(Utilities.getStringOrNull(jsonObject, "kid"));
            deviceBuilder.DSSUserId(Utilities.getStringOrNull(jsonObject, "uid"));
            deviceBuilder.userName(Utilities.getStringOrNull(jsonObject, "userName"));
            deviceBuilder.deviceName(Utilities.getStringOrNull(jsonObject, "deviceName"));
            deviceBuilder.status(Utilities.getStringOrNull(jsonObject, "state"));
            deviceBuilder.notAfter(Utilities.getLongOrZero(jsonObject, "notAfter"));
            deviceBuilder.notBefore(Utilities.getLongOrZero(jsonObject, "notBefore"));
            deviceBuilder.nonceRequired(Utilities.getBoolOrFalse(jsonObject, "nonceRequired"));
            deviceBuilder.profile(Utilities.getStringOrNull(jsonObject, "profile"));
            deviceBuilder.qrCode(Utilities.getStringOrNull(jsonObject, "qrCode"));
            deviceBuilder.qrCodeData(Utilities.getStringOrNull(jsonObject, "qrCodeData"));

            // Throwing here sends incomplete data into the same catch block as parse errors, so
            // both cases share one logging and null-return path.
            if (deviceBuilder.deviceWithError()) {
                throw new Exception("Device data is incomplete");
            }

            return deviceBuilder.build();

        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot import device data", e);

            return null;
        }
    }
}
