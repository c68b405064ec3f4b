/*
 * Implements every DssNetworkClient call on one shared pipeline. Each public method packs its
 * inputs into a Bundle, builds a NetworkRequest (endpoint, GET or POST, optional user, url
 * argument and extras) and hands it to sendRequest. sendRequest runs performRequest on an
 * AsyncTask, and performGet or performPost there builds the versioned URL from the configured
 * server URL and turns the HTTP reply into a ResponseItem. Back on the main thread, each method's
 * ResponseCallback maps that item onto its own typed callback. A failure becomes DSSNetworkError 1
 * for status 504, and otherwise the failure data is passed on. Missing data becomes 2, a wrong
 * data type 12 and any other exception 3. Server URL and root certificate come from the
 * constructor or setConfig and are read again whenever a request actually runs.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsHistoryCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserNetworkCallback;

/**
 * Subclasses inherit the whole request and response pipeline. They can change how requests run by
 * overriding getApiVersion, performPost or sendRequest, which are the non-private hooks.
 */
abstract class BaseDssNetworkClient implements DssNetworkClient {

    //region Constants and variables
    /**
     * Context
     */
    private Context context;

    /**
     * Server url
     */
    private String serverUrl;

    /**
     * Root certificate
     */
    private String rootCert;
    //endregion

    //region Creation and initialize
    protected BaseDssNetworkClient(String serverUrl, String rootCert, Context context) {
        // The context is stored before anything else because runTask checks it on every call. If a
        // null context is passed, every request is silently dropped and no callback ever fires.
        this.context = context;
        // setConfig is public, so the URL and certificate set here can be replaced later. The new
        // values reach requests that have not yet run.
        setConfig(serverUrl, rootCert);
    }

    /**
     * Версия REST API сервера DSS в адресе (<serverUrl>/v2/...): SDK v2 (2.0.x) работает со второй.
     */
    protected int getApiVersion() {
        // Both performGet and performPost pass this value to NetworkUtils.buildVersionedUrl and
        // log it, so a subclass that overrides it changes the URL of every request.
        return 2;
    }
    //endregion

    //region NetworkService

