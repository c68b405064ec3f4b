/*
 * Drives document confirmation and signing for a DSSUser as a small state machine kept in the
 * shared options of DSSUsersManager. Each of confirmOperation, signDocuments and
 * signDocumentsOffline switches on getOptions().flow. INIT records the call and starts the UI
 * devices loader. LOADER fetches the operation or each document description. SHOW_OPERATION hands
 * the choice to DSSOperationsManagerNonQual, then closes the UI and clears the options. step()
 * sets a new flow and re-enters the matching method with arguments read back from the options,
 * while ApproveRequest and its Builder produce the approved-operation JSON and its Base64 HMAC.
 */
package ru.zaltevio.mydss.sdk.v2;

import static ru.zaltevio.mydss.sdk.v2.DSSUsersManager.clearOptions;
import static ru.zaltevio.mydss.sdk.v2.DSSUsersManager.getOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.DSSUsersManager.Flow;
import ru.zaltevio.mydss.sdk.v2.DSSUsersManager.Method;
import ru.zaltevio.mydss.sdk.v2.DSSUsersManager.Options;
import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;

public class DSSOperationsManager {

    private static final String TAG = "DSSOperationsManager";

    /**
     * Filter passed through getOperationsList to NetworkService.getOperations; confirmOperation
     * passes null here and filters by operation id instead.
     */
    public enum OperationType {
        SecondaryAuthSignDocs
    }

    public enum SignMode {
        Online,
        Offline
    }

    /**
     * The choice made on the operation screen. In SHOW_OPERATION, Confirm sends the selected
     * documents as confirmed, and any other value sends them as declined.
     */
    protected enum OperationResult {
        Confirm,
        Decline,
        Sign
    }

    /**
     * Format of raw operation text as chosen by sourceType(); importer() supplies the parser used
     * by importOperation.
     */
    protected enum SourceType {
        api;

        public OperationImporter importer() {
            switch (this) {
                case api: return new DSSOperationApiImporter();
                default: return null;
            }
        }
    }

    /**
     * Either a signed approval of an operation or a carrier for an error. build(DSSUser) fills the
     * data and the HMAC, while the two error build overloads leave every data field unset and set
     * only onlineConfirmationResult or offlineError.
     */
    public static class ApproveRequest {
        private String operationId;
        private DSSOperation.DSSOperationDataType operationType;
        private SignParams signParams;
        private List<ConfirmedDocument> confirmedDocuments;
        private List<DeclinedDocument> declinedDocuments;
        private HashMap<String, String> parameters;
        private long timestamp;
        /**
         * Base64 text produced by Builder.getHMAC; it stays null in requests made by the error
         * build overloads.
         */
        private String confirmationCode; // !< hmac

        /**
         * Set by Builder.build(DSSNetworkError) or setOnlineConfirmationResult; build(DSSUser)
         * leaves it null.
         */
        private DSSNetworkError onlineConfirmationResult;

        /**
         * Set only by Builder.build(DSSError).
         */
        private DSSError offlineError;

        public static Builder builder() {
            return new Builder();
        }

        public String getConfirmationCode() {
            return confirmationCode;
        }

        public List<ConfirmedDocument> getConfirmedDocuments() {
            return confirmedDocuments;
        }

        public List<DeclinedDocument> getDeclinedDocuments() {
            return declinedDocuments;
        }

        public DSSError getOfflineError() { return offlineError; }

        public DSSNetworkError getOnlineConfirmationResult() { return onlineConfirmationResult; }

        public String getOperationId() {
            return operationId;
        }

        public DSSOperation.DSSOperationDataType getOperationType() {
            return operationType;
        }

        public HashMap<String, String> getParameters() {
            return parameters;
        }

        public SignParams getSignParams() {
            return signParams;
        }

        public long getTimestamp() {
            return timestamp;
        }

