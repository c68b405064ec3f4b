// Stand-in for the remote-signing (DSS) server of the signing SDK ru.zaltevio.mydss.sdk.v2: its REST API
// under /v<N>/ on 127.0.0.1, state in memory (users, devices with their keys, Kinit tokens, operations,
// documents, history), "myDSS kid:HMAC:nonce" checked with the keys it issued; plus an operator console
// under /admin/ that issues Kinit/verification QR codes, activation codes and operations.
package stubs.dss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DssServer {

    /** Key container password the SDK uses for keys that need no activation. */
    static final String DEFAULT_KEY_PASSWORD = "KrB+DDJh,.),7R5V";
    /** Password of a Kinit QR key that needs no PIN. */
    static final String KINIT_PASSWORD = "11111111";
    static final int CODE_INTERVAL = 180;

    public static final int OP_CONFIRMED = 1;
    public static final int OP_DECLINED = 2;
    public static final int OP_DEVICE_ADDED = 10;
    public static final int OP_DEVICE_REVOKED = 11;

    private static final Pattern API = Pattern.compile("^/v\\d+/(.*)$");
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Settings of the policy reply. */
    public volatile boolean keyActivationRequired = true;
    public volatile int activationCodeLength = 6;
    public volatile int passwordPolicy = 0;

    static final class UserRec {
        String uid, userName, alias;
        final List<JSONObject> history = new ArrayList<>();
    }

    static final class Device {
        String kid, uid, deviceName, state = "Created", activationCode, profile, verifyNonce;
        boolean activationRequired, approvalRequired, nonceRequired;
        byte[] authKey, hmacKey;
        long notBefore, notAfter;
    }

    static final class Kinit {
        String token, uid;
        byte[] key;
        boolean used;
    }

    static final class Document {
        String id, info, snippet, mime = "application/pdf";
        byte[] content;
    }

    static final class Operation {
        String id, uid, type = "SecondaryAuthSignDocs", caption, description, state = "Pending";
        long createdAt, expiresAt;
        final List<Document> documents = new ArrayList<>();
    }

    final Map<String, UserRec> users = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Kinit> kinits = new LinkedHashMap<>();
    final Map<String, Operation> operations = new LinkedHashMap<>();
    final Map<String, Document> documents = new LinkedHashMap<>();
    private int historyId = 0;

    public synchronized DssServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /**
     * The same server over TLS: its certificate (for 127.0.0.1) is signed by the root that the app
     * carries as raw/development_root_cert, so the SDK's pinned TLS connection accepts it.
     */
    public synchronized DssServer startTls() throws Exception {
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = DssServer.class.getResourceAsStream("/dss/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ctx));
        server = https;
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The service URL to give the SDK (without the /v<N> part). */
    public String url() {
        return (server instanceof com.sun.net.httpserver.HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        DssServer s = new DssServer().start();
        System.out.println("DSS stand-in at " + s.url());
    }

    //region HTTP
    static final class Reply {
        final int code;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        static Reply json(Object o) {
            return new Reply(200, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply error(int code, String error) {
            return new Reply(code, ("{\"error\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply bytes(byte[] b) {
            return new Reply(200, b, "application/octet-stream");
        }
    }

    static final class Call {
        String method, path, body, auth;
        byte[] raw;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        Device device;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getPath();
            call.raw = readAll(ex.getRequestBody());
            call.body = new String(call.raw, StandardCharsets.UTF_8);
            call.auth = ex.getRequestHeaders().getFirst("Authorization");
            String mdag = ex.getRequestHeaders().getFirst("MDAG-UPLOAD");
            if (mdag != null) call.headers.put("MDAG-UPLOAD", mdag);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) call.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            synchronized (this) {
                if (call.path.startsWith("/admin/")) reply = admin(call);
                else {
                    Matcher m = API.matcher(call.path);
                    reply = m.matches() ? api(call, m.group(1)) : Reply.error(404, "not_found");
                }
            }
        } catch (Exception e) {
            reply = Reply.error(400, "invalid_input");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
    //endregion

    //region crypto (the same scheme as the native stand-in libdsswrapper)
    static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] p : parts) md.update(p);
        return md.digest();
    }

    static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        for (byte[] p : parts) mac.update(p);
        return mac.doFinal();
    }

    static byte[] stream(byte[] k, int n) throws Exception {
        byte[] out = new byte[n];
        for (int off = 0, c = 1; off < n; off += 32, c++) {
            byte[] d = sha256(k, new byte[]{(byte) c});
            System.arraycopy(d, 0, out, off, Math.min(32, n - off));
        }
        return out;
    }

    byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /** salt[16] | (flags[2] | key[32]) xor stream | HMAC tag[32] */
    byte[] sealKey(String kid, String password, byte[] key, int flags) throws Exception {
        byte[] salt = randomBytes(16);
        byte[] k = sha256("dss-blob".getBytes(StandardCharsets.US_ASCII), kid.getBytes(StandardCharsets.UTF_8), new byte[]{0},
                password.getBytes(StandardCharsets.UTF_8), salt);
        byte[] plain = new byte[34];
        plain[0] = (byte) (flags >> 8);
        plain[1] = (byte) flags;
        System.arraycopy(key, 0, plain, 2, 32);
        byte[] ks = stream(k, 34);
        byte[] out = new byte[82];
        System.arraycopy(salt, 0, out, 0, 16);
        for (int i = 0; i < 34; i++) out[16 + i] = (byte) (plain[i] ^ ks[i]);
        System.arraycopy(hmac(k, Arrays.copyOf(out, 50)), 0, out, 50, 32);
        return out;
    }

    /** nonce[16] | (authBlob | hmacBlob) xor stream | tag[32], keyed by the device's transport key */
    byte[] wrapIssued(byte[] transport, byte[] serverKey, byte[] authBlob, byte[] hmacBlob) throws Exception {
        byte[] nonce = randomBytes(16);
        byte[] k = sha256("dss-transport".getBytes(StandardCharsets.US_ASCII), transport, serverKey, nonce);
        byte[] plain = new byte[164];
        System.arraycopy(authBlob, 0, plain, 0, 82);
        System.arraycopy(hmacBlob, 0, plain, 82, 82);
        byte[] ks = stream(k, 164);
        byte[] out = new byte[16 + 164 + 32];
        System.arraycopy(nonce, 0, out, 0, 16);
        for (int i = 0; i < 164; i++) out[16 + i] = (byte) (plain[i] ^ ks[i]);
        System.arraycopy(hmac(k, Arrays.copyOf(out, 180)), 0, out, 180, 32);
        return out;
    }

    /**
     * Checks "myDSS id:b64(HMAC):b64(nonce)"; HMAC over id | body (unless empty, "{}" or devices/check) |
     * nonce | decimal(time/180), with any of the keys given, within one window either side.
     */
    static boolean checkAuth(String header, String id, String body, String path, byte[]... keys) throws Exception {
        if (header == null || !header.startsWith("myDSS ")) return false;
        String[] p = header.substring(6).split(":");
        if (p.length != 3 || !p[0].equals(id)) return false;
        byte[] mac = Base64.getDecoder().decode(p[1]);
        byte[] nonce = Base64.getDecoder().decode(p[2]);
        boolean withBody = body != null && !body.equalsIgnoreCase("{}") && !path.equals("devices/check");
        long window = System.currentTimeMillis() / 1000L / CODE_INTERVAL;
        for (byte[] key : keys) {
            if (key == null) continue;
            for (long w = window - 1; w <= window + 1; w++) {
                byte[] expected = hmac(key, id.getBytes(StandardCharsets.UTF_8),
                        withBody ? body.getBytes(StandardCharsets.UTF_8) : new byte[0], nonce,
                        String.valueOf(w).getBytes(StandardCharsets.UTF_8));
                if (MessageDigest.isEqual(expected, mac)) return true;
            }
        }
        return false;
    }
    //endregion

    //region API
    private static boolean hmacKeyPath(String path) {
        return path.equals("devices/offline") || path.equals("devices/update") || path.equals("devices/delete")
                || path.equals("devices/approve") || path.equals("devices/reject")
                || (path.startsWith("certificates/") && !path.equals("certificates/get"));
    }

    private Device authenticate(Call call, String path) throws Exception {
        if (call.auth == null || !call.auth.startsWith("myDSS ")) return null;
        String kid = call.auth.substring(6).split(":")[0];
        Device d = devices.get(kid);
        if (d == null || d.state.equals("Inactive") || d.state.equals("Rejected") && !path.startsWith("devices")) return null;
        // an upload signs its (empty) JSON part, not the file bytes
        String body = call.method.equals("GET") || path.equals("data") ? null : call.body;
        boolean ok = path.equals("devices/verify")
                ? checkAuth(call.auth, kid, body, path, d.authKey, d.hmacKey)
                : checkAuth(call.auth, kid, body, path, hmacKeyPath(path) ? d.hmacKey : d.authKey);
        return ok ? d : null;
    }

    private Reply api(Call call, String path) throws Exception {
        boolean get = call.method.equals("GET");
        if (get && path.equals("policy")) return Reply.json(policy());
        if (!get && path.equals("devices")) return register(call, null, null);
        if (!get && path.equals("devices/add")) {
            JSONObject req = new JSONObject(call.body);
            UserRec u = users.get(req.optString("uid"));
            if (u == null) return Reply.error(400, "user_not_found");
            return register(call, u, null);
        }
        if (!get && path.equals("devices/kinit")) {
            String token = call.auth == null ? null : call.auth.replace("myDSS ", "").split(":")[0];
            Kinit k = token == null ? null : kinits.get(token);
            if (k == null || k.used) return Reply.error(400, "invalid_kinit");
            if (!checkAuth(call.auth, token, call.body, path, k.key)) return Reply.error(400, "invalid_hmac");
            k.used = true;
            return register(call, users.get(k.uid), k);
        }
        Device d = authenticate(call, path);
        if (d == null) return get ? new Reply(401, new byte[0], "text/plain") : Reply.error(401, "invalid_hmac");
        UserRec u = users.get(d.uid);
        JSONObject req = get || call.body.isEmpty() || path.equals("data") ? new JSONObject() : new JSONObject(call.body);
        switch (path) {
            case "devices/confirm":
                if (d.state.equals("Created")) {
                    d.state = d.approvalRequired ? "ApproveRequired" : "Active";
                    addHistory(u, OP_DEVICE_ADDED, "Добавлено устройство " + d.deviceName);
                }
                return Reply.json(deviceJson(d));
            case "devices/check":
                return Reply.json(userJson(d, null, null));
            case "devices/verify": {
                if (d.nonceRequired && !req.optString("nonce").equals(d.verifyNonce)) return Reply.error(400, "invalid_input");
                if (d.state.equals("NotVerified")) d.state = "Active";
                d.nonceRequired = false;
                d.verifyNonce = null;
                return Reply.json(deviceJson(d));
            }
            case "devices/approve":
            case "devices/reject":
            case "devices/delete": {
                Device other = devices.get(req.optString("kid"));
                if (other == null || !other.uid.equals(d.uid)) return Reply.error(400, "invalid_identifier");
                if (path.equals("devices/delete")) {
                    other.state = "Inactive";
                    addHistory(u, OP_DEVICE_REVOKED, "Отозвано устройство " + other.deviceName);
                } else {
                    if (!other.state.equals("ApproveRequired")) return Reply.error(400, "wrong_operation");
                    other.state = path.equals("devices/approve") ? "Active" : "Rejected";
                }
                return Reply.json(new JSONObject());
            }
            case "devices": {
                JSONArray arr = new JSONArray();
                for (Device x : devices.values()) if (x.uid.equals(d.uid)) arr.put(deviceJson(x));
                return Reply.json(new JSONObject().put("devices", arr));
            }
            case "operations":
                return Reply.json(new JSONObject().put("operations", pendingOperations(u, call.query.get("type"), call.query.get("opid"))));
            case "operations/confirm":
                return confirm(u, new JSONObject(req.getString("approvedOperation")), false);
            case "operations/sign":
                return confirm(u, req.getJSONObject("approvedOperation"), true);
            case "history":
                return Reply.json(history(u, call.query));
            case "data":
                return upload(call);
            case "certificates/get":
                // Always answers with an empty certificates array, whatever the user holds, and
                // ignores the request body; the real signing service lists the user's
                // certificates.
                return Reply.json(new JSONObject().put("certificates", new JSONArray()));
            default:
                break;
        }
        if (get && path.startsWith("devices/")) {
            Device x = devices.get(path.substring("devices/".length()));
            if (x == null || !x.uid.equals(d.uid)) return Reply.error(404, "invalid_identifier");
            return Reply.json(new JSONObject().put("devices", new JSONArray().put(deviceJson(x))));
        }
        if (get && path.startsWith("data/")) return data(path.substring(5), call.query);
        return Reply.error(404, "wrong_operation");
    }

    /**
     * Apart from keyActivationRequired, activationCodeLength and passwordPolicy, every policy flag
     * is a fixed literal in this stub and does not depend on any server-side setting.
     */
    private JSONObject policy() throws Exception {
        return new JSONObject()
                .put("selfRegistrationEnabled", true)
                .put("externalLoginRequired", false)
                .put("keyActivationRequired", keyActivationRequired)
                .put("activationCodeLength", activationCodeLength)
                .put("keyProtectionFlags", new JSONObject()
                        .put("collectDeviceInfo", false).put("collectEvents", false).put("collectLocation", false)
                        .put("collectSimInfo", false).put("denyOSProtection", false).put("fingerprintRequired", false)
                        .put("passwordPolicy", passwordPolicy).put("scoringEnabled", false)
                        .put("strongKeyProtectionType", false));
    }

    /** POST devices, devices/add (existing user: approval required), devices/kinit (user of the token). */
    private Reply register(Call call, UserRec existing, Kinit kinit) throws Exception {
        JSONObject req = new JSONObject(call.body);
        String pub = req.optString("publicKey", "");
        byte[] transport = pub.isEmpty() ? null : Base64.getDecoder().decode(pub);
        if (transport == null || transport.length != 32) return Reply.error(400, "invalid_device_params");
        UserRec u = existing;
        if (u == null) {
            u = new UserRec();
            u.uid = UUID.randomUUID().toString();
            u.userName = req.optString("userName", null);
            u.alias = req.optString("alias", null);
            users.put(u.uid, u);
        }
        Device d = new Device();
        d.kid = UUID.randomUUID().toString();
        d.uid = u.uid;
        d.deviceName = req.optString("deviceName", "");
        d.authKey = randomBytes(32);
        d.hmacKey = randomBytes(32);
        d.notBefore = System.currentTimeMillis() / 1000L;
        d.notAfter = d.notBefore + 365L * 24 * 3600;
        d.approvalRequired = existing != null && kinit == null;
        d.activationRequired = kinit == null && keyActivationRequired;
        if (d.activationRequired) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < activationCodeLength; i++) code.append(random.nextInt(10));
            d.activationCode = code.toString();
        }
        d.profile = new JSONObject()
                .put("keys", new JSONObject().put("userName", "Пользователь").put("deviceName", "Устройство"))
                .put("values", new JSONObject().put("userName", String.valueOf(u.userName)).put("deviceName", d.deviceName))
                .toString();
        devices.put(d.kid, d);
        String password = d.activationRequired ? d.activationCode : DEFAULT_KEY_PASSWORD;
        int flags = (passwordPolicy & 3) << 5;
        byte[] serverKey = randomBytes(16);
        byte[] issued = wrapIssued(transport, serverKey,
                sealKey(d.kid, password, d.authKey, flags), sealKey(d.kid, password, d.hmacKey, flags));
        return Reply.json(userJson(d, serverKey, issued));
    }

    private JSONObject userJson(Device d, byte[] serverKey, byte[] issued) throws Exception {
        UserRec u = users.get(d.uid);
        JSONObject o = new JSONObject()
                .put("uid", d.uid).put("kid", d.kid)
                .put("alias", u.alias == null ? JSONObject.NULL : u.alias)
                .put("userName", u.userName == null ? JSONObject.NULL : u.userName)
                .put("notBefore", d.notBefore).put("notAfter", d.notAfter)
                .put("state", d.state).put("activationRequired", d.activationRequired);
        if (serverKey != null) o.put("publicKey", Base64.getEncoder().encodeToString(serverKey));
        if (issued != null) o.put("encryptedBlobs", Base64.getEncoder().encodeToString(issued));
        if (d.approvalRequired) o.put("qrCode", Base64.getEncoder().encodeToString(qrPng(newDeviceQr(d))));
        return o;
    }

    private JSONObject deviceJson(Device d) throws Exception {
        UserRec u = users.get(d.uid);
        JSONObject o = new JSONObject()
                .put("kid", d.kid).put("uid", d.uid)
                .put("userName", u.userName == null ? JSONObject.NULL : u.userName)
                .put("deviceName", d.deviceName).put("state", d.state)
                .put("notBefore", d.notBefore).put("notAfter", d.notAfter)
                .put("nonceRequired", d.nonceRequired).put("profile", d.profile);
        if (d.state.equals("ApproveRequired")) o.put("qrCodeData", newDeviceQr(d));
        return o;
    }

    /** The QR text a device waiting for approval shows for another device of the user to scan. */
    public synchronized String newDeviceQr(String kid) throws Exception {
        return newDeviceQr(devices.get(kid));
    }

    private String newDeviceQr(Device d) throws Exception {
        return new JSONObject().put("type", "newDev").put("data", new JSONObject()
                .put("keys", new JSONObject().put("deviceName", "Устройство"))
                .put("values", new JSONObject().put("kid", d.kid).put("deviceName", d.deviceName))).toString();
    }

    private JSONArray pendingOperations(UserRec u, String type, String opid) throws Exception {
        JSONArray arr = new JSONArray();
        for (Operation op : operations.values()) {
            if (!op.uid.equals(u.uid) || !op.state.equals("Pending")) continue;
            if (opid != null && !opid.isEmpty() && !opid.equals(op.id)) continue;
            if (type != null && !type.isEmpty() && !type.equals(op.type)) continue;
            JSONArray docs = new JSONArray();
            for (Document doc : op.documents) {
                docs.put(new JSONObject().put("id", doc.id).put("documentInfo", doc.info)
                        .put("documentHash", hex(sha256Quiet(doc.content)))
                        .put("snippet", doc.snippet).put("snippetHash", hex(sha256Quiet(doc.snippet.getBytes(StandardCharsets.UTF_8))))
                        .put("fileSize", (long) doc.content.length)
                        .put("isPrintableViewAvailable", true).put("isRawViewAvailable", true).put("isSnippetViewAvailable", true));
            }
            arr.put(new JSONObject().put("transactionId", op.id).put("createdAt", op.createdAt).put("expiresAt", op.expiresAt)
                    .put("documentCount", op.documents.size())
                    .put("description", new JSONObject().put("type", op.type).put("caption", op.caption).put("description", op.description))
                    .put("documents", docs));
        }
        return arr;
    }

    /** Confirmed documents confirm the operation; any declined document declines it. */
    private Reply confirm(UserRec u, JSONObject approve, boolean sign) throws Exception {
        Operation op = operations.get(approve.optString("id", null));
        JSONArray confirmed = approve.optJSONArray("confirmedDocuments");
        JSONArray declined = approve.optJSONArray("declinedDocuments");
        if (op == null && confirmed != null && confirmed.length() > 0) {
            op = operationOfDocument(confirmed.getJSONObject(0).optString("id"));
        }
        if (op == null && sign && confirmed != null && confirmed.length() > 0) return signDocuments(u, confirmed);
        if (op == null || !op.uid.equals(u.uid)) return Reply.error(400, "wrong_operation");
        if (!op.state.equals("Pending")) return Reply.error(400, "wrong_operation");
        boolean anyDeclined = declined != null && declined.length() > 0;
        boolean anyConfirmed = confirmed != null && confirmed.length() > 0;
        op.state = anyDeclined && !anyConfirmed ? "Declined" : "Confirmed";
        addHistory(u, op.state.equals("Confirmed") ? OP_CONFIRMED : OP_DECLINED,
                (op.state.equals("Confirmed") ? "Подтверждена операция: " : "Отклонена операция: ") + op.caption);
        if (!sign) return Reply.json(new JSONObject());
        // No signature is made in this stub: each confirmed document id just gets a result with
        // status "Signed" and refId id + "-signed". No signed data exists behind that refId,
        // whereas the real service signs the documents.
        JSONArray results = new JSONArray();
        if (confirmed != null) for (int i = 0; i < confirmed.length(); i++) {
            String id = confirmed.getJSONObject(i).optString("id");
            results.put(new JSONObject().put("refId", id + "-signed").put("originalRefId", id).put("status", "Signed"));
        }
        return Reply.json(new JSONObject().put("results", results));
    }

    /** Signing documents uploaded outside an operation: each must exist; one history record each. */
    private Reply signDocuments(UserRec u, JSONArray confirmed) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < confirmed.length(); i++) {
            Document doc = documents.get(confirmed.getJSONObject(i).optString("id"));
            if (doc == null) return Reply.error(400, "invalid_identifier");
            // As in confirm, nothing is signed here: the result only echoes the uploaded
            // document's id with a "-signed" suffix and status "Signed".
            results.put(new JSONObject().put("refId", doc.id + "-signed").put("originalRefId", doc.id).put("status", "Signed"));
            addHistory(u, OP_CONFIRMED, "Подписан документ: " + doc.info);
        }
        return Reply.json(new JSONObject().put("results", results));
    }

    private Operation operationOfDocument(String docId) throws Exception {
        for (Operation op : operations.values()) for (Document d : op.documents) if (d.id.equals(docId)) return op;
        return null;
    }

    private JSONObject history(UserRec u, Map<String, String> q) throws Exception {
        int count = q.containsKey("Count") ? Integer.parseInt(q.get("Count")) : 50;
        int bookmark = q.containsKey("Bookmark") ? Integer.parseInt(q.get("Bookmark")) : 0;
        List<Integer> codes = new ArrayList<>();
        if (q.containsKey("OperationCodes")) for (String c : q.get("OperationCodes").split(",")) codes.add(Integer.parseInt(c.trim()));
        JSONArray records = new JSONArray();
        int total = 0, last = bookmark;
        for (int i = u.history.size() - 1; i >= 0; i--) {
            JSONObject r = u.history.get(i);
            if (!codes.isEmpty() && !codes.contains(r.getInt("operationCode"))) continue;
            total++;
            if (bookmark != 0 && r.getInt("id") >= bookmark) continue;
            if (records.length() < count) {
                records.put(r);
                last = r.getInt("id");
            }
        }
        return new JSONObject().put("totalCount", total).put("bookmark", last).put("records", records);
    }

    private void addHistory(UserRec u, int code, String text) throws Exception {
        u.history.add(new JSONObject().put("id", ++historyId).put("operationCode", code)
                .put("date", System.currentTimeMillis() / 1000L).put("text", text));
    }

    private Reply upload(Call call) throws Exception {
        String mdag = call.headers.get("MDAG-UPLOAD");
        JSONObject info = mdag == null ? new JSONObject() : new JSONObject(new String(Base64.getDecoder().decode(mdag), StandardCharsets.UTF_8));
        Document doc = new Document();
        doc.id = UUID.randomUUID().toString();
        doc.info = info.optString("DocumentInfo", "");
        doc.snippet = "<html><body><p>" + doc.info + "</p></body></html>";
        doc.content = call.raw;
        documents.put(doc.id, doc);
        return Reply.json(new JSONObject().put("docId", doc.id));
    }

    private Reply data(String rest, Map<String, String> q) throws Exception {
        String[] parts = rest.split("/");
        Document doc = documents.get(parts[0]);
        if (doc == null) return Reply.error(404, "invalid_identifier");
        if (parts.length == 1) {
            return Reply.json(new JSONObject().put("id", doc.id).put("documentInfo", doc.info)
                    .put("documentHash", hex(sha256Quiet(doc.content))).put("fileSize", (long) doc.content.length)
                    .put("snippet", doc.snippet).put("snippetHash", hex(sha256Quiet(doc.snippet.getBytes(StandardCharsets.UTF_8))))
                    .put("isPrintableViewAvailable", true).put("isRawViewAvailable", true).put("isSnippetViewAvailable", true));
        }
        if (parts[1].equals("content")) return Reply.bytes(doc.content);
        Reply r = Reply.bytes(doc.content);
        r.headers.put("CPDSS-TotalPageCount", String.valueOf(Math.max(1, countPages(doc.content))));
        return r;
    }

    private static int countPages(byte[] pdf) {
        Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int n = 0;
        while (m.find()) n++;
        return n;
    }
    //endregion

    //region operator console (/admin/...) and the same for callers in this JVM
    private Reply admin(Call call) throws Exception {
        JSONObject req = call.body.isEmpty() ? new JSONObject() : new JSONObject(call.body);
        switch (call.path) {
            case "/admin/kinit":
                return Reply.json(new JSONObject().put("qr", kinitQr(req.optString("userName", "user"), req.optString("pin", null))));
            case "/admin/operations":
                return Reply.json(new JSONObject().put("id", addOperation(req.getString("kid"), req.optString("caption"),
                        req.optString("description"), req.optString("document", "Документ"))));
            case "/admin/activation-code":
                return Reply.json(new JSONObject().put("code", activationCode(call.query.get("kid"))));
            case "/admin/operation-state":
                return Reply.json(new JSONObject().put("state", operationState(call.query.get("id"))));
            case "/admin/verification":
                return Reply.json(new JSONObject().put("qr", verificationQr(req.getString("kid"))));
            default:
                return Reply.error(404, "not_found");
        }
    }

    /** Kinit QR text for a new user; the key opens with pin, or with no PIN at all when pin is null. */
    public synchronized String kinitQr(String userName, String pin) throws Exception {
        UserRec u = new UserRec();
        u.uid = UUID.randomUUID().toString();
        u.userName = userName;
        users.put(u.uid, u);
        Kinit k = new Kinit();
        k.token = UUID.randomUUID().toString();
        k.uid = u.uid;
        k.key = randomBytes(32);
        kinits.put(k.token, k);
        byte[] content = sealKey(k.token, pin == null ? KINIT_PASSWORD : pin, k.key, 0);
        return new JSONObject().put("type", "Kinit").put("data", new JSONObject()
                .put("kid", k.token).put("uid", u.uid).put("service_url", url())
                .put("key_content", Base64.getEncoder().encodeToString(content))
                .put("activation_required", pin != null)).toString();
    }

    /** The activation code sent to the user of a new device (as by SMS). */
    public synchronized String activationCode(String kid) {
        Device d = devices.get(kid);
        return d == null ? null : d.activationCode;
    }

    /** Asks the device's owner to verify the changed profile: returns the verification QR text. */
    public synchronized String verificationQr(String kid) throws Exception {
        Device d = devices.get(kid);
        d.state = "NotVerified";
        d.nonceRequired = true;
        d.verifyNonce = hex(randomBytes(8));
        d.profile = new JSONObject(d.profile).put("values", new JSONObject(d.profile).getJSONObject("values")
                .put("deviceName", d.deviceName + " (изменено)")).toString();
        return new JSONObject().put("type", "verification").put("data", new JSONObject()
                .put("kid", d.kid).put("uid", d.uid).put("service_url", url())
                .put("seed", Base64.getEncoder().encodeToString(randomBytes(16))).put("nonce", d.verifyNonce)).toString();
    }

    /** Creates an operation with one PDF document for the user of the device kid; returns its id. */
    public synchronized String addOperation(String kid, String caption, String description, String documentText) {
        Device d = devices.get(kid);
        Operation op = new Operation();
        op.id = UUID.randomUUID().toString();
        op.uid = d.uid;
        op.caption = caption;
        op.description = description;
        op.createdAt = System.currentTimeMillis() / 1000L;
        op.expiresAt = op.createdAt + 3600;
        Document doc = new Document();
        doc.id = UUID.randomUUID().toString();
        doc.info = documentText;
        doc.snippet = "<html><body><p>" + documentText + "</p></body></html>";
        doc.content = pdf(documentText);
        op.documents.add(doc);
        documents.put(doc.id, doc);
        operations.put(op.id, op);
        return op.id;
    }

    public synchronized String operationState(String id) {
        Operation op = operations.get(id);
        return op == null ? null : op.state;
    }

    public synchronized String deviceState(String kid) {
        Device d = devices.get(kid);
        return d == null ? null : d.state;
    }

    public synchronized List<String> kidsOf(String uid) {
        List<String> out = new ArrayList<>();
        for (Device d : devices.values()) if (d.uid.equals(uid)) out.add(d.kid);
        return out;
    }

    /** A one-page PDF with the text. */
    public static byte[] pdf(String text) {
        String safe = text.replaceAll("[^\\x20-\\x7e]", "?").replace("(", "[").replace(")", "]");
        String stream = "BT /F1 12 Tf 40 780 Td (" + safe + ") Tj ET";
        String s = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R >> endobj\n"
                + "4 0 obj << /Length " + stream.length() + " >> stream\n" + stream + "\nendstream endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
    //endregion

    /** The text as a QR code picture (grayscale PNG, 4 px a module). */
    static byte[] qrPng(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
        int scale = 4, w = m.getWidth() * scale, h = m.getHeight() * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.write(m.get(x / scale, y / scale) ? 0 : 255);
        }
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", ihdr.array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static byte[] sha256Quiet(byte[] b) {
        try {
            return sha256(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
