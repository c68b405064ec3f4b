/*
 * Describes outgoing server calls and their JSON bodies. A NetworkRequest holds the target URL, a
 * Request naming the method (METHOD_NONE until set), a NetworkUtils.TYPE_REQUEST defaulting to
 * GET, a Bundle of extras and up to two credential objects, which wrapPayload uses to wrap a body
 * string. NetworkRequestBuilder fills one instance through chained with* calls and returns that
 * same instance from build. The nested body classes capture values through constructors or a
 * factory and serialize them with org.json; when a put throws, the error is logged and whatever
 * was assembled so far is still returned as a string.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Bundle;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONObject;

class NetworkRequest {
    private String url;
    /**
     * Starts as a METHOD_NONE Request so a request built without withRequest never holds a null
     * one; wrapPayload dereferences it whenever a DSSUser is set, so replacing it with null in
     * that case leads to a NullPointerException.
     */
    private Request request = new Request(Request.RequestEnum.METHOD_NONE);
    private NetworkUtils.TYPE_REQUEST requestType = NetworkUtils.TYPE_REQUEST.GET;
    /**
     * Starts as an empty Bundle; setExtras replaces the reference instead of merging, so passing
     * null there makes getExtras return null.
     */
    private Bundle extras = new Bundle();
    /**
     * user and userAuth are alternative credentials for wrapPayload; when both are set, user takes
     * precedence and userAuth is ignored.
     */
    private DSSUser user = null;
    private User.UserRequestData userAuth = null;

    protected void setRequest(Request request) {
        this.request = request;
    }

    protected Request getRequest() {
        return request;
    }

    protected NetworkUtils.TYPE_REQUEST getRequestType() {
        return requestType;
    }

    protected String getUrl() {
        return url;
    }

    protected void setRequestType(NetworkUtils.TYPE_REQUEST requestType) {
        this.requestType = requestType;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored Bundle itself, so keys a caller adds through it become part of this
     * request's extras.
     */
    protected Bundle getExtras() {
        return extras;
    }

    protected void setExtras(Bundle extras) {
        this.extras = extras;
    }

    protected void setUser(DSSUser user) {
        this.user = user;
    }

    protected void setUserAuth(User.UserRequestData user) {
        userAuth = user;
    }

    /**
     * Chooses the wrapper by credential: with a DSSUser it calls NetworkUtils.buildAuthHeader,
     * passing the kind reported by the Request object rather than the requestType field;
     * otherwise, with UserRequestData, it calls buildUserAuthHeader; with neither set it returns
     * null, so callers sending unauthenticated requests get no wrapped payload.
     */
    protected String wrapPayload(String payload) {
        String wrappedPayload = null;
        if (user != null)
            wrappedPayload = NetworkUtils.buildAuthHeader(user, request.getRequestType(), payload);
        else if (userAuth != null)
            wrappedPayload = NetworkUtils.buildUserAuthHeader(userAuth, payload);
        return wrappedPayload;
    }

    enum OutputFormat {
        printable,
        raw
    }

    /**
     * Every with* call mutates the single NetworkRequest created in the constructor, and build
     * returns that instance without copying it, so further with* calls or a second build affect
     * the object already handed out.
     */
    static class NetworkRequestBuilder {
        private final NetworkRequest request;

        NetworkRequestBuilder() {
            request = new NetworkRequest();
        }

        protected static NetworkRequestBuilder create() {
            return new NetworkRequestBuilder();
        }

        protected NetworkRequestBuilder withRequest(Request request) {
            this.request.setRequest(request);
            return this;
        }

        protected NetworkRequestBuilder withRequestType(NetworkUtils.TYPE_REQUEST requestType) {
            request.setRequestType(requestType);
            return this;
        }

        protected NetworkRequestBuilder withExtras(Bundle extras) {
            request.setExtras(extras);
            return this;
        }

        protected NetworkRequestBuilder withUser(DSSUser user) {
            request.setUser(user);
            return this;
        }

        protected NetworkRequestBuilder withUserAuth(User.UserRequestData userAuth) {
            request.setUserAuth(userAuth);
            return this;
        }

        protected NetworkRequestBuilder withUrl(String url) {
            request.setUrl(url);
            return this;
        }

        protected NetworkRequest build() {
            return request;
        }
    }

    /**
     * Registration body. create fills every field except uid, which only setUid assigns, so uid
     * must be set before toJson for it to appear; osTypeValue keeps its initial value because
     * nothing in this class changes it.
     */
    static class RegInfoRequest {
        private String deviceFingerprint;
        private String uid;
        private String userName;
        private String pushAddress;
        private String deviceModel;
        private String deviceName;
        private String locale;
        private long timeZoneUtcOffset;
        private String appVersion;
        private String osVersion;
        private int osTypeValue = 2;
        private String publicKey;
        private String alias;

        RegInfoRequest() {
        }

        protected static RegInfoRequest create(String pushAddress, String userName, String deviceName, String alias, String publicKey, DeviceInfo deviceInfo) {
            // init is called on deviceInfo before any of its getters below are read; deviceInfo
            // and its getDevice() result must be non-null, and getDevice() is called twice.
            deviceInfo.init();
            RegInfoRequest requestJson = new RegInfoRequest();
            requestJson.userName = userName;
            // The fingerprint is not a parameter: it is fetched from MyDss.getFingerPrint() at the
            // moment create runs.
            requestJson.deviceFingerprint = MyDss.getFingerPrint();
            requestJson.pushAddress = pushAddress;
            requestJson.osVersion = deviceInfo.getOsVersion();
            requestJson.deviceModel = deviceInfo.getDevice().getModel();
            requestJson.deviceName = deviceName;
            requestJson.locale = deviceInfo.getDevice().getFullLocale();
            requestJson.timeZoneUtcOffset = deviceInfo.getTimeZoneOffset();
            requestJson.appVersion = deviceInfo.getAppVersion();
            requestJson.alias = alias;
            requestJson.publicKey = publicKey;
            return requestJson;
        }

        protected String getUserName() {
            return userName;
        }

        /**
         * Android's JSONObject.put removes the key when given a null value, so a null field such
         * as an unset uid is absent from the output; userName, pushAddress and alias are also
         * guarded and only written when set. The offset is written under timeZoneUTCOffset even
         * though the field is spelled timeZoneUtcOffset.
         */
        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceFingerprint", deviceFingerprint);
                jsonObject.put("uid", uid);
                if (userName != null)
                    jsonObject.put("userName", userName);
                if (pushAddress != null)
                    jsonObject.put("pushAddress", pushAddress);
                // osType is always the fixed osTypeValue, written as a JSON number rather than a
                // string.
                jsonObject.put("osType", osTypeValue);
                jsonObject.put("osVersion", osVersion);
                jsonObject.put("deviceModel", deviceModel);
                jsonObject.put("deviceName", deviceName);
                jsonObject.put("locale", locale);
                jsonObject.put("timeZoneUTCOffset", timeZoneUtcOffset);
                jsonObject.put("appVersion", appVersion);
                jsonObject.put("publicKey", publicKey);
                if (alias != null)
                    jsonObject.put("alias", alias);
            } catch (Exception e) {
                // Exceptions from put are logged rather than rethrown, and the properties added
                // before the failure are still serialized below; every body class in this file
                // follows the same pattern.
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for RegInfo", e);
            }
            return jsonObject.toString();
        }

        protected void setUid(String uid) {
            this.uid = uid;
        }

        protected String getAlias() {
            return alias;
        }
    }

    /**
     * Body with kid and uid values; both are written unchanged, and a null one leaves its key out.
     */
    static class CheckDeviceInfoRequest {
        private final String kid;
        private final String uid;

        public CheckDeviceInfoRequest(String kid, String uid) {
            this.kid = kid;
            this.uid = uid;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("kid", kid);
                jsonObject.put("uid", uid);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for CheckDeviceInfo", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * Body pairing a nonce with a profile HMAC; both strings are passed through as given, without
     * encoding or validation here.
     */
    static class VerifyInfoRequest {
        private final String nonce;
        private final String profileHmac;

        public VerifyInfoRequest(String nonce, String profileHmac) {
            this.nonce = nonce;
            this.profileHmac = profileHmac;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("nonce", nonce);
                jsonObject.put("profileHmac", profileHmac);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for VerifyInfo", e);
            }
            return jsonObject.toString();
        }
    }

    static class KidDeviceInfoRequest {
        private final String kid;

        public KidDeviceInfoRequest(String kid) {
            this.kid = kid;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("kid", kid);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for KidDeviceInfo", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * Certificate-request body; unlike the other bodies its fields are protected and not final,
     * and its serializer is named json rather than toJson.
     */
    public static class CertRequest {
        protected int caId;
        protected String tid;
        protected HashMap<String, String> dn;

        public CertRequest(int ca, String tp, HashMap<String, String> map) {
            caId = ca;
            tid = tp;
            // A null map becomes an empty one, so json() can iterate dn without a null check and
            // writes an empty dn object; a non-null map is kept by reference, so later changes the
            // caller makes to it show up in json().
            dn = map == null ? new HashMap<>() : map;
        }

        /**
         * Checks only caId and tid: caId must be non-zero and tid non-null and non-empty, while dn
         * is not inspected. For example (0, "t", null) gives false, (5, "", map) gives false and
         * (5, "t", null) gives true.
         */
        protected boolean checkParams() {
            return caId != 0 && tid != null && !tid.isEmpty();
        }

        protected String json() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("caId", caId);
                jsonObject.put("tid", tid);
                JSONObject obj = new JSONObject();
                // Each dn entry becomes a string property of a nested object under dn; an entry
                // whose value is null is dropped by put's null handling.
                for(String name : dn.keySet())
                    obj.put(name, dn.get(name));
                jsonObject.put("dn", obj);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for CertRequest", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * Body carrying certificate text, sent under the key crt.
     */
    static class InstallCertRequest {
        private final String certificate;

        public InstallCertRequest(String crt) {
            certificate = crt;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("crt", certificate);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for InstallCertRequest", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * The requestId field is sent under the shorter key rid.
     */
    static class DeleteCertRequest {
        private final String cid;
        private final String requestId;

        public DeleteCertRequest(String cid, String rid) {
            this.cid = cid;
            requestId = rid;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cid", cid);
                jsonObject.put("rid", requestId);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for DeleteCertRequest", e);
            }
            return jsonObject.toString();
        }
    }

    static class SetCertFriendlyNameRequest {
        private final String cid;
        private final String friendlyName;

        public SetCertFriendlyNameRequest(String cid, String friendlyName) {
            this.cid = cid;
            this.friendlyName = friendlyName;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cid", cid);
                jsonObject.put("friendlyName", friendlyName);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for SetCertFriendlyNameRequest", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * The flag is sent as a JSON boolean under the key default.
     */
    static class SetCertDefaultRequest {
        private final String cid;
        private final boolean isDefault;

        public SetCertDefaultRequest(String cid, boolean d) {
            this.cid = cid;
            isDefault = d;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cid", cid);
                jsonObject.put("default", isDefault);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for SetCertDefaultRequest", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * Both dates are stored and sent as plain long numbers; no conversion, and no check that the
     * hold date precedes the unhold date, happens here.
     */
    static class HoldCertRequest {
        private final String cid;
        private final long holdDate;
        private final long unholdDate;

        public HoldCertRequest(String cid, long hd, long ud) {
            this.cid = cid;
            holdDate = hd;
            unholdDate = ud;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cid", cid);
                jsonObject.put("holdDate", holdDate);
                jsonObject.put("unholdDate", unholdDate);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for HoldCertRequest", e);
            }
            return jsonObject.toString();
        }
    }

    static class UnholdCertRequest {
        private final String cid;

        public UnholdCertRequest(String cid) {
            this.cid = cid;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cid", cid);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for UnholdCertRequest", e);
            }
            return jsonObject.toString();
        }
    }

    static class RevokeCertRequest {
        private final String cid;
        private final DSSCertificatesManager.RevokeReason reason;
        private final long date;

        public RevokeCertRequest(String cid, DSSCertificatesManager.RevokeReason reason, long date) {
            this.cid = cid;
            // A null reason falls back to CRL_REASON_UNSPECIFIED, so toJson can call ordinal()
            // without a null check.
            this.reason = reason == null ? DSSCertificatesManager.RevokeReason.CRL_REASON_UNSPECIFIED : reason;
            this.date = date;
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cid", cid);
                // The reason goes out as its enum ordinal, so the wire value depends on the
                // declaration order in RevokeReason; reordering or inserting constants changes
                // what the server receives.
                jsonObject.put("reason", reason.ordinal());
                jsonObject.put("date", date);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for RevokeCertRequest", e);
            }
            return jsonObject.toString();
        }
    }

    /**
     * Body with document info and two template strings; callers can take it either as plain JSON
     * or in the encoded form from toEncodedPayload.
     */
    static class UploadDataRequest {
        private final String documentInfo;
        private final String snippetTemplate;
        private final String previewTemplate;

        public UploadDataRequest(String documentInfo, String snippetTemplate, String previewTemplate) {
            this.documentInfo = documentInfo;
            this.snippetTemplate = snippetTemplate;
            this.previewTemplate = previewTemplate;
        }

        protected String toEncodedPayload() {
            // Serializes with toJson, converts the text to UTF-8 bytes and Base64-encodes them
            // through BinaryCodec; for example the JSON text {} becomes the two bytes 0x7B 0x7D
            // before encoding.
            return BinaryCodec.encodeBase64(toJson().getBytes(Charset.forName("UTF-8")));
        }

        protected String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // Keys here are capitalized, unlike the camelCase keys of the other bodies; a null
                // value leaves its key out.
                jsonObject.put("DocumentInfo", documentInfo);
                jsonObject.put("SnippetTemplate", snippetTemplate);
                jsonObject.put("PreviewTemplate", previewTemplate);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable("NetworkRequest", "Caught exception while constructing JSON for UploadData", e);
            }
            return jsonObject.toString();
        }
    }
}
