/*
 * Builds a DSSCertificate from a response string. Utilities.getNestedJson extracts the JSON
 * object, and each field is read with helpers that default to null, zero or false. The optional
 * "dn" object is copied key by key into a map. Returns null for a null or empty response, for any
 * parsing exception, or when the builder reports certificateWithError.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class DssCertificateImporter implements CertificateImporter {

    @Override
    public DSSCertificate importCertificate(String response) {
        if (Utilities.isNullOrEmpty(response)) {
            return null;
        }
        try {
            DSSCertificate.Builder certificateBuilder = DSSCertificate.builder();
            JSONObject result = Utilities.getNestedJson(response);
            Logger2.logInfo("DSSCertificateImportFromAPI", "importCertificate::result = " + result);
            certificateBuilder.type(Utilities.getStringOrNull(result, "type"));
            certificateBuilder.dssCertificateId(Utilities.getStringOrNull(result, "cid"));
            certificateBuilder.dssCertificateRequestId(Utilities.getStringOrNull(result, "rid"));
            certificateBuilder.content(Utilities.getStringOrNull(result, "content"));
            certificateBuilder.caId(Utilities.getIntOrZero(result, "caId"));
            certificateBuilder.notAfter(Utilities.getLongOrZero(result, "notAfter"));
            certificateBuilder.notBefore(Utilities.getLongOrZero(result, "notBefore"));
            certificateBuilder.state(Utilities.getStringOrNull(result, "state"));
            certificateBuilder.setDefault(Utilities.getBoolOrFalse(result, "isDefault"));
            certificateBuilder.friendlyName(Utilities.getStringOrNull(result, "friendlyName"));
            // Skips both an absent key and an explicit JSON null, because getJSONObject would
            // throw on a null value.
            if (result.has("dn") && !result.isNull("dn")) {
                JSONObject jsonDN = result.getJSONObject("dn");
                HashMap<String, String> dn = new HashMap<>();
                Iterator<String> iterator = jsonDN.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonDN.getString(key);
                    dn.put(key, value);
                }
                certificateBuilder.dn(dn);
            }
            // The builder decides validity; an invalid certificate falls through to the final
            // return null.
            if (!certificateBuilder.certificateWithError()) {
                return certificateBuilder.build();
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("DSSCertificateImportFromAPI", "Cannot parse certificate", e);
            return null;
        }
        return null;
    }
}