        // when raw is set, the approved operation is embedded as a JSON string
        protected String json(boolean raw) {
            // Null fields are omitted from the inner object, and timeStamp is written only when
            // non-zero, so the result can differ from the text the Builder signed.
            JSONObject json = new JSONObject();
            try {
                JSONObject request = new JSONObject();
                Object request_obj = request;
                if (operationId != null) request.put("id", operationId);
                // Sent as the enum ordinal, so reordering DSSOperationDataType constants changes
                // the value on the wire.
                if (operationType != null) request.put("operationType", operationType.ordinal());
                if (signParams != null) request.put("parameters", signParams.json());
                if (confirmedDocuments != null) {
                    JSONArray confirmedDocuments = new JSONArray();
                    for (ConfirmedDocument document : this.confirmedDocuments) {
                        confirmedDocuments.put(document.json());
                    }
                    request.put("confirmedDocuments", confirmedDocuments);
                }
                if (declinedDocuments != null) {
                    JSONArray declinedDocuments = new JSONArray();
                    for (DeclinedDocument document : this.declinedDocuments) {
                        declinedDocuments.put(document.json());
                    }
                    request.put("declinedDocuments", declinedDocuments);
                }
                // Non-empty parameters go under the same "parameters" key as signParams, so when
                // both are present this map replaces the signParams object.
                if (parameters != null && !parameters.isEmpty()) {
                    JSONObject parameters = new JSONObject();
                    for (String key : this.parameters.keySet()) {
                        parameters.put(key, this.parameters.get(key));
                    }
                    request.put("parameters", parameters);
                }
                if (timestamp != 0L) request.put("timeStamp", timestamp);
                // With raw set, approvedOperation holds the inner object serialized to a string,
                // e.g. the string {"id":"x"}, instead of a nested object.
                json.put("approvedOperation", raw ? request.toString() : request_obj);
                // org.json drops a key put with a null value, so error-only requests carry no hmac
                // field at all.
                json.put("hmac", confirmationCode);
            } catch (Exception error) {
                Logger2.logErrorWithThrowable(TAG, "Cannot construct JSON for ApproveRequest", error);  // NOSONAR
            }
            return json.toString();
        }

        protected void setOnlineConfirmationResult(DSSNetworkError onlineConfirmationResult) {
            this.onlineConfirmationResult = onlineConfirmationResult;
        }

        @Override
        public String toString() {
            return "ApproveRequest{" +
                    "operationId='" + operationId + '\'' +
                    ", timestamp=" + timestamp +
                    ", confirmationCode='" + confirmationCode + '\'' +
                    '}';
        }

        /**
         * Private so that instances come only from Builder.
         */
        private ApproveRequest() {}

        /**
         * Collects operation fields through void setters, which cannot be chained; build(DSSUser)
         * is the only build that copies them and signs.
         */
        public static final class Builder {
            private String operationId;
            private DSSOperation.DSSOperationDataType operationType;
            private List<ConfirmedDocument> confirmedDocuments;
            private List<DeclinedDocument> declinedDocuments;
            private HashMap<String, String> parameters;
            private SignParams signParams;
            private long timestamp;

            /**
             * Error-only request: no operation fields or confirmation code are set, and the
             * network error goes in onlineConfirmationResult.
             */
            public ApproveRequest build(DSSNetworkError rc) {
                ApproveRequest request = new ApproveRequest();
                request.onlineConfirmationResult = rc;
                request.offlineError = null;
                return request;
            }

            /**
             * Error-only request for a DSSError; it ends up in offlineError, and
             * onlineConfirmationResult stays null.
             */
            public ApproveRequest build(DSSError error) {
                ApproveRequest request = new ApproveRequest();
                request.onlineConfirmationResult = null;
                request.offlineError = error;
                return request;
            }

