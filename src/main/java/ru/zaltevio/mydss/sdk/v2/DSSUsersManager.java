/*
 * Runs the user lifecycle flows: creating and activating a user (plain, with approval, or from an
 * init QR code), setting or changing a password, checking approval, revoking and accepting account
 * changes. It also builds request authorization strings and handles stored-user operations. Each
 * flow method switches on the stage kept in one static Options record. At INIT it saves its
 * arguments there and opens a UIManager screen; step later sets the next Flow and re-enters the
 * same method through the Method switch. Ending paths clear the record before calling the caller's
 * callback. Because the record is static, one flow is in progress at a time, and any call while it
 * exists resumes its stored stage.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsHistoryCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSDKCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

public class DSSUsersManager {
    /**
     * Log tag passed to Logger2 by rename, update and step.
     */
    static final String TAG = "DSSUsersManager";

    /**
     * Mutable record of the single flow in progress. Each flow's INIT branch fills it through one
     * of the helper methods below. Later stages read the saved arguments back, and the UI screens
     * are handed the record along with the Method.
     */
    protected static class Options {

        String externalId;
        String alias;
        String serviceUrl;
        String deviceName;
        PushNotificationData pushData;
        String rootCert;
        String name;
        String activatingCode;
        /**
         * Shared slot whose meaning depends on the flow. It holds the approving code from
         * createUserWithApproval and the QR text from importQR. It also holds the password from
         * setPassword or setValues, which overwrites any earlier content; the CREATE_PASSWORD
         * stages read it as the password.
         */
        String value;
        DSSUserCallback callback;
        ArrayList<DSSOperation.DSSDocument> confirmedDocuments;
        ArrayList<DSSOperation.DSSDocument> declinedDocuments;
        boolean isSelectionEnabled;
        DSSUser user;
        DSSOperation operation;
        DSSOperationsManager.SignMode signMode;
        boolean skipSnippet;
        DSSApproveRequestNetworkCallback approveRequestNetworkCallback;
        DSSSignResultNetworkCallback signResultNetworkCallback;
        DSSSDKCallback uiCallback;
        ArrayList<String> documentIds;
        DSSOperationsManager.SignParams params;
        List<DSSOperation.DSSDocument> selectedDocuments;
        /**
         * Read by acceptAccountChanges at SHOW_PROFILE: Confirm continues the flow, Decline ends
         * it with code 32, and any other value ends it with code 21.
         */
        DSSOperationsManager.OperationResult operationResult;
        ProtectionItem protectionItem;
        /**
         * Set only when a flow had to open the password prompt. Ending paths then call
         * user.reset(), so an unlock made just for this flow is not left in place.
         */
        boolean passwordRequested;
        /**
         * Chooses what happens on a password-store failure: true keeps the screen open and shows
         * the error; false clears the record and reports the error to the caller. It is also one
         * of the two conditions checkSettings tests.
         */
        boolean requirePassword;
        /**
         * A new record starts at INIT, so any flow method called after clearOptions runs from its
         * first branch.
         */
        Flow flow = Flow.INIT;
        /**
         * Raw scanned text; MyDss.analyzeQR parses it into qrCode during the SCANNER stage.
         */
        String qr;
        DSSQRCode qrCode;
        /**
         * Filled from the fetched policy just before the activation screen opens.
         */
        int activationCodeLength;

        public Options() {}

        /**
         * Merges another record into this one. Only the fields assigned here are copied; alias,
         * name, flow, operation, the document lists and the signing fields keep the receiver's
         * current values.
         */
        protected void update (Options o) {
            user = o.user;
            externalId = o.externalId;
            serviceUrl = o.serviceUrl;
            deviceName = o.deviceName;
            pushData = o.pushData;
            rootCert = o.rootCert;
            callback = o.callback;
            activatingCode = o.activatingCode;
            uiCallback = o.uiCallback;
            value = o.value;
            protectionItem = o.protectionItem;
            passwordRequested = o.passwordRequested;
            requirePassword = o.requirePassword;
            qr = o.qr;
            qrCode = o.qrCode;
            activationCodeLength = o.activationCodeLength;
        }

        protected void checkApprovalStatus(DSSUser user, DSSUserCallback callback) {
            this.user = user;
            this.callback = callback;
        }

        protected void userWithPassword(DSSUser user, boolean requirePassword, DSSUserCallback callback) {
            this.user = user;
            this.requirePassword = requirePassword;
            this.callback = callback;
        }

        /**
         * Positional copy for the create flows. createDSSUser and createDSSUserWithInitQR pass
         * their name, displayName and email as externalId, alias and name. step later passes them
         * back in that same order.
         */
        protected void createUser(String externalId, String alias, String name, String serviceUrl, String deviceName,
                                  PushNotificationData pushData, String rootCert, boolean requirePassword,
                                  DSSUserCallback callback) {
            this.externalId = externalId;
            this.alias = alias;
            this.serviceUrl = serviceUrl;
            this.deviceName = deviceName;
            this.pushData = pushData;
            this.rootCert = rootCert;
            this.name = name;
            this.requirePassword = requirePassword;
            this.callback = callback;
        }

        /**
         * The approving code is stored in value. The name slot receives
         * createDSSUserWithApproval's email argument, which step passes back in the same position.
         */
        protected void createUserWithApproval(String externalId, String alias, String serviceUrl, String deviceName,
                                              PushNotificationData pushData, String rootCert, String approvingCode,
                                              String name, boolean requirePassword, DSSUserCallback callback) {
            this.externalId = externalId;
            this.alias = alias;
            this.serviceUrl = serviceUrl;
            this.deviceName = deviceName;
            this.pushData = pushData;
            this.rootCert = rootCert;
            this.value = approvingCode;
            this.name = name;
            this.requirePassword = requirePassword;
            this.callback = callback;
        }

        /**
         * Stores the QR text in value, the same slot later used for the password.
         */
        protected void importQR(String externalId, String alias,
                                String rootCert, String qr, String name,
                                boolean requirePassword, DSSUserCallback callback) {
            this.externalId = externalId;
            this.alias = alias;
            this.value = qr;
            this.rootCert = rootCert;
            this.name = name;
            this.requirePassword = requirePassword;
            this.callback = callback;
        }

        protected void setPassword(String password) {
            this.value = password;
        }

        /**
         * The protection item stored here is added to storage only after a password is
         * successfully created or changed. checkSettings passes null when no password screen is
         * shown.
         */
        protected void setValues(String value, ProtectionItem item) {
            this.value = value;
            this.protectionItem = item;
        }

        protected void user(DSSUser user, DSSUserCallback callback) {
            this.user = user;
            this.callback = callback;
        }

        protected void acceptAccountChanges(DSSUser user, DSSUserCallback callback) {
            this.user = user;
            this.callback = callback;
        }

        /**
         * The offline variant keeps an approve-request callback, while signOperation keeps a
         * sign-result callback; each fills only its own callback field.
         */
        protected void signOperationOffline(DSSUser user,
                                            ArrayList<String> documentIds,
                                            DSSOperationsManager.SignParams params,
                                            DSSApproveRequestNetworkCallback callback) {
            this.user = user;
            this.documentIds = documentIds;
            this.params = params;
            approveRequestNetworkCallback = callback;
        }

        protected void signOperation(DSSUser user, ArrayList<String> documentIds,
                                     DSSOperationsManager.SignParams params,
                                     DSSSignResultNetworkCallback callback) {
            this.user = user;
            this.documentIds = documentIds;
            this.params = params;
            signResultNetworkCallback = callback;
        }

        protected void confirmOperation(DSSUser user,
                                        DSSOperation operation,
                                        DSSOperationsManager.SignMode signMode,
                                        boolean isSelectionEnabled,
                                        boolean skipSnippet,
                                        DSSApproveRequestNetworkCallback callback) {
            this.user = user;
            this.operation = operation;
            this.signMode = signMode;
            this.skipSnippet = skipSnippet;
            this.isSelectionEnabled = isSelectionEnabled;
            this.approveRequestNetworkCallback = callback;
        }

        /**
         * Creates the list on first use. Documents are appended in call order and duplicates are
         * kept.
         */
        protected void addConfirmOperation(DSSOperation.DSSDocument doc) {
            if (confirmedDocuments == null) {
                confirmedDocuments = new ArrayList<>();
            }

            confirmedDocuments.add(doc);
        }

        /**
         * Same lazy creation as the confirmed list, kept separately so one document can be
         * recorded in either list.
         */
        protected void addDeclineOperation(DSSOperation.DSSDocument doc) {
            if (declinedDocuments == null) {
                declinedDocuments = new ArrayList<>();
            }

            declinedDocuments.add(doc);
        }
    }

    /**
     * Tells step which public method to re-enter. ConfirmOperation, SignDocuments and
     * SignOfflineDocuments have no case in step's switch, so stepping with them only updates the
     * record.
     */
    protected enum Method {
        CreateUser,
        CreateUserWithInitQR,
        CreateUserWithApproval,
        AcceptAccountChanges,
        SubmitPassword,
        ChangePassword,
        CheckApprovalStatus,
        RevokeUser,
        ConfirmOperation,
        SignDocuments,
        SignOfflineDocuments
    }

    /**
     * Stage of the current flow. Each public method handles only some of these values; for any
     * other value its switch matches nothing and the call does nothing.
     */
    protected enum Flow {
        INIT,
        LOADER,
        ACTIVATE,
        CREATE_PASSWORD,
        REQUEST_SUCCESS,
        PASSWORD,
        SHOW_OPERATION,
        SHOW_PROFILE,
        SCANNER,
        ACCEPT_ACCOUNT_CHANGES,
        CREATE_USER,
        FINISH
    }

    /**
     * Null when no flow is active. checkOptions creates it and clearOptions drops it.
     */
    private static Options options;

    /**
     * Flow: INIT opens the profile screen when verification is needed; otherwise it fails with
     * code 19. SHOW_PROFILE acts on the user's choice and sends a confirm to the scanner when QR
     * verification is required. SCANNER accepts only a verification QR. ACCEPT_ACCOUNT_CHANGES
     * sends the change through DSSUsersManagerNonQual behind a loader.
     */
    public static void acceptAccountChanges(final DSSUser user,
                                            final DSSUserCallback callback) {
        Method method = Method.AcceptAccountChanges;

        // Creates a fresh record at INIT if none exists; an existing record resumes at its stored
        // stage.
        checkOptions();

        switch (options.flow) {
            case SHOW_PROFILE:
                // Closes the profile screen before deciding the next screen or error.
                UIManager.notifyClose(false);

                // getOptions() returns the same static record that checkOptions just ensured
                // exists, so it is non-null here.
                if (getOptions().operationResult == DSSOperationsManager.OperationResult.Confirm) {
                    if (user.qRVerificationRequired()) {
                        // Returns without stepping: the scanner screen now holds the flow, and
                        // qrCode is filled at the SCANNER stage.
                        UIManager.showScanner(MyDss.getInstance().getContext(), method, options);

                        return;
                    }

                    step(method, Flow.ACCEPT_ACCOUNT_CHANGES, options);
                } else if (getOptions().operationResult == DSSOperationsManager.OperationResult.Decline) {
                    clearOptions();

                    Utilities.reportError(callback, 32);
                } else {
                    clearOptions();

                    Utilities.reportError(callback, 21);
                }
                break;
            case INIT:
                // Arguments are saved before the screen opens so later stages, re-entered through
                // step, receive the same user and callback.
                options.acceptAccountChanges(user, callback);

                if (user.verificationRequired() || user.qRVerificationRequired()) {
                    UIManager.showProfile(MyDss.getInstance().getContext(), method, options);
                } else {
                    // With neither kind of verification required, there is nothing to accept; the
                    // record is dropped and code 19 is reported.
                    clearOptions();

                    Utilities.dispatchError(callback, new DSSError(19));
                }
                break;
            case SCANNER:
                DSSQRCode qrCode = MyDss.analyzeQR(options.qr);

                // Only a verification QR is accepted. Any other result, null included, shows an
                // error on the scanner screen and keeps the record, so a new scan can re-enter
                // this stage.
                if (qrCode instanceof DSSQRCodeVerification) {
                    options.qrCode = qrCode;

                    UIManager.notifyClose(false);

                    step(method, Flow.ACCEPT_ACCOUNT_CHANGES, options);
                } else {
                    UIManager.notifyError(new DSSError());
                }
                break;
            case ACCEPT_ACCOUNT_CHANGES:
                UIManager.startDevicesLoader(false, MyDss.getInstance().getContext(), method, options);

                // When the profile path skipped the scanner, qrCode is still null; a cast of null
                // succeeds in Java, so null is passed on.
                DSSUsersManagerNonQual.acceptAccountChanges(user, (DSSQRCodeVerification)options.qrCode, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        // Every outcome closes the loader and clears the record before notifying
                        // the caller, so a callback that starts a new flow begins at INIT.
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.dispatchError(callback, error);
                    }

                    @Override
                    public void success(DSSUser user) {
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.notifyUserSuccess(callback, user);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.reportNetworkError(callback, error);
                    }
                });
                break;
        }
    }

    /**
     * Calculate authorization header.
     * @param user - User.
     * @param method - Method
     * @param data - Message body.
     * @return - Authorization header value.
     */
    protected static String calculateAuthorization(DSSUser user,
                                                   Request.RequestEnum method,
                                                   byte[] data) {
        // Selects the HMAC handle or the auth handle from the request method, then signs the body
        // with that handle's value.
        long handle = getHandle(user, method);

        return DSSUser.generateHMAC(HandleHelper.getHandleValue(handle),
                data, 0);
    }

    /**
     * Calculate header for message authorization.
     * @param user DSSUser.
     * @param method - Request method.
     * @param snippet JSON snippet.
     * @param data Message body.
     * @return Authorization header value.
     */
    protected static String calculateAuthorizationValue(DSSUser user,
                                                        Request.RequestEnum method,
                                                        String snippet,
                                                        byte[] data) {
        // Concatenates hex-encoded parts in a fixed order: key ID, fingerprint, snippet, body,
        // time-step counter. The fingerprint is added only when the user signs with a fingerprint
        // and the method is not METHOD_DEVICE_OFFLINE. The snippet is skipped when it is null,
        // "{}" (any case) or the method is METHOD_DEVICE_CHECK.
        StringBuilder builder = new StringBuilder();

        builder.append(BinaryCodec.toHex(user.
                getMyDSSKeyID().
                getBytes(Charset.forName("UTF-8"))));

        if (user.isWithFingerPrint(User.CodeType.CODE_TYPE_SIGN) &&
                method != Request.RequestEnum.METHOD_DEVICE_OFFLINE) {
            builder.append(BinaryCodec.toHex(MyDss.getFingerPrint().
                    getBytes(Charset.forName("UTF-8"))));
        }

        if (snippet != null &&
                !snippet.equalsIgnoreCase("{}") &&
                method != Request.RequestEnum.METHOD_DEVICE_CHECK) {
            builder.append(BinaryCodec.toHex(snippet.getBytes(Charset.forName("UTF-8"))));
        }

        builder.append(BinaryCodec.toHex(data));

        // Divides the synced time in seconds by the user's code expiration interval. The quotient
        // stays the same throughout one interval, so a value built on one side still matches on
        // the other within that window; its decimal text is then hex-encoded.
        builder.append(BinaryCodec.toHex(("" + (TimeSyncHelper.timeInfo.getSeconds() / user.getCodeExpirationInterval())).
                getBytes(Charset.forName("UTF-8"))));

        return builder.toString();
    }

    /**
     * Calculate operation identifier.
     * @param user DSSUser.
     * @param snippet JSON snippet.
     * @return Operation identifier.
     */
    protected static String calculateOperation(DSSUser user, String snippet) {
        // Uses the same key ID, fingerprint and snippet rules as the authorization value, but with
        // no method exceptions, body or time counter. The parts are concatenated as plain text and
        // hex-encoded once at the end.
        StringBuilder builder = new StringBuilder();

        builder.append(user.getMyDSSKeyID());

        if (user.isWithFingerPrint(User.CodeType.CODE_TYPE_SIGN)) {
            builder.append(MyDss.getFingerPrint());
        }

        if (snippet != null && !snippet.equalsIgnoreCase("{}")) {
            builder.append(snippet);
        }

        return BinaryCodec.toHex(builder.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Flow: INIT asks for the current password if the user is not ready to sign; otherwise it goes
     * to checkSettings. PASSWORD unlocks the user, and CREATE_PASSWORD applies the new password
     * held in options.value.
     */
    public static void changePassword(final DSSUser user,
                                      final boolean requirePassword,
                                      final DSSUserCallback callback) {
        Method method = Method.ChangePassword;

        checkOptions();

        switch (options.flow) {
            case INIT:
                options.userWithPassword(user, requirePassword, callback);

                if (!user.isReadyToSign()) {
                    options.passwordRequested = true;
                    UIManager.showPasswordPrompt(MyDss.getInstance().getContext(), method, options);
                } else {
                    checkSettings(user, Flow.CREATE_PASSWORD, method);
                }
                break;
            case PASSWORD:
                // A non-zero code leaves the prompt open with the error so the user can retry;
                // only code 0 advances.
                int code = DSSUsersManagerNonQual.submitPassword(user, options.value);

                if (code == 0) {
                    UIManager.notifyClose(false);

                    checkSettings(user, Flow.CREATE_PASSWORD, method);
                } else {
                    UIManager.notifyError(new DSSError(code));
                }
                break;
            case CREATE_PASSWORD:
                // The new password was placed in options.value either by the create-password
                // screen or by checkSettings.
                DSSError error = DSSUsersManagerNonQual.changePassword(user, options.value);

                if (error.getType() == 0) {
                    // The protection item is stored only after the change succeeded; on the
                    // no-screen path it is null.
                    StorageSchema.getInstance().addProtectionItem(options.protectionItem);

                    UIManager.notifyClose(false);

                    if (options.passwordRequested) {
                        // Reset only when this flow opened the password prompt; a user that was
                        // already unlocked stays as it was.
                        user.reset();
                    }

                    clearOptions();

                    Utilities.notifyUserSuccess(callback, user);
                } else {
                    // With requirePassword the create-password screen stays open with the error
                    // for another try; otherwise the flow ends and the error goes to the caller.
                    if (requirePassword) {
                        UIManager.notifyError(error);
                    } else {
                        clearOptions();

                        Utilities.dispatchError(callback, error);
                    }
                }
                break;
        }
    }

    /**
     * Check approval status of the user.
     * @param user DSSUser that need to be checked for approval status.
     * @param direct Check directly, without the UI flow.
     * @param callback Results callback.
     */
    public static void checkApprovalStatus(final DSSUser user,
                                           final boolean direct,
                                           final DSSUserCallback callback) {
        // The direct path uses no Options record or UI at all, so it does not conflict with a flow
        // in progress.
        if (direct) {
            DSSUsersManagerNonQual.checkApprovalStatus(user, callback);
        } else {
            Method method = Method.CheckApprovalStatus;

            checkOptions();

            switch (options.flow) {
                case INIT:
                    options.checkApprovalStatus(user, callback);

                    // A password is requested only when the user is not ready to sign and its
                    // status is Created; any other case goes straight to the request.
                    if (!user.isReadyToSign()) {
                        if (user.getStatus() == DSSDevice.DSSDeviceStatus.Created) {
                            options.passwordRequested = true;
                            UIManager.showPasswordPrompt(MyDss.getInstance().getContext(), method, options);

                            // This break leaves the switch, so step is skipped while the password
                            // prompt is open.
                            break;
                        }
                    }

                    step(method, Flow.REQUEST_SUCCESS, options);
                    break;
                case PASSWORD:
                    int code = DSSUsersManagerNonQual.submitPassword(user, options.value);

                    if (code == 0) {
                        UIManager.notifyClose(false);

                        step(method, Flow.REQUEST_SUCCESS, options);
                    } else {
                        UIManager.notifyError(new DSSError(code));
                    }
                    break;
                case REQUEST_SUCCESS:
                    // Error paths close the UI, reset a user unlocked for this flow, clear the
                    // record and report to the caller. Network error type 8 is the exception: it
                    // opens the new-device screen and keeps the record.
                    DSSUsersManagerNonQual.checkApprovalStatus(user, new DSSUserCallback() {
                        @Override
                        public void error(DSSError error) {
                            UIManager.notifyClose(false);

                            if (options.passwordRequested) {
                                user.reset();
                            }

                            clearOptions();

                            Utilities.dispatchError(callback, error);
                        }

                        @Override
                        public void success(DSSUser user) {
                            UIManager.notifyClose(false);

                            // Unlike the error paths, success always resets the user, whether or
                            // not this flow prompted for the password.
                            user.reset();

                            clearOptions();

                            // A success that still reports ApproveRequired is turned into a
                            // network error of type 8, sent straight to callback.error.
                            if (user.getStatus() == DSSDevice.DSSDeviceStatus.ApproveRequired) {
                                callback.error(new DSSNetworkError(8));
                            } else {
                                Utilities.notifyUserSuccess(callback, user);
                            }
                        }

                        @Override
                        public void error(DSSNetworkError error) {
                            if (error.getType() == 8) {
                                UIManager.showNewDevice(MyDss.getInstance().getContext(), method, options);
                            } else {
                                UIManager.notifyClose(false);

                                if (options.passwordRequested) {
                                    user.reset();
                                }

                                clearOptions();

                                Utilities.reportNetworkError(callback, error);
                            }
                        }
                    });
                    break;
                case FINISH:
                    // The user is read from the record before clearOptions drops it.
                    DSSUser u = options.user;

                    u.reset();

                    clearOptions();

                    UIManager.notifyClose(false);

                    Utilities.notifyUserSuccess(callback, u);
                    break;
            }
        }
    }

    /**
     * Lazily creates the record. An existing record is left untouched, so its stored flow is what
     * the caller's switch acts on.
     */
    protected static void checkOptions() {
        if (options == null) {
            initOptions(null);
        }
    }

    private static void checkSettings(DSSUser u, Flow flow, Method method) {
        // Skips the create-password screen only when the caller does not require a password and
        // the user's signing password policy is 0. In that case a fixed built-in value and no
        // protection item are stored, and the flow steps straight to the given stage.
        if (!options.requirePassword && (u.getPasswordPolicy(User.CodeType.CODE_TYPE_SIGN) == 0)) {
            options.setValues("KrB+DDJh,.),7R5V", null);

            step(method, flow, options);
        } else {
            UIManager.showCreatePassword(MyDss.getInstance().getContext(), method, options);
        }
    }

    /**
     * Ends the current flow; the next flow method call starts again at INIT.
     */
    protected static void clearOptions() {
        options = null;
    }

    /**
     *
     * @param name DSSUser's identifier.
     * @param displayName DSSUser's display name.
     * @param serviceUrl Service URL.
     * @param deviceName Device name.
     * @param pushNotificationData Push notification data.
     * @param requirePassword Should password be required or not.
     * @param callback Results callback.
     */
    public static void createDSSUser(String name,
                                     String displayName,
                                     String email,
                                     String serviceUrl,
                                     String deviceName,
                                     PushNotificationData pushNotificationData,
                                     final boolean requirePassword,
                                     final DSSUserCallback callback) {
        // Flow: INIT opens a loader. LOADER creates the user on the service; an activated user
        // goes to checkSettings, otherwise the policy is fetched and the activation screen opens.
        // ACTIVATE checks the entered code. CREATE_PASSWORD stores the user under options.name
        // with the password.
        final Method method = Method.CreateUser;

        checkOptions();

        // The root certificate check runs after checkOptions, so on failure with code 22 the newly
        // created record stays in place.
        final String rootCertificate = MyDss.getInstance().getRootCertificate();

        if (rootCertificate == null) {
            Utilities.dispatchError(callback, new DSSError(22));

            return;
        }

        switch (options.flow) {
            case INIT:
                options.createUser(name, displayName, email, serviceUrl, deviceName,
                        pushNotificationData, rootCertificate, requirePassword, callback);

                UIManager.startDevicesLoader(true, MyDss.getInstance().getContext(), method, options);
                break;
            case LOADER:
                // On re-entry through step, these parameters are the INIT values read back from
                // the record (externalId, alias, name and so on), not new caller input.
                DSSUsersManagerNonQual.createDSSUser(name, displayName, serviceUrl, deviceName,
                        pushNotificationData, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.dispatchError(callback, error);
                    }

                    @Override
                    public void success(DSSUser user) {
                        UIManager.notifyClose(false);

                        // The created user is kept in the record because the ACTIVATE and
                        // CREATE_PASSWORD stages read options.user rather than a parameter.
                        options.user = user;

                        if (user.isActivated()) {
                            checkSettings(user, Flow.CREATE_PASSWORD, method);
                        } else {
                            NetworkService.getInstance().fetchPolicy(options.serviceUrl, rootCertificate,
                                    new DSSPolicyNetworkCallback() {
                                // A policy fetch error clears the options and is reported.
                                @Override
                                public void error(DSSNetworkError error) {
                                    clearOptions();

                                    Utilities.reportNetworkError(callback, error);
                                }

                                @Override
                                public void success(DSSParams params) {
                                    // The policy supplies the activation code length, which the
                                    // activation screen receives through the record.
                                    options.activationCodeLength = params.getActivationCodeLength();

                                    UIManager.showActivation(MyDss.getInstance().getContext(), method, options);
                                }
                            });
                        }
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.reportNetworkError(callback, error);
                    }
                });
                break;
            case ACTIVATE:
                // Code 0 closes the activation screen and moves on to password setup; any other
                // code keeps the screen open with the error.
                int code = DSSUsersManagerNonQual.activate(options.user, options.activatingCode);

                if (code == 0) {
                    UIManager.notifyClose(false);

                    checkSettings(options.user, Flow.CREATE_PASSWORD, method);
                } else {
                    UIManager.notifyError(new DSSError(code));
                }
                break;
            case CREATE_PASSWORD:
                // options.name holds the email argument given at INIT.
                DSSUsersManagerNonQual.store(options.user, options.name,
                        options.value, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        if (requirePassword) {
                            UIManager.notifyError(error);
                        } else {
                            clearOptions();

                            Utilities.dispatchError(callback, error);
                        }
                    }

                    @Override
                    public void success(DSSUser user) {
                        // Records the protection item chosen on the create-password screen only
                        // after the store succeeded.
                        StorageSchema.getInstance().addProtectionItem(options.protectionItem);

                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.notifyUserSuccess(callback, user);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        if (requirePassword) {
                            UIManager.notifyError(error);
                        } else {
                            clearOptions();

                            Utilities.reportNetworkError(callback, error);
                        }
                    }
                });
                break;
        }
    }

    /**
     *
     * @param name DSSUser's identifier.
     * @param displayName DSSUser's display name.
     * @param serviceUrl Service URL.
     * @param deviceName Device name.
     * @param pushNotificationData Push notification data.
     * @param approvingCode Approving code to approve the new DSSUser.
     * @param requirePassword Should password be required or not.
     * @param callback Results callback.
     */
    public static void createDSSUserWithApproval(String name,
                                                 String displayName,
                                                 String email,
                                                 String serviceUrl,
                                                 String deviceName,
                                                 PushNotificationData pushNotificationData,
                                                 String approvingCode,
                                                 final boolean requirePassword,
                                                 final DSSUserCallback callback) {
        // Same stages as createDSSUser, plus FINISH. Here a successful store does not end the
        // flow: it opens the new-device screen, and FINISH reports the user.
        final Method method = Method.CreateUserWithApproval;

        checkOptions();

        final String rootCertificate = MyDss.getInstance().getRootCertificate();

        if (rootCertificate == null) {
            Utilities.dispatchError(callback, new DSSError(22));

            return;
        }

        switch (options.flow) {
            case INIT:
                // The approving code lands in options.value, and the email argument goes into the
                // name slot.
                options.createUserWithApproval(name, displayName, serviceUrl, deviceName,
                        pushNotificationData, rootCertificate, approvingCode, email, requirePassword, callback);

                UIManager.startDevicesLoader(true, MyDss.getInstance().getContext(), method, options);
                break;
            case LOADER:
                // As in createDSSUser, on re-entry these parameters come from the record. The
                // approving code is read back from options.value, which checkSettings or the
                // password screen overwrite only later.
                DSSUsersManagerNonQual.createDSSUserWithApproval(name, displayName, serviceUrl, deviceName,
                        pushNotificationData, approvingCode, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.dispatchError(callback, error);
                    }

                    @Override
                    public void success(DSSUser user) {
                        UIManager.notifyClose(false);

                        options.user = user;

                        if (user.isActivated()) {
                            checkSettings(user, Flow.CREATE_PASSWORD, method);
                        } else {
                            NetworkService.getInstance().fetchPolicy(options.serviceUrl, rootCertificate,
                                    new DSSPolicyNetworkCallback() {
                                @Override
                                public void error(DSSNetworkError error) {
                                    clearOptions();

                                    Utilities.reportNetworkError(callback, error);
                                }

                                @Override
                                public void success(DSSParams params) {
                                    options.activationCodeLength = params.getActivationCodeLength();

                                    UIManager.showActivation(MyDss.getInstance().getContext(), method, options);
                                }
                            });
                        }
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.reportNetworkError(callback, error);
                    }
                });
                break;
            case ACTIVATE:
                int code = DSSUsersManagerNonQual.activate(options.user, options.activatingCode);

                if (code == 0) {
                    UIManager.notifyClose(false);

                    checkSettings(options.user, Flow.CREATE_PASSWORD, method);
                } else {
                    UIManager.notifyError(new DSSError(code));
                }
                break;
            case CREATE_PASSWORD:
                DSSUsersManagerNonQual.store(options.user, options.name,
                        options.value, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        if (requirePassword) {
                            UIManager.notifyError(error);
                        } else {
                            clearOptions();

                            Utilities.dispatchError(callback, error);
                        }
                    }

                    @Override
                    public void success(DSSUser user) {
                        StorageSchema.getInstance().addProtectionItem(options.protectionItem);

                        // Keeps the stored user in the record for the new-device screen and for
                        // FINISH, which reports it to the caller.
                        options.user = user;

                        UIManager.showNewDevice(MyDss.getInstance().getContext(), method, options);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        if (requirePassword) {
                            UIManager.notifyError(error);
                        } else {
                            clearOptions();

                            Utilities.reportNetworkError(callback, error);
                        }
                    }
                });
                break;
            case FINISH:
                // The user is taken from the record before clearOptions drops it.
                DSSUser user = options.user;

                clearOptions();

                UIManager.notifyClose(false);

                Utilities.notifyUserSuccess(callback, user);
                break;
        }
    }

    /**
     * Flow: INIT opens the scanner with no service URL, since it comes from the QR code. SCANNER
     * accepts only an init QR; an activated QR goes straight to CREATE_USER, otherwise the
     * activation screen opens. ACTIVATE and CREATE_USER then lead to the shared create-password
     * stage.
     */
    public static void createDSSUserWithInitQR(String name,
                                               String displayName,
                                               String email,
                                               String deviceName,
                                               PushNotificationData pushNotificationData,
                                               final boolean requirePassword,
                                               final DSSUserCallback callback) {
        final Method method = Method.CreateUserWithInitQR;

        checkOptions();

        final String rootCertificate = MyDss.getInstance().getRootCertificate();

        if (rootCertificate == null) {
            Utilities.dispatchError(callback, new DSSError(22));

            return;
        }

        switch (options.flow) {
            case INIT:
                options.createUser(name, displayName, email, null, deviceName, pushNotificationData,
                        rootCertificate, requirePassword, callback);

                UIManager.showScanner(MyDss.getInstance().getContext(), method, options);
                break;
            case SCANNER:
                // Three outcomes: an init QR continues; any other recognised QR shows code 18 on
                // the scanner for a rescan; an unparsed scan (null) ends the flow with code 33,
                // carrying the raw text as its message.
                DSSQRCode qrCode = MyDss.analyzeQR(options.qr);

                if (qrCode instanceof DSSQRCodeKinit) {
                    options.qrCode = qrCode;

                    // The service URL is taken from the QR and used for the policy fetch and for
                    // user creation.
                    options.serviceUrl = ((DSSQRCodeKinit)qrCode).getServiceURL();

                    UIManager.notifyClose(false);

                    if (((DSSQRCodeKinit)qrCode).isActivated()) {
                        step(method, Flow.CREATE_USER, options);
                    } else {
                        NetworkService.getInstance().fetchPolicy(options.serviceUrl, rootCertificate,
                                new DSSPolicyNetworkCallback() {
                            @Override
                            public void success(DSSParams params) {
                                options.activationCodeLength = params.getActivationCodeLength();

                                UIManager.showActivation(MyDss.getInstance().getContext(), method, options);
                            }

                            @Override
                            public void error(DSSNetworkError error) {
                                clearOptions();

                                Utilities.reportNetworkError(callback, error);
                            }
                        });
                    }
                } else if (qrCode != null) {
                    UIManager.notifyError(new DSSError(18));
                } else {
                    UIManager.notifyClose(false);

                    DSSError error = new DSSError(33);

                    error.setMessage(options.qr);

                    clearOptions();

                    Utilities.dispatchError(callback, error);
                }
                break;
            case ACTIVATE:
                // Activation is asynchronous. On success the returned QR replaces the stored one,
                // so CREATE_USER uses the activated code.
                MyDss.activate((DSSQRCodeKinit)options.qrCode, options.activatingCode, new DSSQRCodeCallback() {
                    @Override
                    public void success(DSSQRCodeKinit qrCode) {
                        UIManager.notifyClose(false);

                        options.qrCode = qrCode;

                        step(method, Flow.CREATE_USER, options);
                    }

                    @Override
                    public void error(DSSError error) {
                        // The flow is set back to SCANNER without calling step, so nothing is
                        // re-run now; the error is shown on the open screen.
                        options.flow = Flow.SCANNER;

                        UIManager.notifyError(error);
                    }
                });

                break;
            case CREATE_USER:
                UIManager.startDevicesLoader(false, MyDss.getInstance().getContext(), method, options);

                DSSUsersManagerNonQual.createDSSUserWithInitQR(name, displayName, (DSSQRCodeKinit)options.qrCode,
                        options.serviceUrl, deviceName, pushNotificationData, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        // Closes with true first. A null activatingCode means no activation step
                        // was taken, and the flow then ends. Otherwise it returns to SCANNER with
                        // the error so a new QR can be scanned.
                        UIManager.notifyClose(true);

                        if (options.activatingCode == null) {
                            UIManager.notifyClose(false);

                            clearOptions();

                            Utilities.dispatchError(callback, error);
                        } else {
                            options.flow = Flow.SCANNER;

                            UIManager.notifyError(error);
                        }
                    }

                    @Override
                    public void success(DSSUser user) {
                        UIManager.notifyClose(false);

                        options.user = user;

                        // A newly created user goes through the same password setup as the other
                        // create flows.
                        checkSettings(user, Flow.CREATE_PASSWORD, method);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        UIManager.notifyClose(true);

                        clearOptions();

                        Utilities.reportNetworkError(callback, error);
                    }
                });
                break;
            case CREATE_PASSWORD:
                // The password store is shared with createDSSUser: on failure, requirePassword
                // decides between retrying on screen and ending the flow.
                DSSUsersManagerNonQual.store(options.user, options.name,
                        options.value, new DSSUserCallback() {
                    @Override
                    public void error(DSSError error) {
                        if (requirePassword) {
                            UIManager.notifyError(error);
                        } else {
                            clearOptions();

                            Utilities.dispatchError(callback, error);
                        }
                    }

                    @Override
                    public void success(DSSUser user) {
                        StorageSchema.getInstance().addProtectionItem(options.protectionItem);

                        UIManager.notifyClose(false);

                        clearOptions();

                        Utilities.notifyUserSuccess(callback, user);
                    }

                    @Override
                    public void error(DSSNetworkError error) {
                        if (requirePassword) {
                            UIManager.notifyError(error);
                        } else {
                            clearOptions();

                            Utilities.reportNetworkError(callback, error);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Delete user from storage.
     * @param user DSSUser.
     */
    public static void delete(DSSUser user) {
        // A null user is ignored. The protection item, keyed by user name, is removed only when
        // the storage record was actually deleted.
        if (user != null) {
            if (StorageSchema.getInstance().deleteRecord(user.getStorageID())) {
                StorageSchema.getInstance().removeProtectionItem(user.getName());
            }
        }
    }

    /**
     * The auth handle is the default; methods listed in isRequestHMAC, including a null method,
     * use the HMAC handle instead.
     */
    private static long getHandle(DSSUser user, Request.RequestEnum method) {
        long handleAuth = user.getHandleAuth();

        if (isRequestHMAC(method)) {
            return user.getHandleHmac();
        }

        return handleAuth;
    }

    /**
     *
     * @param user DSSUser.
     * @param callback Callback to be invoked.
     */
    public static void getOperationsHistory(final DSSUser user,
                                            final int offset,
                                            final int operations,
                                            final int[] status,
                                            final DSSOperationsHistoryCallback callback) {
        // Passes straight to NetworkService; offset, operations count and status filter are
        // forwarded unchanged.
        NetworkService.getInstance().getOperationsHistory(user, offset, operations, status, callback);
    }

    protected static Options getOptions() {
        // Returns null when no flow is active.
        return options;
    }

    private static User.CodeType getTypeForInterval(Request.RequestEnum method) {
        // Uses the same split as getHandle: HMAC methods map to the signing code type and all
        // others to the auth code type.
        User.CodeType codeType = User.CodeType.CODE_TYPE_AUTH;

        if (isRequestHMAC(method)) {
            codeType = User.CodeType.CODE_TYPE_SIGN;
        }

        return codeType;
    }

    /**
     * Import DSSUser from json snippet.
     * @param snippet - json snippet.
     * @return - DSSUser.
     */
    protected static DSSUser importDSSUser(String snippet) {
        // Returns null when sourceType finds no JSON object; otherwise it parses with the matching
        // importer.
        SourceType sourceType = sourceType(snippet);

        return sourceType != null? sourceType.createSource().parseUser(snippet) : null;
    }

    protected static void initOptions(Options newOptions) {
        // A null argument always yields a fresh record at INIT. A non-null argument is merged into
        // the existing record, or into a new one if none exists; the merge keeps the current flow.
        // When the argument is the current record itself, as in every step call here, the merge
        // copies fields onto themselves.
        if ((options == null) || (newOptions == null)) {
            options = new Options();
        }

        if (newOptions != null) {
            options.update(newOptions);
        }
    }

    private static boolean isRequestHMAC(Request.RequestEnum method) {
        // A null method counts as an HMAC request, so it selects the HMAC handle and the signing
        // code type.
        return (method == null)
                || (method == Request.RequestEnum.METHOD_DEVICE_OFFLINE)
                || (method == Request.RequestEnum.METHOD_DEVICE_UPDATE)
                || (method == Request.RequestEnum.METHOD_DEVICE_DELETE)
                || (method == Request.RequestEnum.METHOD_DEVICE_VERIFY_PROFILE)
                || (method == Request.RequestEnum.METHOD_DEVICE_APPROVE)
                || (method == Request.RequestEnum.METHOD_DEVICE_REJECT)
                || (method == Request.RequestEnum.METHOD_CERTIFICATE_CREATE)
                || (method == Request.RequestEnum.METHOD_CERTIFICATE_DELETE)
                || (method == Request.RequestEnum.METHOD_CERTIFICATE_INSTALL)
                || (method == Request.RequestEnum.METHOD_CERTIFICATE_REVOKE)
                || (method == Request.RequestEnum.METHOD_CERTIFICATE_HOLD)
                || (method == Request.RequestEnum.METHOD_CERTIFICATE_UNHOLD);
    }

    /**
     * List users in the storage.
     * @return List of users.
     */
    public static List<DSSUser> listStorage() {
        return StorageSchema.getInstance().getAllUsers();
    }

    /**
     * Rename the user.
     * @param user DSSUser that should be renamed.
     * @param newName New name.
     * @return Error.
     */
    public static DSSError rename(DSSUser user, String newName) {
        // The new name is logged as given before any checks.
        Logger2.logInfo(TAG, "   --- rename: newName = " + newName);

        String oldName = user.getName();

        int error = 0;

        // The storage ID is checked first, so a user without one gets code 9 even if the new name
        // is also empty (code 3).
        if ((user.getStorageID() == null) ||
                user.getStorageID().isEmpty()) {
            error = 9;
        } else if ((newName == null) || newName.isEmpty()) {
            error = 3;
        }

        if (error == 0) {
            // The name is set on the user before the storage update, which writes the user as it
            // now stands.
            user.setName(newName);

            error = update(user);

            if (error == 0) {
                // The protection item is renamed from the old name only when the storage update
                // returned 0.
                StorageSchema.getInstance().renameProtectionItem(newName, oldName);
            }
        }

        return new DSSError(error);
    }

    /**
     * Revoke the user.
     * @param user DSSUser to be revoked.
     * @param callback Results callback.
     */
    public static void revoke(final DSSUser user,
                              final DSSUserCallback callback) {
        // Flow: INIT prompts for the password if the user is not ready to sign, PASSWORD unlocks,
        // and REQUEST_SUCCESS revokes on the service.
        final Method method = Method.RevokeUser;

        checkOptions();

        switch (options.flow) {
            case INIT:
                options.user(user, callback);

                if (!user.isReadyToSign()) {
                    options.passwordRequested = true;
                    UIManager.showPasswordPrompt(MyDss.getInstance().getContext(), method, options);
                } else {
                    step(method, Flow.REQUEST_SUCCESS, options);
                }
                break;
            case PASSWORD:
                int code = DSSUsersManagerNonQual.submitPassword(user, options.value);

                if (code == 0) {
                    UIManager.notifyClose(false);

                    step(method, Flow.REQUEST_SUCCESS, options);
                } else {
                    UIManager.notifyError(new DSSError(code));
                }
                break;
            case REQUEST_SUCCESS:
                DSSUsersManagerNonQual.revoke(user, new DSSNetworkCallback() {
                    @Override
                    public void error(DSSNetworkError error) {
                        // Here the caller is notified first; the reset and clearOptions run after
                        // the callback returns.
                        Utilities.reportNetworkError(callback, error);

                        if (options.passwordRequested) {
                            user.reset();
                        }

                        clearOptions();
                    }

                    @Override
                    public void success() {
                        Utilities.notifyUserSuccess(callback, user);

                        if (options.passwordRequested) {
                            user.reset();
                        }

                        clearOptions();
                    }
                });
                break;
        }
    }

    /**
     * Determine source type of json snippet.
     * @param snippet - json snippet.
     * @return Source type of json snippet.
     */
    protected static SourceType sourceType(String snippet) {
        // Only a non-empty string wrapped in braces is treated as JSON. It is storage data when it
        // contains the storage name key, and API data otherwise. Examples: "{}" gives api, "[1]"
        // gives null.
        if ((snippet != null) && !snippet.isEmpty()) {
            if (snippet.startsWith("{") && snippet.endsWith("}")) {
                return snippet.contains(StorageSchema.StorageKey.KEY_NAME.getKey()) ?
                        SourceType.storage : SourceType.api;
            }
        }

        return null;
    }

    /**
     * Advances a flow: sets the new stage on the current record, merges newOptions and calls the
     * method named by method. The record must already exist, because flow is assigned before
     * initOptions runs. Passing null replaces the record with a fresh one at INIT, so the stage
     * just set is discarded.
     */
    protected static void step(Method method, Flow flow, Options newOptions) {
        Logger2.logInfo(TAG, method + " at step " + flow);

        options.flow = flow;
        initOptions(newOptions);

        switch (method) {
            case CreateUser:
                createDSSUser(options.externalId, options.alias, options.name,
                        options.serviceUrl, options.deviceName, options.pushData,
                        options.requirePassword, options.callback);
                break;
            case CreateUserWithInitQR:
                createDSSUserWithInitQR(options.externalId, options.alias,
                        options.name, options.deviceName, options.pushData,
                        options.requirePassword, options.callback);
                break;
            case CreateUserWithApproval:
                createDSSUserWithApproval(options.externalId, options.alias,
                        options.name, options.serviceUrl, options.deviceName, options.pushData,
                        options.value, options.requirePassword, options.callback);
                break;
            case SubmitPassword:
                submitPassword(options.user, options.callback);
                break;
            case ChangePassword:
                changePassword(options.user, options.requirePassword, options.callback);
                break;
            case CheckApprovalStatus:
                checkApprovalStatus(options.user, false, options.callback);
                break;
            case RevokeUser:
                revoke(options.user, options.callback);
                break;
            case AcceptAccountChanges:
                acceptAccountChanges(options.user, options.callback);
                break;
        }
    }

    /**
     * Flow: INIT fails with code 17 when the user is already ready to sign; otherwise it opens the
     * password prompt. PASSWORD unlocks, and REQUEST_SUCCESS reports the user.
     */
    public static void submitPassword(final DSSUser user,
                                      final DSSUserCallback callback) {
        final Method method = Method.SubmitPassword;

        checkOptions();

        switch (options.flow) {
            case INIT:
                options.user(user, callback);

                if (user.isReadyToSign()) {
                    clearOptions();

                    Utilities.reportError(callback, 17);
                } else {
                    UIManager.showPasswordPrompt(MyDss.getInstance().getContext(), method, options);
                }
                break;
            case PASSWORD:
                int code = DSSUsersManagerNonQual.submitPassword(user, options.value);

                if (code == 0) {
                    UIManager.notifyClose(false);

                    step(method, Flow.REQUEST_SUCCESS, options);
                } else {
                    UIManager.notifyError(new DSSError(code));
                }
                break;
            case REQUEST_SUCCESS:
                // No reset here, unlike the other flows: the unlocked user is the result handed
                // back to the caller.
                UIManager.notifyClose(false);

                clearOptions();

                Utilities.notifyUserSuccess(callback, user);
                break;
        }
    }

    /**
     * Update stored information for the user.
     * @param user DSSUser.
     */
    protected static int update(DSSUser user) {
        Logger2.logInfo(TAG, "   --- update");

        // Returns the storage result code; rename treats 0 as success.
        return StorageSchema.getInstance().updateRecord(user);
    }

    /**
     * Fetches the user's devices and checks status against the first one; an empty list passes
     * null as the device instead.
     */
    public static void updateStatus(final DSSUser user, final DSSUserCallback callback) {
        NetworkService.getInstance().getDevices(user, new DSSDevicesNetworkCallback() {
            @Override
            public void error(DSSNetworkError error) {
                Utilities.reportNetworkError(callback, error);
            }

            @Override
            public void success(DSSDevice[] devices) {
                if (devices.length != 0) {
                    DSSUsersManagerNonQual.checkStatus(devices[0], user, null, false, callback);
                } else {
                    DSSUsersManagerNonQual.checkStatus(null, user, null, false, callback);
                }
            }
        });
    }

    enum SourceType {
        api,
        storage;

        /**
         * Maps storage to UserStorageImporter and api to ApiImporter; the switch covers both
         * constants, so the result is never null.
         */
        public UserParser createSource() {
            UserParser source = null;

            switch (this) {
                case storage:
                    source = new UserStorageImporter();

                    break;
                case api:
                    source = new ApiImporter();

                    break;
            }

            return source;
        }
    }

    /**
     * Calculate authorization header.
     * @param user - User.
     * @param body - Message body.
     * @return - Authorization header value.
     */
    protected static String calculateAuthorization(User.UserRequestData user,
                                                   byte[] body) {
        // Signs the body with the request data's handle directly, with no method-based handle
        // choice.
        return DSSUser.generateHMAC(user.handle, body, 0);
    }

    /**
     * Calculate header for message authorization.
     * @param user DSSUser.
     * @param snippet JSON snippet.
     * @param data Message body.
     * @return Authorization header value.
     */
    protected static String calculateAuthorizationValue(User.UserRequestData user,
                                                        String snippet,
                                                        byte[] data) {
        // Same layout as the DSSUser variant, built from the request token: no fingerprint part
        // and no method exceptions for the snippet.
        StringBuilder builder = new StringBuilder();

        builder.append(BinaryCodec.toHex(user.
                token.
                getBytes(Charset.forName("UTF-8"))));

        if (snippet != null &&
                !snippet.equalsIgnoreCase("{}")) {
            builder.append(BinaryCodec.toHex(snippet.getBytes(Charset.forName("UTF-8"))));
        }

        builder.append(BinaryCodec.toHex(data));

        // Fixed 180-second window. Example: 1,000,000 / 180 = 5555 (180 × 5555 = 999,900), so
        // every second from 999,900 to 1,000,079 gives "5555". That text is hex-encoded as
        // 35353535.
        long interval = TimeSyncHelper.timeInfo.getSeconds() / 180L;

        builder.append(BinaryCodec.toHex(("" + interval).
                getBytes(Charset.forName("UTF-8"))));

        return builder.toString();
    }
}