    @Override
    public void getUserByIdAlt(final NetworkRequest.RegInfoRequest request, final DSSUserNetworkCallback callback) {
        // The registration request is serialized to JSON under the "json" key. The POST body
        // builder reads it from the extras.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // No user is attached, so this device-online call goes out without per-user data. The
        // caller's request object carries the identity.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_ONLINE))
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // onResponse is invoked from RequestTask.onPostExecute on the main thread.
                    // When the network is unavailable, runTask calls it synchronously on the
                    // calling thread instead.
                    @Override
                    public void onResponse(ResponseItem response) {
                        // Every branch below must end in exactly one call to callback.error or
                        // callback.success. The two catch clauses guarantee that even a bad cast
                        // or a null dereference still reaches the callback.
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                // A 504 sets the item's code in performGet, so it is reported as
                                // error 1. Any other failure forwards the item's data cast to
                                // DSSNetworkError, such as the 401 error built in performGet or
                                // the offline error built in runTask.
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                // The cast runs only after the failure check, so a successful item
                                // whose data has another response type lands in the
                                // ClassCastException handler with error 12.
                                NetworkResponse.UserResponse userResponse = (NetworkResponse.UserResponse) response.getData();
                                if (userResponse == null || userResponse.getUser() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    // The server reply does not carry the root certificate, so the
                                    // one currently configured is attached to the user. Later
                                    // calls made with this user can then present it.
                                    userResponse.getUser().setRootCert(rootCert);
                                    // The external id is copied from the request's user name so
                                    // the returned user matches what the caller registered with.
                                    // An alias is only filled in from the request when the server
                                    // did not return one.
                                    userResponse.getUser().setExternalId(request.getUserName());
                                    if (userResponse.getUser().getAlias() == null)
                                        userResponse.getUser().setAlias(request.getAlias());
                                    callback.success(userResponse.getUser());
                                }
                            }
                        } catch (ClassCastException e) {
                            // Covers both a success item holding a different response type and
                            // failure data that is not a DSSNetworkError. Both end as error 12.
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            // Any other runtime failure, including a null response item from
                            // performRequest's default branch, is logged and reported as error 3.
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Deletes a device. The success path reads no data, so any non-failure item, including a bare
     * 405 from performGet, counts as success.
     */
    @Override
    public void deleteDevice(DSSUser user, NetworkRequest.KidDeviceInfoRequest request, final DSSNetworkCallback callback) {
        // The key-id and device info is sent as JSON in the "json" extra, the same way
        // approveDevice and rejectDevice send theirs.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());

        // Unlike the registration calls, this attaches the user, so the request is made on behalf
        // of an already registered account.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_DELETE))
                .withUser(user)
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // Same failure mapping as the other device calls. There is no payload to
                    // validate on success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Replaces the server URL and root certificate used by later requests. performGet and
     * performPost read the fields when a request executes on the background thread, and
     * user-returning callbacks read rootCert when the response arrives, so a change can affect
     * requests already queued.
     */
    public void setConfig(final String serverUrl, final String rootCert) {
        this.serverUrl = serverUrl;
        this.rootCert = rootCert;
    }

    /**
     * Lists the user's devices with a GET and no extras.
     */
    @Override
    public void getDeviceList(DSSUser user, final DSSDevicesNetworkCallback callback) {
        // The device list endpoint takes no url argument. Only the user identifies whose devices
        // are returned.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICES))
                .withUser(user)
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .build(),
                new ResponseCallback() {
                    // A success item with no devices list, or no data at all, is reported as error
                    // 2. An empty list still reaches success.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.DevicesResponse devicesResponse = (NetworkResponse.DevicesResponse) response.getData();
                                if (devicesResponse == null || devicesResponse.getDevices() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(devicesResponse.getDevices());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });

    }

    /**
     * Fetches the server policy. No user is attached, so it can be called before registration.
     */
    @Override
    public void getPolicy(final DSSPolicyNetworkCallback callback) {
        // A GET with neither user nor extras, so only the path and the API version shape the URL.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_POLICY))
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .build(),
                new ResponseCallback() {
                    // The policy parameters are required: a missing response or missing params
                    // becomes error 2.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.PolicyResponse policyResponse = (NetworkResponse.PolicyResponse) response.getData();
                                if (policyResponse == null || policyResponse.getParams() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(policyResponse.getParams());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Approves a pending device for the user. The JSON body carries the device identification in
     * the same shape that deleteDevice and rejectDevice use.
     */
    @Override
    public void approveDevice(DSSUser user, NetworkRequest.KidDeviceInfoRequest request, final DSSNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // The builder calls are ordered differently here than in deleteDevice. The order does not
        // matter because each call sets a separate property before build.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_APPROVE))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // A plain acknowledgement: any non-failure item means success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Reads the signing-server policy. The flag picks the extended endpoint when true and the
     * basic one when false. Both return the same response type.
     */
    @Override
    public void getPolicySignServer(DSSUser user, boolean full, final DSSPolicySignServerNetworkCallback callback) {
        // The endpoint choice is the only place the flag is used. Both branches share the rest of
        // the request and the response handling.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(full ? new Request(Request.RequestEnum.METHOD_POLICY_SIGN_SERVER_EXTENDED) :
                        new Request(Request.RequestEnum.METHOD_POLICY_SIGN_SERVER))
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .withUser(user)
                .build(),
                new ResponseCallback() {
                    // Params must be present in either variant, otherwise error 2.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.PolicySignServerResponse signServerResponse = (NetworkResponse.PolicySignServerResponse) response.getData();
                                if (signServerResponse == null || signServerResponse.getParams() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(signServerResponse.getParams());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Initialize user. Send registration information and get server answer
     *
     * @param request  User registration request info
     * @param encoding user auth encoding
     * @param callback user network callback
     */
    @Override
    public void registerUser(final NetworkRequest.RegInfoRequest request, User.UserRequestData encoding, final DSSUserNetworkCallback callback) {
        // The request JSON goes under "json", as in getUserByIdAlt. The difference is that the
        // credentials travel through withUserAuth(encoding) rather than a DSSUser.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Uses the device-online-with-kinit endpoint and attaches the auth encoding. No user
        // object exists yet at this stage.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_ONLINE_WITH_KINIT))
                .withUserAuth(encoding)
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // Handles the reply the same way as getUserByIdAlt: root cert, external id and
                    // a fallback alias are added to the returned user.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.UserResponse userResponse = (NetworkResponse.UserResponse) response.getData();
                                if (userResponse == null || userResponse.getUser() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    // The configured root certificate is read at response time, so
                                    // a setConfig call made while the request was running is what
                                    // the user gets.
                                    userResponse.getUser().setRootCert(rootCert);
                                    userResponse.getUser().setExternalId(request.getUserName());
                                    // The server alias wins. The request alias is used only when
                                    // the server returned none.
                                    if (userResponse.getUser().getAlias() == null)
                                        userResponse.getUser().setAlias(request.getAlias());
                                    callback.success(userResponse.getUser());
                                }
                            }
                        } catch (ClassCastException e) {
                            // A success item holding something other than a UserResponse ends here
                            // as error 12.
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            // A null item or a null inside the user object handling is reported as
                            // error 3 after logging.
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Perform GET method
     *
     * @param request  request
     * @param listener listener for download progress
     * @return response
     */
    private ResponseItem performGet(NetworkRequest request, ProgressListener listener) {
        // A fresh item is created for every call. Any branch below that does not replace or modify
        // it leaves it as a failure.
        ResponseItem responseItem = new ResponseItem();
        // Stays null if building the URL or sending throws. The switch below is then skipped and
        // the call fails without data.
        Payload payload = null;
        try {
            // Only document-content downloads get a file name. Every other GET passes null.
            String fileName = null;
            if (request.getRequest() != null
                    && Request.RequestEnum.METHOD_DATA_CONTENT.equals(request.getRequest().getRequestType())) {
                // For content downloads the file name is the request's url argument (the document
                // id) plus the SDK suffix constant. A request for id "abc" is saved under "abc"
                // followed by that suffix.
                fileName = request.getUrl() + MyDss.DSS_DOCUMENT_NAME_SUFFIX;
            }
            // The endpoint path and the url argument from withUrl, such as a document id or key
            // id, are handed to formatIfArgPresent. Calls that never set a url get the path from
            // it as their base.
            String serverUrlWithVersion = NetworkUtils.formatIfArgPresent(request.getRequest().getPath(), request.getUrl());
            // The local name shadows the field, so the configured base URL is read through
            // this.serverUrl. That base, the path and getApiVersion together form the final
            // address.
            String serverUrl = NetworkUtils.buildVersionedUrl(serverUrlWithVersion, this.serverUrl, getApiVersion());
            // GET requests have no body of their own. A null string is wrapped so the send call
            // receives whatever wrapPayload builds from nothing.
            String wrappedPayload = request.wrapPayload((String) null);
            // The extras go to sendGetRequest together with the file name and the progress
            // listener. The listener is how document downloads report bytes while the request is
            // still running.
            payload = NetworkUtils.sendGetRequest(serverUrl,
                    rootCert,
                    wrappedPayload,
                    request.getExtras(),
                    fileName,
                    listener);
        } catch (Exception e) {
            // Exceptions are logged and swallowed here. The caller always gets an item back, never
            // a thrown error.
            Logger2.logErrorWithThrowable("Network", "Caught exception while performing GET request", e);
        }

        // Logs the status type, or 0 when there was no payload.
        Logger2.logInfo("Network", "response result response = " + payload + ", response code = " + (payload == null ? 0 : payload.getType()) + ", version = " + getApiVersion());
        // Fail is the default. Only statuses 200 and 405 below turn it into a success.
        responseItem.setResponseType(ResponseItem.ResponseEnum.RequestFail);
        if (payload != null)
            switch (payload.getType()) {
                // On 200 the parsed item replaces the default one entirely, so its type and data
                // come from NetworkResponse.parse for this endpoint.
                case 200:
                    responseItem = NetworkResponse.parse(payload, request.getRequest().getRequestType());
                    break;
                // A 405 is marked as success but carries no data. Callers that cast data then see
                // null: getDeviceList reports error 2 for it, while plain acknowledgement calls
                // report success.
                case 405:
                    responseItem.setResponseType(ResponseItem.ResponseEnum.RequestSuccess);
                    break;
                // Only 504 sets the code. That code is what makes every callback report error 1
                // instead of reading the data.
                case 504:
                    responseItem.setCode(payload.getType());
                    break;
                // A 401 keeps the fail type and attaches error 3 with status 401 and the response
                // text, which callbacks forward as is.
                case 401:
                    responseItem.setData(new DSSNetworkError(3, 401, payload.getText()));
                    break;
                // Any other status leaves a failure with no data and no code.
                default:
                    break;
            }
        return responseItem;
    }

    /**
     * Fetches the current device record with a POST that has no extras. The user alone identifies
     * the device.
     */
    @Override
    public void getDevice(DSSUser user, final DSSDeviceNetworkCallback callback) {
        // The device-confirm endpoint is called with POST even though it returns data.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_CONFIRM))
                .withUser(user)
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .build(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            // A failure always goes to error; the data is cast to a device
                            // response only after the failure check.
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                // No null check precedes the dereference below. Missing data
                                // therefore surfaces through the generic handler as error 3, not
                                // as error 2.
                                NetworkResponse.DeviceResponse deviceResponse = (NetworkResponse.DeviceResponse) response.getData();
                                callback.success(deviceResponse.getDevice());
                            }

                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Lists devices for the user's key id. The key id is the url argument, so the user must be
     * non-null before the request is even built.
     */
    @Override
    public void getDevices(DSSUser user, final DSSDevicesNetworkCallback callback) {
        // withUrl(user.getMyDSSKeyID()) dereferences the user on the caller's thread, so a null
        // user throws here instead of reaching the callback.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_GET_BY_KID))
                .withUser(user)
                .withUrl(user.getMyDSSKeyID())
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .build(),
                new ResponseCallback() {
                    // Same validation as getDeviceList: a missing list means error 2.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.DevicesResponse devicesResponse = (NetworkResponse.DevicesResponse) response.getData();
                                if (devicesResponse == null || devicesResponse.getDevices() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(devicesResponse.getDevices());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Sends device verification info for the user and returns a single device.
     */
    @Override
    public void requestDevice(DSSUser user, NetworkRequest.VerifyInfoRequest request, final DSSDeviceNetworkCallback callback) {
        // The verify request is serialized to JSON in the "json" extra.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_VERIFY))
                .withUser(user)
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // A failure reported by the server is mapped as usual. Otherwise the device
                    // from the reply is passed on.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                // A null response here is dereferenced on the success path below,
                                // which surfaces as error 3 through the generic handler.
                                NetworkResponse.DeviceResponse deviceResponse = (NetworkResponse.DeviceResponse) response.getData();
                                if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail && deviceResponse.getDevice() != null) {
                                    callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                                } else {
                                    callback.success(deviceResponse.getDevice());
                                }

                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });

    }

    /**
     * Looks up a user through the device-add endpoint without authentication or a user object.
     */
    @Override
    public void getUserById(final NetworkRequest.RegInfoRequest request, final DSSUserNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Unlike getUserByIdAlt, the endpoint is METHOD_DEVICE_ADD.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_ADD))
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // On success the external id and alias come from the request. The alias is set
                    // unconditionally, replacing any server value, and no root certificate is
                    // attached here, unlike registerUser.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.UserResponse userResponse = (NetworkResponse.UserResponse) response.getData();
                                if (userResponse == null || userResponse.getUser() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    userResponse.getUser().setExternalId(request.getUserName());
                                    userResponse.getUser().setAlias(request.getAlias());
                                    callback.success(userResponse.getUser());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Checks device info for an existing user and returns the user object from the reply without
     * changing any of its fields.
     */
    @Override
    public void requestUser(DSSUser user, NetworkRequest.CheckDeviceInfoRequest request, final DSSUserNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // The check endpoint is POSTed with the user attached and the request JSON in extras.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_CHECK))
                .withUser(user)
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // A missing user in the reply is error 2. Otherwise the server's user is
                    // passed on untouched.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.UserResponse userResponse = (NetworkResponse.UserResponse) response.getData();
                                if (userResponse == null || userResponse.getUser() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(userResponse.getUser());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Rejects a pending device. It mirrors approveDevice except for the endpoint.
     */
    @Override
    public void rejectDevice(DSSUser user, NetworkRequest.KidDeviceInfoRequest request, final DSSNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Same builder setup as approveDevice, pointing at the reject endpoint.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DEVICE_REJECT))
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withUser(user)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // Any non-failure item counts as success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Fetches pending operations, optionally filtered by type and operation id.
     */
    @Override
    public void sendOperation(DSSUser user, final DSSOperationsManager.OperationType operationType, final String operationId, final DSSOperationsNetworkCallback callback) {
        // A null operation type is stored as a null string rather than left out, and a null id is
        // stored the same way. How GET extras become query parameters is left to sendGetRequest.
        Bundle bundle = new Bundle();
        bundle.putString("type", operationType == null ? null : operationType.toString());
        bundle.putString("opid", operationId);

        // A GET to the operations endpoint with the user and both filters in extras.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_OPERATIONS))
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .withUser(user)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // Validates the whole list before reporting it.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.OperationsInfoResponse operationsInfoResponse = (NetworkResponse.OperationsInfoResponse) response.getData();
                                if (operationsInfoResponse == null || operationsInfoResponse.getOperations() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    // Every element must be non-null. The first null reports error
                                    // 13 and returns, so success is never called for a list like
                                    // [op, null]. An empty list passes and reaches success.
                                    for (DSSOperation op : operationsInfoResponse.getOperations())
                                        if (op == null) {
                                            callback.error(new DSSNetworkError(13));
                                            return;
                                        }
                                    callback.success(operationsInfoResponse.getOperations());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }


    /**
     * Pages through operation history. count is always sent, bookmark only when non-zero, and the
     * codes only when the array has at least one entry.
     */
    @Override
    public void getOperationsHistory(DSSUser user, int count, int bookmark, int[] operationCodes, final DSSOperationsHistoryCallback callback) {
        // Values are stored as strings because the GET extras are string pairs here.
        Bundle bundle = new Bundle();
        bundle.putString("Count", Integer.toString(count));
        // A bookmark of 0 means the first page, so the key is omitted rather than sent as "0".
        if (bookmark != 0)
            bundle.putString("Bookmark", Integer.toString(bookmark));

        // A null or empty array adds no filter, so the server returns every operation code.
        if (operationCodes != null && operationCodes.length > 0) {
            StringBuilder filterBuilder = new StringBuilder();
            for (int i : operationCodes) {
                // Each code is followed by a comma. For {1, 5, 9} the builder holds "1,5,9,".
                filterBuilder.append(i).append(',');
            }
            // Dropping the last character removes the trailing comma, giving "1,5,9". The length
            // check above guarantees there is at least one comma to drop.
            bundle.putString("OperationCodes", filterBuilder.substring(0, filterBuilder.length() - 1));
        }

        // The operations-history GET carries count, bookmark and codes in extras.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_OPERATIONS_HISTORY))
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .withUser(user)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // A missing history in the reply is error 2.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.OperationsHistoryResponse operationsResponse = (NetworkResponse.OperationsHistoryResponse) response.getData();
                                if (operationsResponse == null || operationsResponse.getHistory() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(operationsResponse.getHistory());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                }
        );
    }

    /**
     * Confirms an operation without expecting sign results. The request is serialized with
     * json(true), while approveOperationWithResult uses json(false).
     */
    @Override
    public void approveOperation(DSSUser user, DSSOperationsManager.ApproveRequest request, final DSSNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.json(true));
        // Posted to the operations-confirm endpoint with the user attached.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_OPERATIONS_CONFIRM))
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withUser(user)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // Success needs no data: any non-failure item is reported as success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });

    }

    /**
     * Confirms an operation through the sign endpoint and returns the resulting signatures.
     */
    @Override
    public void approveOperationWithResult(DSSUser user, DSSOperationsManager.ApproveRequest request, final DSSSignResultNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.json(false));
        // Uses METHOD_OPERATIONS_SIGN, so the reply is parsed as SignResultsResponse.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_OPERATIONS_SIGN))
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withUser(user)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // A reply without sign results is error 2.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.SignResultsResponse resultsResponse = (NetworkResponse.SignResultsResponse) response.getData();
                                if (resultsResponse == null || resultsResponse.getSignResults() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(resultsResponse.getSignResults());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }


    /**
     * Upload document data to DSS server with its MDAG description
     * Gets document ID in case of positive server response
     *
     * @param user     user
     * @param data     array of bytes (document content)
     * @param payload  data upload request
     * @param callback document id callback
     */
    @Override
    public void getDocumentId(DSSUser user, byte[] data, final NetworkRequest.UploadDataRequest payload, final DSSDocumentIdNetworkCallback callback) {
        // The document description is encoded into "mdag" and the raw bytes go under "data". Both
        // are read by the POST body builder.
        Bundle bundle = new Bundle();
        bundle.putString("mdag", payload.toEncodedPayload());
        bundle.putByteArray("data", data);
        // A POST to the data-upload endpoint. The returned id is what getDocument, getPdfDocument
        // and getDocumentBinaryData take later.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DATA_UPLOAD))
                .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                .withUser(user)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // A missing id in the reply is error 2, otherwise the id string is passed on.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.DocumentIdResponse documentIdResponse = (NetworkResponse.DocumentIdResponse) response.getData();
                                if (documentIdResponse == null || documentIdResponse.getDocumentId() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(documentIdResponse.getDocumentId());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Get document from DSS server by document id
     * Execute GET request and pass extracted document to callback
     *
     * @param user       user
     * @param documentId document id
     * @param callback   document callback
     */
    @Override
    public void getDocument(DSSUser user, final String documentId, final DSSDocumentNetworkCallback callback) {
        // The document id is the url argument, so it ends up in the GET URL through
        // formatIfArgPresent.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DATA_DOC_ID))
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .withUser(user)
                .withUrl(documentId)
                .build(),
                new ResponseCallback() {
                    // Distinguishes three outcomes: no response is error 2, a response without a
                    // document is error 13, and a document that cannot be previewed is error 13.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.DocumentResponse documentResponse = (NetworkResponse.DocumentResponse) response.getData();
                                if (documentResponse == null || documentResponse.getDocument() == null) {
                                    // A parsed response that lacks the document is error 13. Only
                                    // a wholly missing response is error 2.
                                    if (documentResponse != null) {
                                        callback.error(new DSSNetworkError(13));
                                    } else {
                                        callback.error(new DSSNetworkError(2));
                                    }
                                } else {
                                    // Documents without a snippet view are rejected with error 13
                                    // even though they were received.
                                    if (!documentResponse.getDocument().isSnippetViewAvailable()) {
                                        callback.error(new DSSNetworkError(13));
                                    } else {
                                        // The requested id is written onto the document before it
                                        // is handed over, so callers get the id they asked for.
                                        documentResponse.getDocument().setId(documentId);
                                        callback.success(documentResponse.getDocument());
                                    }
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                }
        );
    }

    /**
     * Get pdf document (binary) by document id
     * Provide output format and optional page range in extras
     *
     * @param user       user
     * @param documentId document id
     * @param format     converting format
     * @param pageCount  page count, ignored when not positive
     * @param pageOffset page offset, ignored when not positive
     * @param callback   network callback
     */
    @Override
    public void getPdfDocument(DSSUser user, final String documentId, NetworkRequest.OutputFormat format, int pageCount, int pageOffset, final DSSPDFNetworkCallback callback) {
        // The format must be non-null: format.name() runs on the caller's thread, so a null throws
        // here instead of reaching the callback.
        Bundle bundle = new Bundle();
        bundle.putString("type", format.name());
        // Non-positive counts are left out, so 0 asks for the default range. A count of 5 is sent
        // as "5".
        if (pageCount > 0)
            bundle.putString("pageCount", "" + pageCount);
        // The offset follows the same rule: 0 or negative values are omitted.
        if (pageOffset > 0)
            bundle.putString("pageOffset", "" + pageOffset);
        // The preview GET carries the document id as the url argument and the format and range in
        // extras.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                .withRequest(new Request(Request.RequestEnum.METHOD_DATA_PREVIEW))
                .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                .withUser(user)
                .withUrl(documentId)
                .withExtras(bundle)
                .build(),
                new ResponseCallback() {
                    // Both the PDF and the page count from the reply are passed to success. Only a
                    // missing PDF is treated as error 2.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.PDFResponse pdfResponse = (NetworkResponse.PDFResponse) response.getData();
                                if (pdfResponse == null || pdfResponse.getPdf() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(pdfResponse.getPdf(), pdfResponse.getPageCount());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                }
        );
    }

    /**
     * Get document binary data from DSS server by document id
     * Execute GET request, reports download progress and passes the data to listener
     *
     * @param user       user
     * @param documentId document id
     * @param listener   document callback
     */
    @Override
    public void getDocumentBinaryData(DSSUser user, final String documentId, final DSSGetDocumentBinaryDataCallback listener) {
        // The user is dereferenced for logging, so it must be non-null before the request is
        // queued.
        Logger2.logInfo("Network", "downloading document binary data for DSSUser with kid = " + user.getMyDSSKeyID() + ", doc id = " + documentId);
        // Empty extras. The content endpoint needs only the document id from withUrl.
        Bundle bundle = new Bundle();

        // METHOD_DATA_CONTENT is the one request type for which performGet passes a file name. The
        // content is downloaded to that file with progress reported.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_DATA_CONTENT))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.GET)
                        .withUser(user)
                        .withUrl(documentId)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // The listener gets error 2 and a log line when the reply carries no data.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                listener.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.DocumentBinaryDataResponse ddbdResponse = (NetworkResponse.DocumentBinaryDataResponse) response.getData();
                                if (ddbdResponse == null || ddbdResponse.getData() == null) {
                                    Logger2.logError("Network", "File was not downloaded");
                                    listener.error(new DSSNetworkError(2));
                                } else {
                                    listener.success(ddbdResponse.getData());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            listener.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            listener.error(new DSSNetworkError(3));
                        }
                    }

                    // Only this callback overrides the progress hook. performRequest passes
                    // callback::onSomeBytesDownloaded into sendGetRequest on the background
                    // thread, so progress can arrive before onResponse.
                    @Override
                    public void onSomeBytesDownloaded(int downloadedIncrement, int total) {
                        // Forwards the increment and total unchanged. The listener sees whatever
                        // NetworkUtils reports.
                        listener.onSomeBytesDownloaded(downloadedIncrement, total);
                    }
                });
    }

    /**
     * Requests a new certificate. The body comes from request.json(), not toJson() as in the other
     * certificate calls.
     */
    @Override
    public void requestCertificate(DSSUser user, final NetworkRequest.CertRequest request, final DSSCertificateNetworkCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("json", request.json());
        // Posted to the certificate-create endpoint with the user attached.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_CREATE))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // A reply without a certificate is error 2.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.CertificateResponse certificateResponse = (NetworkResponse.CertificateResponse) response.getData();
                                if (certificateResponse == null || certificateResponse.getCertificate() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(certificateResponse.getCertificate());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Lists certificates with a POST and empty extras. The user alone selects whose certificates
     * are returned.
     */
    @Override
    public void getCertificates(DSSUser user, final DSSCertificatesNetworkCallback callback) {
        Bundle bundle = new Bundle();
        // The endpoint is POSTed even though it only reads data.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATES))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // A missing list is error 2, while an empty list is passed on as success.
                    @Override
                    public void onResponse(final ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                NetworkResponse.CertificateListResponse certificatesResponse = (NetworkResponse.CertificateListResponse) response.getData();
                                if (certificatesResponse == null || certificatesResponse.getCertificates() == null) {
                                    callback.error(new DSSNetworkError(2));
                                } else {
                                    callback.success(certificatesResponse.getCertificates());
                                }
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Deletes certificate of the user
     * <p>
     * Provide request json in extras
     *
     * @param user     user
     * @param request  certificate delete request
     * @param callback callback
     */
    @Override
    public void deleteCertificate(DSSUser user, NetworkRequest.DeleteCertRequest request, final DSSNetworkCallback callback) {
        // The delete request is serialized to JSON under "json".
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-delete endpoint.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_DELETE))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Any non-failure item is success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Send certificate installation request
     * <p>
     * Provide request json in extras
     *
     * @param user     user object
     * @param request  certificate installation request parameters
     * @param callback callback
     */
    @Override
    public void installCertificate(DSSUser user, final NetworkRequest.InstallCertRequest request, final DSSNetworkCallback callback) {
        // The install parameters go to the POST body as JSON.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-install endpoint with the user attached.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_INSTALL))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Acknowledgement only: no reply data is read.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Send friendly name of specific cert
     * <p>
     * Provide request json in extras
     *
     * @param user     user
     * @param request  friendly name request parameters
     * @param callback callback
     */
    @Override
    public void setCertificateName(DSSUser user, final NetworkRequest.SetCertFriendlyNameRequest request, final DSSNetworkCallback callback) {
        // The friendly-name request travels as JSON in extras.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-name endpoint.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_NAME))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Success carries no data.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Set default certificate of the user
     * <p>
     * Provide request json in extras
     *
     * @param user     user object
     * @param request  default cert change request params
     * @param callback callback
     */
    @Override
    public void setDefaultCertificate(DSSUser user, final NetworkRequest.SetCertDefaultRequest request, final DSSNetworkCallback callback) {
        // The default-certificate request is serialized to JSON.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-default endpoint with the user.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_DEFAULT))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Any non-failure item is success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Revokes certificate of the user
     * Provide request json in extras
     *
     * @param user     user
     * @param request  certificate revoke request
     * @param callback network callback
     */
    @Override
    public void revokeCertificate(DSSUser user, NetworkRequest.RevokeCertRequest request, final DSSNetworkCallback callback) {
        // The revoke request is serialized to JSON under "json".
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-revoke endpoint.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_REVOKE))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Acknowledgement only.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    @Override
    public void holdCertificate(DSSUser user, final NetworkRequest.HoldCertRequest request, final DSSNetworkCallback callback) {
        // Suspends a certificate. The hold request goes to the POST body as JSON.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-hold endpoint. unholdCertificate is its mirror.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_HOLD))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Any non-failure item is success.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    @Override
    public void unholdCertificate(DSSUser user, final NetworkRequest.UnholdCertRequest request, final DSSNetworkCallback callback) {
        // The unhold request is serialized to JSON.
        Bundle bundle = new Bundle();
        bundle.putString("json", request.toJson());
        // Posted to the certificate-unhold endpoint.
        sendRequest(NetworkRequest.NetworkRequestBuilder.create()
                        .withRequest(new Request(Request.RequestEnum.METHOD_CERTIFICATE_UNHOLD))
                        .withRequestType(NetworkUtils.TYPE_REQUEST.POST)
                        .withUser(user)
                        .withExtras(bundle)
                        .build(),
                new ResponseCallback() {
                    // Acknowledgement only, same mapping as holdCertificate.
                    @Override
                    public void onResponse(ResponseItem response) {
                        try {
                            if (response.getResponseType() == ResponseItem.ResponseEnum.RequestFail) {
                                callback.error(response.getCode() == 504 ? new DSSNetworkError(1) : (DSSNetworkError) response.getData());
                            } else {
                                callback.success();
                            }
                        } catch (ClassCastException e) {
                            Logger2.logErrorWithThrowable("Network", "Cannot parse response as expected", e);
                            callback.error(new DSSNetworkError(12));
                        } catch (Exception e) {
                            Logger2.logErrorWithThrowable("Network", "Got unexpected exception", e);
                            callback.error(new DSSNetworkError(3));
                        }
                    }
                });
    }

    /**
     * Run request in background and pass response to callback
     *
     * @param request  request to network
     * @param callback response callback
     */
    protected void sendRequest(NetworkRequest request, final ResponseCallback callback) {
        // The task stores its result with setResponse, and RequestTask.doInBackground reads it
        // back with getResponse right after run, so the two always happen in that order on one
        // thread.
        runTask(new ResponseTask() {
            @Override
            public void run() {
                // The callback's progress method is passed as the listener. Callbacks that keep
                // the default no-op simply ignore progress.
                ResponseItem response = performRequest(request, callback::onSomeBytesDownloaded);
                Logger2.logInfo("Network", "response type = " + ((response != null) ? response.getResponseType() : null));
                // The item may be null when performRequest hits its default branch. It is stored
                // and delivered as is.
                setResponse(response);
            }
        }, callback);
    }

    /**
     * Perform GET or POST request
     *
     * @param request  request
     * @param listener download listener
     * @return response
     */
    private ResponseItem performRequest(NetworkRequest request, ProgressListener listener) {
        // Dispatches on the builder's request type.
        switch (request.getRequestType()) {
            case GET:
                // Only GET gets the progress listener.
                return performGet(request, listener);

            case POST:
                // POST never reports progress, so the listener is dropped here.
                return performPost(request);
            default:
                // Any other type returns null. The callback then fails on the null item and
                // reports error 3 through its generic handler.
                return null;
        }
    }

    /**
     * Perform POST request
     * Build address, payload and performs REST
     *
     * @param request  request
     * @return response
     */
    protected ResponseItem performPost(NetworkRequest request){
        // Extras are logged before the request is sent.
        Utilities.logBundleParams(request.getExtras());
        Logger2.logInfo("Network", "request = " + request);
        Payload payload = null;
        try {
            // Unlike performGet, the path goes straight to buildVersionedUrl without
            // formatIfArgPresent, so a url argument set with withUrl does not reach the POST
            // address.
            String serverUrlWithVersion = NetworkUtils.buildVersionedUrl(request.getRequest().getPath(), serverUrl, getApiVersion());
            // The body is built from the endpoint, the extras and the shared DeviceInfo instance,
            // so every POST carries device details alongside the caller's JSON.
            String wrappedPayload = NetworkUtils.buildRequestBody(request.getRequest(), request.getExtras(), DeviceInfo.getInstance());
            // Sends the body with the configured root certificate and the request itself, which
            // postJson can use for headers such as user auth.
            payload = NetworkUtils.postJson(serverUrlWithVersion, rootCert, request, wrappedPayload);
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("Network", "Caught exception while performing POST request", e);
            // Resetting to null makes a partial failure look the same as no reply, which
            // toResponseItem then turns into a failure item.
            payload = null;
        }
        // Status mapping for POST lives in NetworkUtils.toResponseItem. Any non-success item goes
        // back to the caller as is.
        ResponseItem responseItem = NetworkUtils.toResponseItem(request, payload);
        if (responseItem.getResponseType() != ResponseItem.ResponseEnum.RequestSuccess)
            return responseItem;

        // Reached only on success, where toResponseItem has accepted the payload. The body is
        // logged before parsing.
        Logger2.logInfo("Network", "response json result = " + payload.getText());
        // Parses the body into the endpoint's response type, the same way a 200 GET is parsed.
        return NetworkResponse.parse(payload, request.getRequest().getRequestType());
    }

    /**
     * Run task in AsyncTask
     *
     * @param task     method which can be run in background thread
     * @param callback methods which can be run after AsyncTask execution
     */
    private void runTask(ResponseTask task, ResponseCallback callback) {

        // With no context nothing is sent and the callback never fires, so the caller waits
        // forever.
        if (context == null)
            return;
        // Connectivity is checked before queuing. When offline the network is never touched.
        if (!Utilities.isNetworkAvailable(context)) {
            // The offline failure is built here and delivered synchronously on the caller's
            // thread. Its code is left unset, so the callback skips the 504 branch, casts the data
            // and reports the same error 1 that a timeout gets.
            ResponseItem responseItem = new ResponseItem();
            if (callback != null) {
                responseItem.setResponseType(ResponseItem.ResponseEnum.RequestFail);
                DSSNetworkError error = new DSSNetworkError(1);
                responseItem.setData(error);
                callback.onResponse(responseItem);
            }
        } else {
            // AsyncTask.execute runs tasks one after another on a single background thread by
            // default, so requests from this client are processed in submission order.
            new RequestTask(task, callback).execute();
        }
    }

    /**
     * Wraps one ResponseTask and its callback. The work runs in the background and the result is
     * delivered on the main thread.
     */
    private class RequestTask extends AsyncTask<Void, Void, ResponseItem> {
        private ResponseTask task;
        private ResponseCallback callback;

        /**
         * Holds the task and callback until execution. Each instance is executed once.
         */
        public RequestTask(ResponseTask task, ResponseCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        /**
         * Runs the request synchronously on the background thread and returns whatever the task
         * stored, including null.
         */
        @Override
        protected ResponseItem doInBackground(Void... voids) {
            task.run();
            return task.getResponse();
        }

        /**
         * Runs on the main thread. A null callback means the result is dropped.
         */
        @Override
        protected void onPostExecute(ResponseItem responseItem) {
            if (callback != null) {
                callback.onResponse(responseItem);
            }
        }
    }

    /**
     * Receives the final item. Progress is optional through the default method, which only the
     * binary-data download overrides.
     */
    interface ResponseCallback {
        void onResponse(ResponseItem response);

        /**
         * Does nothing by default, so progress from non-download requests is ignored.
         */
        default void onSomeBytesDownloaded(int downloadedIncrement, int total) {

        }
    }

    /**
     * The functional shape that performGet passes to sendGetRequest. Satisfied by the callback's
     * onSomeBytesDownloaded method reference.
     */
    interface ProgressListener {
        void onSomeBytesDownloaded(int downloadedIncrement, int total);
    }
    //endregion
}
