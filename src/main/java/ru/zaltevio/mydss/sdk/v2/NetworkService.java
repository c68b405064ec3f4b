/*
 * Forwards SDK requests to a server client: each method checks its inputs, builds a request object
 * where needed and hands it to a new client from createClient, built from the user's service URL
 * and root certificate. Results and failures go back through the callback given by the caller.
 * Failed checks report a DSSNetworkError code (3, 4 or 5) and return before any client is made.
 * The registration methods wrap the callback so the key in the returned user is set up through
 * initializeKey before success is reported. The approve and sign methods build
 * DSSOperationsManager.ApproveRequest objects; approveOperation can record an online error on such
 * a request, and confirmRequest and signWithRequest later refuse a request that carries one. A
 * static instance field holds the most recently constructed or installed service.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;

import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsHistoryCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserNetworkCallback;

/**
 * Holds no per-call state beyond the Context; every network method reads the server URL and
 * certificate from its arguments or the user, so one instance can serve many users in turn.
 */
class NetworkService {

    /**
     * Kept only to be handed to each client built in createClient; it is set once in the
     * constructor and never read elsewhere here.
     */
    private Context context;
    /**
     * Shared across the process: each constructor call and each setInstance call overwrite it, so
     * the last writer wins, and getInstance returns null until one of them has run.
     */
    private static NetworkService instance;

    protected NetworkService(Context context)
    {
        this.context = context;
        // Registering here means that building any NetworkService, including a subclass, silently
        // replaces the instance returned by getInstance.
        instance = this;
    }

    /**
     * Replaces the shared instance outright, with no check; passing null makes getInstance return
     * null afterwards.
     */
    public static void setInstance(NetworkService handler) {
        instance = handler;
    }

    protected static NetworkService getInstance()
    {
        return instance;
    }

    /**
     * Every network method routes through here, so overriding this in a subclass changes the
     * client for all of them. A new client is built on each call with no caching, so no client
     * state survives between two requests.
     */
    DssNetworkClient createClient(String serverUrl, String rootCert) {
        return new LegacyDeviceStorage(serverUrl, rootCert, context);
    }

    // device profile call

    protected void getDevice(final DSSUser user, final DSSDeviceNetworkCallback callback) {
        // Checks run in a fixed order: a null user reports code 3 before any getter on it is
        // touched, then a missing URL or certificate reports code 4. When both pass, the callback
        // is forwarded unchanged, so a null callback reaches the client as null.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getDevice(user, callback);
    }

    // device list calls

    protected void getDevices(final DSSUser user, final DSSDevicesNetworkCallback callback) {
        // Same guards as getDevice; it differs from fetchDevices only in calling the client's
        // getDevices instead of getDeviceList, with the same callback type.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getDevices(user, callback);
    }

    /**
     * Guards as in getDevices, then asks the client's getDeviceList for the list.
     */
    protected void fetchDevices(final DSSUser user, final DSSDevicesNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getDeviceList(user, callback);
    }