            /**
             * Two-stage signature. calculateOperation over the JSON text yields hex, and those
             * bytes go to calculateAuthorization with a null second argument. Its hex result is
             * decoded and Base64-encoded to give confirmationCode.
             */
            private String getHMAC(DSSUser user, String json) {
                Logger2.logInfo(TAG, "json = " + json);
                String hexHMAC = DSSUsersManager.calculateOperation(user, json);
                Logger2.logInfo(TAG, "getHMAC::value calculated");
                String hexAuthorization = DSSUsersManager.calculateAuthorization(user, null, BinaryCodec.fromHex(hexHMAC));
                String hmac = BinaryCodec.encodeBase64(BinaryCodec.fromHex(hexAuthorization));
                Logger2.logInfo(TAG, "getHMAC::base64(HMAC) calculated");
                return hmac;
            }

            /**
             * The signed text, without the hmac or approvedOperation wrapper that
             * ApproveRequest.json adds.
             */
            private String json() {
                JSONObject json = new JSONObject();
                try {
                    if (operationId != null) json.put("id", operationId);
                    if (operationType != null) json.put("operationType", operationType.ordinal());
                    // signParams goes in as signParams.json() under "parameters", the same object
                    // sent by ApproveRequest.json().
                    if (signParams != null) json.put("parameters", signParams.json());
                    if (confirmedDocuments != null) {
                        JSONArray confirmedDocuments = new JSONArray();
                        for (ConfirmedDocument document : this.confirmedDocuments) {
                            confirmedDocuments.put(document.json());
                        }
                        json.put("confirmedDocuments", confirmedDocuments);
                    }
                    if (declinedDocuments != null) {
                        JSONArray declinedDocuments = new JSONArray();
                        for (DeclinedDocument document : this.declinedDocuments) {
                            declinedDocuments.put(document.json());
                        }
                        json.put("declinedDocuments", declinedDocuments);
                    }
                    // As in ApproveRequest.json, a non-empty map replaces signParams under
                    // "parameters", so both sides must apply the same rule for the signature to
                    // match.
                    if (parameters!= null && !parameters.isEmpty()) {
                        JSONObject parameters = new JSONObject();
                        for (String key : this.parameters.keySet()) {
                            parameters.put(key, this.parameters.get(key));
                        }
                        json.put("parameters", parameters);
                    }
                    // With timestamp left at 0, the signed text carries "timeStamp":0 while
                    // ApproveRequest.json sends no timeStamp key.
                    json.put("timeStamp", timestamp);
                } catch (Exception error) {
                    Logger2.logErrorWithThrowable(TAG, "Cannot construct JSON for ApproveRequest.Builder", error);  // NOSONAR
                }
                return json.toString();
            }

            /**
             * The lists and map are shared by reference. Changing them after build alters the
             * request but not the confirmationCode computed from them here.
             */
            public ApproveRequest build(DSSUser user) {
                ApproveRequest request = new ApproveRequest();
                request.operationId = operationId;
                request.operationType = operationType;
                request.signParams = signParams;
                request.confirmedDocuments = confirmedDocuments;
                request.declinedDocuments = declinedDocuments;
                request.parameters = parameters;
                request.timestamp = timestamp;
                String json = json();
                // The HMAC is computed over the builder's own json(), not over
                // ApproveRequest.json(); the two differ (timeStamp always
                // written here), so any change to either must keep the signed text matching what
                // the server expects.
                String hmac = getHMAC(user, json);
                request.confirmationCode = hmac;
                return request;
            }

            /**
             * Replaces any earlier confirmed list, keeping only each document's id and hash in
             * input order; documents must not be null.
             */
            public void confirmedDocuments(List<DSSOperation.DSSDocument> documents) {
                confirmedDocuments = new ArrayList<>();
                for (DSSOperation.DSSDocument document : documents) {
                    confirmedDocuments.add(new ConfirmedDocument(document.getId(), document.getDocumentHash()));
                }
            }

            /**
             * Replaces any earlier declined list; each entry gets the decline reason set by the
             * two-argument DeclinedDocument constructor.
             */
            public void declinedDocuments(List<DSSOperation.DSSDocument> documents) {
                declinedDocuments = new ArrayList<>();
                for (DSSOperation.DSSDocument document : documents) {
                    declinedDocuments.add(new DeclinedDocument(document.getId(), document.getDocumentHash()));
                }
            }