    /**
     * Builds a SetCertFriendlyNameRequest from cid and oid and sends it through
     * setCertificateName. Unlike several methods below, it does not require the user to be ready
     * to sign.
     */
    void sendTwoStringRequest(final DSSUser user, final String cid, final String oid,
                                     final DSSNetworkCallback callback) {

        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        // Both strings must be non-empty because of the OR: cid "a" with oid "" is rejected with
        // code 3, and no request is built.
        if (Utilities.isNullOrEmpty(cid) || Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.SetCertFriendlyNameRequest innerRequest =
                new NetworkRequest.SetCertFriendlyNameRequest(cid, oid);

        createClient(user.getServiceUrl(), user.getRootCert()).setCertificateName(user, innerRequest, callback);

    }

    /**
     * Wraps cid in an UnholdCertRequest and sends it through unholdCertificate, once the user is
     * ready to sign and has a URL and certificate.
     */
    void sendRequestWithString(final DSSUser user, final String cid, final DSSNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // The readiness check comes before the URL check, so a user that is not ready and also
        // lacks a URL gets code 5, not 4. Keep this order if callers rely on which code they see.
        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(cid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.UnholdCertRequest innerRequest = new NetworkRequest.UnholdCertRequest(cid);

        createClient(user.getServiceUrl(), user.getRootCert()).unholdCertificate(user, innerRequest, callback);
    }

    // cert settings

    void updateSettings(final DSSUser user, final String cid, final boolean bvalue,
                               final DSSNetworkCallback callback) {

        // Sends a SetCertDefaultRequest for cid through setDefaultCertificate; no readiness check
        // is made. A null user reports code 3, a missing URL or certificate code 4, an empty cid
        // code 3.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(cid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // bvalue is carried into the request unchanged; false is a valid value and is not treated
        // as missing.
        NetworkRequest.SetCertDefaultRequest innerRequest =
                new NetworkRequest.SetCertDefaultRequest(cid, bvalue);

        createClient(user.getServiceUrl(), user.getRootCert()).setDefaultCertificate(user, innerRequest, callback);

    }

    // approves

    protected void confirmRequest(final DSSUser user, DSSOperationsManager.ApproveRequest request, final DSSNetworkCallback callback) {
        // Sends an already built ApproveRequest through approveOperation. The user and URL checks
        // run before the request is looked at, so a null user with a null request reports code 3
        // from the first check.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (request == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // A request that already carries an online confirmation result, which approveOperation
        // stores when its online send fails, is not sent again; that stored error goes to the
        // callback instead.
        if (request.getOnlineConfirmationResult() != null) {
            if (callback != null) {
                callback.error(request.getOnlineConfirmationResult());
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).approveOperation(user, request, callback);
    }

    // user profile calls

    protected void registerDeviceWithKey(final String serverUrl, final String rootCert, final String id,
                                         final String secret, final String hash, final String name, final User.UserRequestData requestData,
                                         final DSSUserCallback callback) {
        // No user exists yet, so only the server URL and certificate are checked. The registration
        // request comes from DeviceInfo, and success is reported only after initializeKey has set
        // up the key in the returned user.
        if (isEmptyPair(serverUrl, rootCert)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        // getTransportKey is called before getPublicKeyInfo, whose bytes are Base64-encoded into
        // the registration request; keep the two calls in this order.
        DSSUser.getTransportKey();
        byte[] tKey = DSSUser.getPublicKeyInfo();

        NetworkRequest.RegInfoRequest innerRequest = DeviceInfo.getInstance().
                newRequest(name, id, secret, hash, BinaryCodec.encodeBase64(tKey));

        // DeviceInfo may return no request; that is reported as code 3 and no client is built.
        if (innerRequest == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // The caller's DSSUserCallback is wrapped, so the client's user result first passes
        // through initializeKey and a network error is passed on unchanged.
        createClient(serverUrl, rootCert).
                registerUser(innerRequest, requestData, new DSSUserNetworkCallback() {

            @Override
            public void error(DSSNetworkError e) {
                if (callback != null) {
                    callback.error(e);
                }
            }

            @Override
            public void success(DSSUser user) {

                // initializeKey returns 0 on success; only then does the caller get the user. Any
                // non-zero result is wrapped in a DSSError and sent to error, and the user object
                // is dropped.
                int res = initializeKey(user);
                Logger2.logError("deviceOnline","success::result = " + res);
                if (res == 0) {

                    if (callback != null) {
                        callback.success(user);
                    }

                } else {

                    if (callback != null) {
                        callback.error(new DSSError(res));
                    }
                }
            }

        });
    }

    /**
     * Same flow as registerDeviceWithKey, but it sends the request through getUserByIdAlt and has
     * no extra request data. The key must be set up before the user reaches the caller.
     */
    protected void registerDevice(final String serverUrl, final String rootCert, final String id,
                                     final String secret, final String hash, final String name,
                                     final DSSUserCallback callback)
    {
        if (isEmptyPair(serverUrl, rootCert)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        DSSUser.getTransportKey();
        byte[] tKey = DSSUser.getPublicKeyInfo();

        NetworkRequest.RegInfoRequest innerRequest = DeviceInfo.getInstance().
                newRequest(name, id, secret, hash, BinaryCodec.encodeBase64(tKey));

        if (innerRequest == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // The wrapping callback below matches registerDeviceWithKey's: success is passed on only
        // when initializeKey returns 0.
        createClient(serverUrl, rootCert).
                getUserByIdAlt(innerRequest, new DSSUserNetworkCallback() {

            @Override
            public void error(DSSNetworkError e) {
                if (callback != null) {
                    callback.error(e);
                }
            }

            @Override
            public void success(DSSUser user) {

                int res = initializeKey(user);
                Logger2.logError("deviceOnline","success::result = " + res);
                if (res == 0) {

                    if (callback != null) {
                        callback.success(user);
                    }

                } else {

                    if (callback != null) {
                        callback.error(new DSSError(res));
                    }
                }
            }

        });
    }

    /**
     * Sends a CheckDeviceInfoRequest built from login and publicKey through requestUser. A null
     * user and a missing URL or certificate both report code 4 here.
     */
    protected void authorizeUser(DSSUser user, final String login, final String publicKey,
                              final DSSUserNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        // Both login and publicKey must be non-empty; either one empty gives code 3.
        if (Utilities.isNullOrEmpty(login) || Utilities.isNullOrEmpty(publicKey)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.CheckDeviceInfoRequest innerRequest =
                new NetworkRequest.CheckDeviceInfoRequest(login, publicKey);

        // The caller's callback goes to the client directly, so no initializeKey step runs on the
        // user returned here, unlike in the registration methods.
        createClient(user.getServiceUrl(), user.getRootCert()).requestUser(user, innerRequest, callback);
    }

    /**
     * Registers through getUserById with a request that has no hash but carries uid. On success,
     * after the key is set up, it writes serverUrl and rootCert onto the returned user.
     */
    protected void registerNewDevice(final String serverUrl, final String rootCert, final String id,
                                        final String secret, final String hash, final String uid, final String name,
                                        final DSSUserCallback callback) {
        if (isEmptyPair(serverUrl, rootCert)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        DSSUser.getTransportKey();
        byte[] tKey = DSSUser.getPublicKeyInfo();

        NetworkRequest.RegInfoRequest innerRequest = DeviceInfo.getInstance().
                newRequest(name, id, secret, null, BinaryCodec.encodeBase64(tKey));
        if (innerRequest == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // uid is set only after the null check above, since newRequest may return no request.
        innerRequest.setUid(uid);

        createClient(serverUrl, rootCert).getUserById(innerRequest, new DSSUserNetworkCallback() {

            @Override
            public void success(DSSUser user) {

                int res = initializeKey(user);
                Logger2.logError("deviceOnline","success::result = " + res);
                if (res == 0) {

                    // The URL and certificate are copied onto the user only when initializeKey
                    // returned 0, so the user reported to the caller holds the values this
                    // registration used.
                    user.setServiceUrl(serverUrl);
                    user.setRootCert(rootCert);

                    if (callback != null) {
                        callback.success(user);
                    }

                } else {

                    if (callback != null) {
                        callback.error(new DSSError(res));
                    }
                }
            }

            @Override
            public void error(DSSNetworkError e) {
                if (callback != null) {
                    callback.error(e);
                }
            }

        });
    }

    // DSSOperationsManager calls

    protected void getOperations(final DSSUser user, DSSOperationsManager.OperationType type, final String operationId,
                                 final DSSOperationsNetworkCallback callback) {
        // Guards user and URL only; type and operationId go to sendOperation unchecked, so a null
        // operationId is passed as it is.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert())
                .sendOperation(user, type, operationId, callback);
    }

    /**
     * Applies none of the guards used elsewhere; from, to and statuses are passed to the client's
     * getOperationsHistory unchanged.
     */
    protected void getOperationsHistory(final DSSUser user, int from, int to, int[] statuses, DSSOperationsHistoryCallback callback) {
        createClient(user.getServiceUrl(), user.getRootCert())
                .getOperationsHistory(user, from, to, statuses, callback);
    }

    /**
     * The callback receives an ApproveRequest on both paths. Early failures wrap the error code in
     * an otherwise empty request built with builder().build(error), so callers read errors from
     * the request and not from a bare DSSNetworkError.
     */
    protected void approveOperation(final DSSUser user, final DSSOperation operation, final List<DSSOperation.DSSDocument> confirmedDocuments, final List<DSSOperation.DSSDocument> declinedDocuments, final DSSOperationsManager.SignMode signMode, final DSSApproveRequestNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSNetworkError(3)));
            }
            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSNetworkError(5)));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSNetworkError(4)));
            }

            return;
        }

        // The request records the time of this call in milliseconds since the epoch and the
        // operation's id; a null document list leaves that field at the builder's default.
        DSSOperationsManager.ApproveRequest.Builder builder = DSSOperationsManager.ApproveRequest.builder();
        builder.timestamp(System.currentTimeMillis());
        builder.operationId(operation.getOperationId());
        if (confirmedDocuments != null) {
            builder.confirmedDocuments(confirmedDocuments);
        }
        if (declinedDocuments != null) {
            builder.declinedDocuments(declinedDocuments);
        }
        // build(user) makes the request for sending, while the error paths above use build with a
        // DSSNetworkError and no user.
        final DSSOperationsManager.ApproveRequest approveRequest = builder.build(user);

        // Online sends the request now and reports it once the server answers; Offline reports it
        // at once without any network call.
        switch (signMode) {
            case Online:
                createClient(user.getServiceUrl(), user.getRootCert()).approveOperation(user, approveRequest, new DSSNetworkCallback() {
                    @Override
                    public void success() {
                        if (callback != null) {
                            callback.success(approveRequest);
                        }
                    }

                    @Override
                    public void error(DSSNetworkError e) {
                        // The error is stored on the request before the callback runs, so a later
                        // confirmRequest or signWithRequest with this same request reports e
                        // instead of sending it again.
                        approveRequest.setOnlineConfirmationResult(e);
                        if (callback != null) {
                            callback.error(approveRequest);
                        }
                    }
                });

                break;

            // The request is returned unsent; its type matches confirmRequest's parameter, so it
            // can be sent later through that method.
            case Offline:
                if (callback != null) {
                    callback.success(approveRequest);
                }

                break;
        }
    }

    /**
     * Builds and sends a sign request in one step, with the callback getting the result of
     * approveOperationWithResult. Checks run in order: null user (3), not ready to sign (5),
     * missing URL or certificate (4), null signParams (3).
     */
    protected void signDocuments(final DSSUser user, final List<DSSOperation.DSSDocument> confirmedDocuments, DSSOperationsManager.SignParams signParams, final DSSSignResultNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (signParams == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // No operationId is set here, unlike approveOperation; the request carries only the time,
        // the confirmed documents and signParams.
        DSSOperationsManager.ApproveRequest.Builder builder = DSSOperationsManager.ApproveRequest.builder();
        builder.timestamp(System.currentTimeMillis());
        if (confirmedDocuments != null) {
            builder.confirmedDocuments(confirmedDocuments);
        }
        builder.signParams(signParams);
        final DSSOperationsManager.ApproveRequest approveRequest = builder.build(user);

        createClient(user.getServiceUrl(), user.getRootCert()).approveOperationWithResult(user, approveRequest, callback);
    }

    /**
     * Builds the same kind of sign request as signDocuments but does not send it, and reports it
     * to the callback at once. Errors come wrapped in an empty ApproveRequest. The user's
     * readiness to sign is not checked here.
     */
    protected void prepareSignRequest(final DSSUser user, final List<DSSOperation.DSSDocument> confirmedDocuments, DSSOperationsManager.SignParams signParams, final DSSApproveRequestNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSNetworkError(3)));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSNetworkError(4)));
            }

            return;
        }

        if (signParams == null) {
            if (callback != null) {
                callback.error(DSSOperationsManager.ApproveRequest.builder().build(new DSSNetworkError(3)));
            }

            return;
        }

        DSSOperationsManager.ApproveRequest.Builder builder = DSSOperationsManager.ApproveRequest.builder();
        builder.timestamp(System.currentTimeMillis());
        if (confirmedDocuments != null) {
            builder.confirmedDocuments(confirmedDocuments);
        }
        builder.signParams(signParams);

        // The request is built only inside this check, so with a null callback nothing is built
        // and the method does nothing after its guards.
        if (callback != null) {
            callback.success(builder.build(user));
        }

    }

    /**
     * Sends a prepared ApproveRequest, such as one from prepareSignRequest, through
     * approveOperationWithResult. As in confirmRequest, a request that holds an online
     * confirmation result reports that error instead of being sent.
     */
    protected void signWithRequest(final DSSUser user, final DSSOperationsManager.ApproveRequest request, final DSSSignResultNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (request == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (request.getOnlineConfirmationResult() != null) {
            if (callback != null) {
                callback.error(request.getOnlineConfirmationResult());
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).approveOperationWithResult(user, request, callback);

    }

    // signServer calls

    protected void fetchSignServerPolicy(final DSSUser user, boolean refresh, DSSPolicySignServerNetworkCallback callback) {
        // Guards user and URL, then asks getPolicySignServer for the sign server policy; refresh
        // is passed through unchanged.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert())
                .getPolicySignServer(user, refresh, callback);
    }

    /**
     * Wraps the name, type and description in an UploadDataRequest and passes byteData beside it
     * to getDocumentId. Neither the strings nor byteData are checked, so null or empty data
     * reaches the client as it is.
     */
    protected void uploadDocument(final DSSUser user, String documentName, String typeof, String description, final byte[] byteData, final DSSDocumentIdNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        final NetworkRequest.UploadDataRequest request = new NetworkRequest.UploadDataRequest(documentName, typeof, description);

        createClient(user.getServiceUrl(), user.getRootCert()).getDocumentId(user, byteData, request, callback);
    }

    /**
     * Asks the client for one document; an empty documentId is rejected with code 3 after the user
     * and URL checks.
     */
    protected void getDocument(final DSSUser user, final String documentId, final DSSDocumentNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(documentId)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getDocument(user, documentId, callback);
    }

    /**
     * Fetches a document rendered in the given format, passing startPage and pageCount to the
     * client unchanged; their range is not checked here.
     */
    protected void getDocumentPdf(final DSSUser user, final String documentId, NetworkRequest.OutputFormat format, final int startPage, final int pageCount, final DSSPDFNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(documentId)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // A null format falls back to printable, so callers may pass null to get the default
        // output.
        if (format == null) {
            format = NetworkRequest.OutputFormat.printable;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getPdfDocument(user, documentId, format, startPage, pageCount, callback);
    }

    /**
     * Delegates to getDocumentPdf with printable format and -1 for both startPage and pageCount,
     * so the same guards apply and the client's getPdfDocument decides what -1 means.
     */
    protected void getPdf(final DSSUser user, final String documentId, final DSSPDFNetworkCallback callback) {
        getDocumentPdf(user, documentId, NetworkRequest.OutputFormat.printable, -1, -1, callback);
    }

    /**
     * Same guards as getDocument, then calls getDocumentBinaryData with the documentId.
     */
    protected void getDocumentBinary(final DSSUser user, String documentId, final DSSGetDocumentBinaryDataCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // test sign server url
        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(documentId)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getDocumentBinaryData(user, documentId, callback);
    }

    // cert calls

    void getCertificates(final DSSUser user, final DSSCertificatesNetworkCallback callback) {
        // Lists certificates for the user; only the user and URL checks apply, with no readiness
        // check.
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).getCertificates(user, callback);
    }

    /**
     * Sends a certificate request only when the user is ready to sign and the request passes its
     * own checkParams.
     */
    void requestCertificate(final DSSUser user, final NetworkRequest.CertRequest request,
                                   final DSSCertificateNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        // The OR short-circuits, so checkParams is never called on a null request; either case
        // gives code 3.
        if (request == null || !request.checkParams()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        createClient(user.getServiceUrl(), user.getRootCert()).requestCertificate(user, request, callback);
    }

    /**
     * Builds a DeleteCertRequest and sends it through deleteCertificate after the user, readiness
     * and URL checks.
     */
    void requestCertificateInfo(final DSSUser user, String cid, String oid,
                                         final DSSNetworkCallback callback) {

        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        // The AND means only one of cid and oid is needed: cid "" with oid "x" passes, and only
        // both empty is rejected with code 3.
        if (Utilities.isNullOrEmpty(cid) && Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.DeleteCertRequest innerRequest =
                new NetworkRequest.DeleteCertRequest(cid, oid);

        createClient(user.getServiceUrl(), user.getRootCert()).deleteCertificate(user, innerRequest, callback);
    }

    /**
     * Wraps oid in an InstallCertRequest and sends it through installCertificate; oid must be
     * non-empty.
     */
    void requestCertificateAction(final DSSUser user, String oid,
                                         final DSSNetworkCallback callback) {

        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.InstallCertRequest innerRequest =
                new NetworkRequest.InstallCertRequest(oid);

        createClient(user.getServiceUrl(), user.getRootCert()).installCertificate(user, innerRequest, callback);
    }

    /**
     * Sends a VerifyInfoRequest built from login and a digest of request through requestDevice.
     * request must be non-empty; login is not checked.
     */
    protected void verifyDeviceProfile(final DSSUser user, final String login, final String request,
                                    final DSSDeviceNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(request)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        // The digest is computed over request.getBytes(), which uses the platform default charset.
        // For example, a digest "0aff" becomes the bytes 0x0a and 0xff, which encode to "Cv8=".
        String digest = DSSUsersManager.calculateAuthorization(user, Request.RequestEnum.METHOD_DEVICE_VERIFY_PROFILE, request.getBytes());
        // The hex digest is sent Base64-encoded as profileHmac.
        String bValue = BinaryCodec.encodeBase64(BinaryCodec.fromHex(digest));

        // login goes into the request as given, possibly null or empty, since only request was
        // checked above.
        NetworkRequest.VerifyInfoRequest innerRequest = new NetworkRequest.VerifyInfoRequest(login, bValue);

        createClient(user.getServiceUrl(), user.getRootCert()).requestDevice(user, innerRequest, callback);
    }

    /**
     * Needs no user: the policy is fetched from the given server URL and certificate alone, and
     * only their presence is checked.
     */
    protected void fetchPolicy(final String serverUrl, final String rootCert, final DSSPolicyNetworkCallback callback) {

        if (isEmptyPair(serverUrl, rootCert)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        createClient(serverUrl, rootCert).getPolicy(callback);
    }

    /**
     * Builds a RevokeCertRequest from oid, reason and date and sends it through revokeCertificate;
     * only oid is checked, so a null reason or any date value is passed on unchanged.
     */
    void requestCertificateRevoke(final DSSUser user, String oid,
                                         DSSCertificatesManager.RevokeReason reason, long date,
                                         final DSSNetworkCallback callback) {

        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.RevokeCertRequest innerRequest =
                new NetworkRequest.RevokeCertRequest(oid, reason, date);

        createClient(user.getServiceUrl(), user.getRootCert()).revokeCertificate(user, innerRequest, callback);
    }

    /**
     * Wraps oid with the from and to values in a HoldCertRequest and sends it through
     * holdCertificate; from and to are not checked against each other.
     */
    void fetchOperationsRange(final DSSUser user, String oid, long from, long to,
                                     final DSSNetworkCallback callback) {

        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.HoldCertRequest innerRequest =
                new NetworkRequest.HoldCertRequest(oid, from, to);

        createClient(user.getServiceUrl(), user.getRootCert()).holdCertificate(user, innerRequest, callback);
    }

    /**
     * Wraps oid in a KidDeviceInfoRequest and sends it through deleteDevice, after the same four
     * checks as sendStringRequest.
     */
    protected void sendStringRequestAlt(final DSSUser user, final String oid,
                                     final DSSNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.KidDeviceInfoRequest innerRequest =
                new NetworkRequest.KidDeviceInfoRequest(oid);

        createClient(user.getServiceUrl(), user.getRootCert()).deleteDevice(user, innerRequest, callback);
    }

    /**
     * Same checks and request type as sendStringRequestAlt, but sent through approveDevice.
     */
    protected void sendStringRequest(final DSSUser user, final String oid,
                                     final DSSNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.KidDeviceInfoRequest innerRequest =
                new NetworkRequest.KidDeviceInfoRequest(oid);

        createClient(user.getServiceUrl(), user.getRootCert()).approveDevice(user, innerRequest, callback);
    }

    /**
     * Same checks and request type as sendStringRequestAlt, but sent through rejectDevice.
     */
    protected void sendStringRequestOther(final DSSUser user, final String oid,
                                         final DSSNetworkCallback callback) {
        if (user == null) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        if (!user.isReadyToSign()) {
            if (callback != null) {
                callback.error(new DSSNetworkError(5));
            }

            return;
        }

        if (isEmptyPair(user.getServiceUrl(), user.getRootCert())) {
            if (callback != null) {
                callback.error(new DSSNetworkError(4));
            }

            return;
        }

        if (Utilities.isNullOrEmpty(oid)) {
            if (callback != null) {
                callback.error(new DSSNetworkError(3));
            }

            return;
        }

        NetworkRequest.KidDeviceInfoRequest innerRequest =
                new NetworkRequest.KidDeviceInfoRequest(oid);

        createClient(user.getServiceUrl(), user.getRootCert()).rejectDevice(user, innerRequest, callback);
    }

    // internal helper

    private int initializeKey(DSSUser user) {

        // add some entropy
        if (!Utilities.isNullOrEmpty(user.getSeed()))
        {
            // Returns a status that callers treat as success only when it is 0. A non-empty seed
            // is Base64-decoded and added as entropy first; after that, the user's publicKey and
            // encryptedBlobs fields are Base64-decoded and passed to decryptEncryptedKey, whose
            // result is returned.
            byte[] seedData = BinaryCodec.decodeBase64(user.getSeed());
            int sRes = DSSUser.addEntropy(seedData);
            // A failed entropy step returns its code at once, so the key decryption is skipped and
            // the caller reports that code in a DSSError.
            if (sRes != 0) {
                return sRes;
            }
        }

        // decrypt the private key with the received public key
        return user.decryptEncryptedKey(BinaryCodec.decodeBase64(user.publicKey),
                BinaryCodec.decodeBase64(user.encryptedBlobs));
    }

    /**
     * True when either value is null or empty; a non-empty URL with an empty certificate counts as
     * empty, so callers report code 4.
     */
    private boolean isEmptyPair(String serverUrl, String rootCert) {
        return Utilities.isNullOrEmpty(serverUrl) || Utilities.isNullOrEmpty(rootCert);
    }
}