            public void operationId(String operationId) {
                this.operationId = operationId;
            }

            public void operationType(DSSOperation.DSSOperationDataType operationType) {
                this.operationType = operationType;
            }

            public void parameters(HashMap<String, String> parameters) {
                this.parameters = parameters;
            }

            public void signParams(SignParams signParams) {
                this.signParams = signParams;
            }

            public void timestamp(long timestamp) {
                this.timestamp = timestamp;
            }
        }
    }

    /**
     * Id and hash of a document being approved, written as id and documentHash.
     */
    public static class ConfirmedDocument {
        private String id;
        private String hash;

        public ConfirmedDocument() {}

        public String getHash() {
            return hash;
        }

        public String getId() {
            return id;
        }

        protected JSONObject json() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("documentHash", hash);
            } catch (Exception error) {
                Logger2.logErrorWithThrowable(TAG, "Cannot construct JSON for ConfirmedDocument", error);  // NOSONAR
            }
            return json;
        }

        public ConfirmedDocument(String id, String hash) {
            this.id = id;
            this.hash = hash;
        }
    }

    /**
     * Like ConfirmedDocument, plus a declineReason set by the two-argument constructor; json()
     * writes only id and documentHash.
     */
    public static class DeclinedDocument {
        private String id;
        private String declineReason;
        private String hash;

        public DeclinedDocument() {}

        public String getDeclineReason() {
            return declineReason;
        }

        public String getHash() {
            return hash;
        }

        public String getId() {
            return id;
        }

        protected JSONObject json() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("documentHash", hash);
            } catch (Exception error) {
                Logger2.logErrorWithThrowable(TAG, "Cannot construct JSON for DeclinedDocument", error);  // NOSONAR
            }
            return json;
        }

        public DeclinedDocument(String id, String hash) {
            this.declineReason = "not authorized";
            this.id = id;
            this.hash = hash;
        }
    }

    /**
     * Template and certificate ids for signing; json() writes signTemplateId, certId and a pinCode
     * key, and ApproveRequest puts the result under "parameters".
     */
    public static class SignParams {
        private String signTemplateId;
        private String certId;

        public SignParams() {}

        public String getCertId() {
            return certId;
        }

        public String getSignTemplateId() {
            return signTemplateId;
        }

        protected JSONObject json() {
            JSONObject json = new JSONObject();
            try {
                json.put("signTemplateId", signTemplateId);
                json.put("certId", certId);
                json.put("pinCode", "");
            } catch (Exception error) {
                Logger2.logErrorWithThrowable(TAG, "Cannot construct JSON for SignParams", error);  // NOSONAR
            }
            return json;
        }

        public SignParams(String signTemplateId, String certId) {
            this.signTemplateId = signTemplateId;
            this.certId = certId;
        }
    }

    /**
     * Per-document outcome of a signing call, filled from JSON through Builder.parse and then
     * build().
     */
    public static class SignResults {
        private String refId;
        private String originalRefId;
        private String status;
        private String error;
        private String errorDescription;

        protected static Builder builder() {
            return new Builder();
        }

        public String getError() {
            return error;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        public String getOriginalRefId() {
            return originalRefId;
        }

        public String getRefId() {
            return refId;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "SignResults{" +
                    "refId='" + refId + '\'' +
                    ", originalRefId='" + originalRefId + '\'' +
                    ", status=" + status +
                    '}';
        }

        protected static final class Builder {
            private String refId;
            private String originalRefId;
            private String status;
            private String error;
            private String errorDescription;

            Builder() {
            }

            protected SignResults build() {
                SignResults signResults = new SignResults();
                signResults.refId = refId;
                signResults.originalRefId = originalRefId;
                signResults.status = status;
                signResults.error = error;
                signResults.errorDescription = errorDescription;
                return signResults;
            }

            /**
             * Reads the five string fields from keys of the same names through
             * Utilities.getStringOrNull. Call it before build(), which copies the values current
             * at that moment.
             */
            protected void parse(JSONObject json) {
                refId(Utilities.getStringOrNull(json, "refId"));
                originalRefId(Utilities.getStringOrNull(json, "originalRefId"));
                status(Utilities.getStringOrNull(json, "status"));
                error(Utilities.getStringOrNull(json, "error"));
                errorDescription(Utilities.getStringOrNull(json, "errorDescription"));
            }

            protected void error(String error) {
                this.error = error;
            }

            protected void errorDescription(String errorDescription) {
                this.errorDescription = errorDescription;
            }

            protected void originalRefId(String originalRefId) {
                this.originalRefId = originalRefId;
            }

            protected void refId(String refId) {
                this.refId = refId;
            }

            protected void status(String status) {
                this.status = status;
            }
        }
    }

    /**
     * Re-entered once per flow stage with the same arguments, so each branch does only its own
     * part. isSelectionEnabled and skipSnippet are used here only to be recorded in INIT.
     */
    public static void confirmOperation(final DSSUser user,
                                        final DSSOperation operation,
                                        final SignMode signMode,
                                        final boolean isSelectionEnabled,
                                        final boolean skipSnippet,
                                        final DSSApproveRequestNetworkCallback networkCallback
    ) {
        final Method method = Method.ConfirmOperation;
        DSSUsersManager.checkOptions();
        switch (getOptions().flow) {
            case INIT:
                // Records the arguments in the shared options, where step() later reads user,
                // operation, signMode, both flags and the callback back out.
                getOptions().confirmOperation(user, operation, signMode, isSelectionEnabled, skipSnippet, networkCallback);
                UIManager.startDevicesLoader(true, MyDss.getInstance().getContext(), method, getOptions());
                break;
            case LOADER:
                // Fetches operations matching this operation id, with no type filter, to get the
                // current document list.
                getOperationsList(user, null, operation.getOperationId(), new DSSOperationsNetworkCallback() {
                    @Override
                    public void success(DSSOperation[] result) {
                        // Keeps the first returned operation whose id matches; if none matches,
                        // options.operation is left unchanged.
                        for (DSSOperation operation_: result) {
                            if (operation_.getOperationId().equals(operation.getOperationId())) {  // NOSONAR
                                getOptions().operation = operation_;
                                break;
                            }
                        }
                        UIManager.notifyClose(false);
                        // When the operation or its document list is null, the snippet check is
                        // skipped and the screen is still shown.
                        if (getOptions().operation != null && getOptions().operation.getDocuments() != null) {
                            for (DSSOperation.DSSDocument document: getOptions().operation.getDocuments()) {
                                // Any document without a snippet view aborts with network error 13
                                // before the operation screen is shown. Options are cleared on
                                // this path.
                                if (!document.isSnippetViewAvailable()) {
                                    clearOptions();
                                    Utilities.reportNetworkError(networkCallback, new DSSNetworkError(13));
                                    return;
                                }
                            }
                        }
                        UIManager.showOperationResult(MyDss.getInstance().getContext(), method, getOptions());
                    }
                    @Override
                    public void error(DSSNetworkError error) {
                        // A failed fetch closes the loader and clears the options before the
                        // caller sees the error.
                        UIManager.notifyClose(false);
                        clearOptions();
                        Utilities.reportNetworkError(networkCallback, error);
                    }
                });
                break;
            case SHOW_OPERATION:
                // Sends the choice. With operationResult Confirm, the selected documents go as
                // confirmed and declined is null. With Decline or Sign, they go as declined and
                // confirmed is null.
                DSSOperationsManagerNonQual.confirmOperation(user,
                        operation,
                        getOptions().operationResult == OperationResult.Confirm ? getOptions().selectedDocuments : null,
                        getOptions().operationResult != OperationResult.Confirm ? getOptions().selectedDocuments : null,
                        signMode, new DSSApproveRequestNetworkCallback() {
                            @Override
                            public void error(ApproveRequest request) {
                                // Options are cleared before the caller's callback runs, on error
                                // and on success alike.
                                UIManager.notifyClose(false);
                                clearOptions();
                                if (networkCallback != null) networkCallback.error(request);
                            }

                            @Override
                            public void success(ApproveRequest request) {
                                UIManager.notifyClose(false);
                                clearOptions();
                                if (networkCallback != null) networkCallback.success(request);
                            }
                        }
                );
                break;
            // Any other flow value does nothing, and networkCallback is not called.
            default:
        }
    }

    /**
     * Sends an already built ApproveRequest at once, with no loader, options or flow stages
     * involved.
     */
    public static void confirmOperation(final DSSUser user, final ApproveRequest request, final DSSNetworkCallback networkCallback) {
        DSSOperationsManagerNonQual.confirmOperation(user, request, networkCallback);
    }

    /**
     * Serves the document from the cache directory when a matching file exists there; otherwise it
     * asks NetworkService.getDocumentBinary, which reports through the same callback.
     */
    public static void getDocumentBinaryData(DSSUser user, final String documentId, DSSGetDocumentBinaryDataCallback networkCallback) {
        File documentsCalledDir = new File(MyDss.getInstance().getContext().getCacheDir(), MyDss.DSS_DOCUMENTS_DIRECTORY);
        if(documentsCalledDir.exists()) {
            // The cache file name is the document id followed by MyDss.DSS_DOCUMENT_NAME_SUFFIX,
            // inside MyDss.DSS_DOCUMENTS_DIRECTORY.
            File filePathCalled = new File(documentsCalledDir, documentId + MyDss.DSS_DOCUMENT_NAME_SUFFIX);
            // A zero-length file counts as missing, so an empty cached file is requested again.
            if(filePathCalled.exists() && filePathCalled.length() > 0){
                Logger2.logInfo(TAG, "Required file already exists");
                networkCallback.success(filePathCalled);
                // Returning here keeps the network request from also running and calling the
                // callback a second time.
                return;
            }
        }
        NetworkService.getInstance().getDocumentBinary(user, documentId, networkCallback);
    }

    /**
     * Pass-through to NetworkService; a null operationType means no type filter, as
     * confirmOperation uses it.
     */
    public static void getOperationsList(final DSSUser user, final OperationType operationType, final String id, final DSSOperationsNetworkCallback networkCallback) {
        NetworkService.getInstance().getOperations(user, operationType, id, networkCallback);
    }

    /**
     * Returns null when sourceType rejects the text; otherwise the api importer parses it.
     */
    protected static DSSOperation importOperation(String operationData) {
        SourceType sourceType = sourceType(operationData);
        if (sourceType != null) {
            return sourceType.importer().importOperation(operationData);
        }
        return null;
    }

    /**
     * Same three-stage flow as confirmOperation. LOADER fetches each document description in turn,
     * and SHOW_OPERATION signs the documents collected in options.confirmedDocuments.
     */
    public static void signDocuments(final DSSUser user, final ArrayList<String> documentIds, final SignParams signParams, final DSSSignResultNetworkCallback networkCallback) {
        final Method method = Method.SignDocuments;
        DSSUsersManager.checkOptions();
        Logger2.logInfo(TAG, "signDocuments() at step " + getOptions().flow + "; doc ids = " + documentIds);
        switch (getOptions().flow) {
            case INIT:
                // Rejects a null or empty id list up front with DSSNetworkError(3), so later
                // stages start with at least one id to remove.
                if (documentIds == null || documentIds.isEmpty()) {
                    clearOptions();
                    if (networkCallback != null) networkCallback.error(new DSSNetworkError(3));
                    return;
                }
                // A fresh copy of the ids is recorded instead of the caller's list.
                getOptions().signOperation(user, new ArrayList<>(documentIds), signParams, networkCallback);
                UIManager.startDevicesLoader(true, MyDss.getInstance().getContext(), method, getOptions());
                break;
            case LOADER:
                // Takes the first pending id; getDocumentsDescription removes the rest, one per
                // completed request.
                String documentId = getOptions().documentIds.remove(0);
                getDocumentsDescription(user, documentId, method, networkCallback);
                break;
            case SHOW_OPERATION:
                // signParams is this call's argument, which step() supplies from options.params.
                DSSOperationsManagerNonQual.signDocuments(user, getOptions().confirmedDocuments, signParams, new DSSSignResultNetworkCallback() {
                    @Override
                    public void error(DSSNetworkError error) {
                        UIManager.notifyClose(false);
                        clearOptions();
                        if (networkCallback != null) networkCallback.error(error);
                    }

                    @Override
                    public void success(SignResults[] result) {
                        UIManager.notifyClose(false);
                        clearOptions();
                        if (networkCallback != null) networkCallback.success(result);
                    }
                });
                break;
            default:
        }
    }

    public static void signDocuments(final DSSUser user, final ApproveRequest request, final DSSSignResultNetworkCallback networkCallback) {
        DSSOperationsManagerNonQual.signDocuments(user, request, networkCallback);
    }

    /**
     * Accepts only non-empty text that starts with { and ends with }: {"id":1} gives api, while
     * null, empty text or [1] give null. No further JSON check is made here.
     */
    protected static SourceType sourceType(String operationData) {
        if (operationData == null || operationData.isEmpty() || !operationData.startsWith("{") || !operationData.endsWith("}")) {
            return null;
        }
        return SourceType.api;
    }

    /**
     * Moves a method to the given stage. The flow is written to the current options and
     * initOptions(options) runs. The method is then called again with arguments read back from the
     * options, so its switch takes the branch for the new stage.
     */
    protected static void step(Method method, Flow flow, DSSUsersManager.Options options) {
        getOptions().flow = flow;
        DSSUsersManager.initOptions(options);
        Options opts = getOptions();
        switch (method) {
            case ConfirmOperation:
                confirmOperation(opts.user, opts.operation, opts.signMode, opts.isSelectionEnabled, opts.skipSnippet, opts.approveRequestNetworkCallback);
                break;
            case SignDocuments:
                signDocuments(opts.user, opts.documentIds, opts.params, opts.signResultNetworkCallback);
                break;
            // The offline flow reuses approveRequestNetworkCallback, since its results come back
            // as ApproveRequest objects.
            case SignOfflineDocuments:
                signDocumentsOffline(opts.user, opts.documentIds, opts.params, opts.approveRequestNetworkCallback);
                break;
        }
    }

    /**
     * Walks options.documentIds one request at a time, so descriptions are added in id order. For
     * ids [a, b, c], LOADER removes a, the success for a removes b, and the success for b removes
     * c. After c's description is added, the empty list opens the operation screen.
     */
    private static void getDocumentsDescription(DSSUser tmpUser, String tmpDocumentId, Method method, DSSSignResultNetworkCallback tmpNetworkCallback) {
        DSSOperationsManagerNonQual.getDocumentDescription(tmpUser, tmpDocumentId, new DSSDocumentNetworkCallback() {
            @Override
            public void success(DSSOperation.DSSDocument result) {
                // Each description is appended to the options before the next id is taken;
                // SHOW_OPERATION later signs this collection.
                getOptions().addConfirmOperation(result);
                if (getOptions().documentIds.isEmpty()) {
                    UIManager.notifyClose(false);
                    UIManager.showOperationResult(MyDss.getInstance().getContext(), method, getOptions());
                    return;
                }
                String tmpDocumentId = getOptions().documentIds.remove(0);
                getDocumentsDescription(tmpUser, tmpDocumentId, method, tmpNetworkCallback);
            }

            // One failure ends the walk: the options are cleared and the remaining ids are never
            // requested.
            @Override
            public void error(DSSNetworkError error) {
                UIManager.notifyClose(false);
                clearOptions();
                if (tmpNetworkCallback != null) tmpNetworkCallback.error(error);
            }
        });
    }

    /**
     * Same walk as the overload above for the offline flow; only the callback type differs.
     */
    private static void getDocumentsDescription(DSSUser tmpUser, String tmpDocumentId, Method method, DSSApproveRequestNetworkCallback tmpNetworkCallback) {
        DSSOperationsManagerNonQual.getDocumentDescription(tmpUser, tmpDocumentId, new DSSDocumentNetworkCallback() {
            @Override
            public void success(DSSOperation.DSSDocument result) {
                getOptions().addConfirmOperation(result);
                if (getOptions().documentIds.isEmpty()) {
                    UIManager.notifyClose(false);
                    UIManager.showOperationResult(MyDss.getInstance().getContext(), method, getOptions());
                    return;
                }
                String tmpDocumentId = getOptions().documentIds.remove(0);
                getDocumentsDescription(tmpUser, tmpDocumentId, method, tmpNetworkCallback);
            }

            @Override
            public void error(DSSNetworkError error) {
                UIManager.notifyClose(false);
                clearOptions();
                // The network error is wrapped with build(DSSNetworkError), so the caller finds it
                // through getOnlineConfirmationResult.
                if (tmpNetworkCallback != null) tmpNetworkCallback.error(new ApproveRequest.Builder().build(error));
            }
        });
    }

    /**
     * Offline counterpart of signDocuments, with the same stages, but results and errors come back
     * as ApproveRequest objects.
     */
    public static void signDocumentsOffline(final DSSUser user, final ArrayList<String> documentIds, final SignParams signParams, final DSSApproveRequestNetworkCallback networkCallback) {
        final Method method = Method.SignOfflineDocuments;
        DSSUsersManager.checkOptions();
        Logger2.logInfo(TAG, "signDocumentsOffline() at step " + getOptions().flow + "; doc ids = " + documentIds);
        switch (getOptions().flow) {
            case INIT:
                if (documentIds == null || documentIds.isEmpty()) {
                    clearOptions();
                    // The build(DSSNetworkError) overload is chosen, so the code travels in
                    // onlineConfirmationResult and offlineError stays null.
                    if (networkCallback != null) networkCallback.error(ApproveRequest.builder().build(new DSSNetworkError(3)));
                    return;
                }
                getOptions().signOperationOffline(user, new ArrayList<>(documentIds), signParams, networkCallback);
                UIManager.startDevicesLoader(true, MyDss.getInstance().getContext(), method, getOptions());
                break;
            case LOADER:
                // Takes the first pending id; the ApproveRequest overload of
                // getDocumentsDescription removes the rest.
                String documentId = getOptions().documentIds.remove(0);
                getDocumentsDescription(user, documentId, method, networkCallback);
                break;
            case SHOW_OPERATION:
                // Signs the documents collected during LOADER; both outcomes close the UI and
                // clear the options before the caller's callback runs.
                DSSOperationsManagerNonQual.signDocumentsOffline(user, getOptions().confirmedDocuments, signParams, new DSSApproveRequestNetworkCallback() {
                    @Override
                    public void error(ApproveRequest request) {
                        UIManager.notifyClose(false);
                        clearOptions();
                        if (networkCallback != null) networkCallback.error(request);
                    }

                    @Override
                    public void success(ApproveRequest request) {
                        UIManager.notifyClose(false);
                        clearOptions();
                        if (networkCallback != null) networkCallback.success(request);
                    }
                });
                break;
            default:
        }
    }

    /**
     * Direct pass-through to NetworkService.uploadDocument; no options or flow state are touched.
     */
    public static void uploadDocument(final DSSUser user, final String operationId, final String fileId,
                                      final String mime, final byte[] data, final DSSDocumentIdNetworkCallback networkCallback) {
        NetworkService.getInstance().uploadDocument(user, operationId, fileId, mime, data, networkCallback);
    }

}
