/*
 * Turns a server reply into a typed result. The static parse(Payload, RequestEnum) picks a parser
 * subclass from the request kind, runs its parse(Payload) and attaches the parser object itself to
 * the returned ResponseItem, so callers read results through that subclass's getters. Most
 * subclasses take the payload text through Utilities.getNestedJson and fill their fields in
 * parse(JSONObject), while the PDF and binary-content parsers read bytes or a File directly from
 * the Payload. Exceptions thrown while parsing are logged by the dispatcher, which then returns a
 * success item with no data attached.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class NetworkResponse {
    private static final String TAG = "NetworkResponse";

    /**
     * Per-kind entry point given the raw reply; every JSON-based subclass here routes to
     * parse(JSONObject) and returns a new success item regardless of what it found.
     */
    abstract ResponseItem parse(Payload payload) throws Exception;

    /**
     * Fills the subclass's fields from an already extracted JSON object; the subclasses that read
     * raw data leave it empty.
     */
    abstract void parse(JSONObject json) throws Exception;

    protected static ResponseItem parse(Payload payload, Request.RequestEnum requestEnum) {
        NetworkResponse response = null;
        // Starts as success so that METHOD_NONE and any parse failure still yield a success item,
        // only without data.
        ResponseItem responseItem = ResponseItem.createSuccess();
        // Several request kinds share one parser; for example the five device online, update, add
        // and check kinds all produce a UserResponse.
        switch (requestEnum) {
            case METHOD_POLICY:
                response = new PolicyResponse();
                break;
            case METHOD_POLICY_SIGN_SERVER:
            case METHOD_POLICY_SIGN_SERVER_EXTENDED:
                response = new PolicySignServerResponse();
                break;
            case METHOD_DEVICE_ONLINE:
            case METHOD_DEVICE_ONLINE_WITH_KINIT:
            case METHOD_DEVICE_UPDATE:
            case METHOD_DEVICE_ADD:
            case METHOD_DEVICE_CHECK:
                response = new UserResponse();
                break;
            case METHOD_DEVICES:
            case METHOD_DEVICE_GET_BY_KID:
                response = new DevicesResponse();
                break;
            case METHOD_DEVICE_CONFIRM:
            case METHOD_DEVICE_VERIFY:
                response = new DeviceResponse();
                break;
            case METHOD_OPERATIONS:
                response = new OperationsInfoResponse();
                break;
            case METHOD_OPERATIONS_SIGN:
                response = new SignResultsResponse();
                break;
            case METHOD_DATA_UPLOAD:
                response = new DocumentIdResponse();
                break;
            case METHOD_DATA_DOC_ID:
                response = new DocumentResponse();
                break;
            case METHOD_DATA_PREVIEW:
                response = new PDFResponse();
                break;
            case METHOD_DATA_CONTENT:
                response = new DocumentBinaryDataResponse();
                break;
            case METHOD_CERTIFICATE_CREATE:
                response = new CertificateResponse();
                break;
            case METHOD_CERTIFICATES:
                response = new CertificateListResponse();
                break;
            case METHOD_OPERATIONS_HISTORY:
                response = new OperationsHistoryResponse();
                break;
            case METHOD_NONE:
                // METHOD_NONE skips parsing entirely, whereas an unlisted kind falls to
                // EmptyResponse below and still gets that empty parser attached as data.
                response = null;
                break;
            default:
                response = new EmptyResponse();
                break;
        }
        if (response != null)
            try {
                // The subclass's item replaces the default, and setData runs only after parse
                // returns normally; if it throws, the default item comes back without data, so a
                // caller casting getData to a subclass must allow for a missing value.
                responseItem = response.parse(payload);
                responseItem.setData(response);
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(TAG, "Caught exception while parsing response", e);
            }
        return responseItem;
    }

    /**
     * Parser for kinds without a body to read: it ignores the payload and reports success.
     */
    protected static class EmptyResponse extends NetworkResponse {
        @Override
        ResponseItem parse(Payload payload) throws Exception {
            return ResponseItem.createSuccess();
        }

        @Override
        void parse(JSONObject json) throws Exception {

        }
    }

    protected static class PolicyResponse extends NetworkResponse {
        /**
         * Null until parse runs, and stays null if the JSON step throws before the assignment.
         */
        private DSSParams params;

        protected DSSParams getParams() {
            return params;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            // Exceptions from getNestedJson or DSSParams parsing are not caught here; they
            // propagate to the static dispatcher, which logs them.
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        protected void parse(JSONObject json) {
            // The builder parses the JSON first and build is called only after that, so params
            // changes in a single assignment at the end.
            DSSParams.Builder paramsBuilder = DSSParams.builder();
            paramsBuilder.parse(json);
            params = paramsBuilder.build();
        }

        @Override
        public String toString() {
            // Prints three flags when params is set and a fixed placeholder before parse has run.
            return params != null ? "PolicyResponse{" +
                    "selfRegistrationEnabled=" + params.isSelfRegistrationEnabled() +
                    ", externalLoginRequired=" + params.isExternalLoginRequired() +
                    ", keyActivationRequired=" + params.isKeyActivationRequired() +
                    '}' : "PolicyResponse{null}";
        }
    }

    /**
     * Same flow as PolicyResponse but builds DSSSignServerParams; the dispatcher uses it for both
     * the basic and extended sign-server policy kinds.
     */
    protected static class PolicySignServerResponse extends NetworkResponse {
        private DSSSignServerParams params;

        protected DSSSignServerParams getParams() {
            return params;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) {
            DSSSignServerParams.Builder paramsBuilder = DSSSignServerParams.builder();
            paramsBuilder.parse(json);
            params = paramsBuilder.build();
        }
    }

    protected static class UserResponse extends NetworkResponse {
        private DSSUser user;

        protected DSSUser getUser() {
            return user;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // The whole JSON object is re-serialized to a string and handed to
            // DSSUsersManager.importDSSUser.
            user = DSSUsersManager.importDSSUser(json.toString());
        }
    }

    /**
     * Used for both the device list kind and the get-by-kid kind.
     */
    protected static class DevicesResponse extends NetworkResponse {
        private DSSDevice[] devices;

        protected DSSDevice[] getDevices() {
            return devices;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // A missing or JSON-null devices key leaves devices null, while an empty array yields
            // a zero-length array, so callers must tell the two apart; each element must be an
            // object, since getJSONObject throws otherwise and aborts the whole parse.
            if (json.has("devices") && !json.isNull("devices")) {
                JSONArray devicesArray = json.getJSONArray("devices");
                devices = new DSSDevice[devicesArray.length()];
                for (int i = 0; i < devicesArray.length(); ++i) {
                    JSONObject singleDeviceJson = devicesArray.getJSONObject(i);
                    // Each element is turned back into a string so DSSDevicesManager.importDevice
                    // can parse it on its own, keeping the same index as in the JSON array.
                    devices[i] = DSSDevicesManager.importDevice(singleDeviceJson.toString());
                }
            }
        }
    }

    protected static class DeviceResponse extends NetworkResponse {
        private DSSDevice device;

        protected DSSDevice getDevice() {
            return device;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // Used for device confirm and verify; the whole reply object is imported as one
            // device.
            device = DSSDevicesManager.importDevice(json.toString());
        }
    }

    protected static class OperationsInfoResponse extends NetworkResponse {
        private DSSOperation[] operations;

        protected DSSOperation[] getOperations() {
            return operations;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // Same null-versus-empty rule as DevicesResponse: without an operations key the field
            // stays null. Operations are collected in a list first and then copied into an array
            // of exactly that size, in JSON order.
            if (json.has("operations") && !json.isNull("operations")) {
                JSONArray operationsArray = json.getJSONArray("operations");
                ArrayList<DSSOperation> infoArrayList = new ArrayList<>();
                for (int i = 0; i < operationsArray.length(); i++) {
                    JSONObject singleOperationJson = operationsArray.getJSONObject(i);
                    DSSOperation operation = DSSOperationsManager.importOperation(singleOperationJson.toString());
                    infoArrayList.add(operation);
                }
                operations = new DSSOperation[infoArrayList.size()];
                if (infoArrayList.size() > 0)
                    infoArrayList.toArray(operations);
            }
        }
    }

    protected static class SignResultsResponse extends NetworkResponse {
        private DSSOperationsManager.SignResults[] signResults;

        protected DSSOperationsManager.SignResults[] getSignResults() {
            return signResults;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            if (json.has("results") && !json.isNull("results")) {
                JSONArray resultsArray = json.getJSONArray("results");
                // The array is sized from the JSON array, and each slot is filled by a fresh
                // SignResults.Builder parsing the element at the same index.
                signResults = new DSSOperationsManager.SignResults[resultsArray.length()];
                for (int i = 0; i < resultsArray.length(); ++i) {
                    JSONObject singleResultJson = resultsArray.getJSONObject(i);
                    DSSOperationsManager.SignResults.Builder builder = new DSSOperationsManager.SignResults.Builder();
                    builder.parse(singleResultJson);
                    signResults[i] = builder.build();
                }
            }
        }
    }

    protected static class DocumentIdResponse extends NetworkResponse {
        private String documentId;

        protected String getDocumentId() {
            return documentId;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // docId is read only when present and non-null; otherwise documentId stays null.
            if (json.has("docId") && !json.isNull("docId"))
                documentId = Utilities.getStringOrNull(json, "docId");
        }
    }

    protected static class DocumentResponse extends NetworkResponse {
        private DSSOperation.DSSDocument document;

        protected DSSOperation.DSSDocument getDocument() {
            return document;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            DSSOperation.DSSDocument.Builder builder = DSSOperation.DSSDocument.builder();
            // builder.parse reports whether the JSON was usable; on false the document is reset to
            // null and the JSON is logged at debug level, yet the returned item is still success,
            // so callers must check getDocument for null.
            if (builder.parse(json))
                document = builder.build();
            else {
                Logger2.logDebug(TAG, "Skipping document with invalid JSON " + json.toString());
                document = null;
            }
        }
    }

    protected static class DocumentBinaryDataResponse extends NetworkResponse {
        private File data;

        public File getData() {
            return data;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            // Takes the reply as a File from the Payload rather than as JSON; the JSON hook below
            // does nothing.
            data = payload.getFile();
            return ResponseItem.createSuccess();
        }

        @Override
        void parse(JSONObject json) throws Exception {

        }
    }

    protected static class PDFResponse extends NetworkResponse {
        private byte[] pdf;
        private int pageCount;

        public int getPageCount() {
            return pageCount;
        }

        public byte[] getPdf() {
            return pdf;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            // Keeps the raw payload bytes as the PDF and takes pageCount from payload.getSize();
            // no JSON is involved.
            pdf = payload.getBytes();
            pageCount = payload.getSize();
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {

        }
    }

    protected static class CertificateResponse extends NetworkResponse {
        private DSSCertificate certificate;

        protected DSSCertificate getCertificate() {
            return certificate;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // The reply object is re-serialized and imported as a single certificate.
            certificate = DSSCertificatesManager.importCertificate(json.toString());
        }
    }

    protected static class CertificateListResponse extends NetworkResponse {
        private DSSCertificate[] certificates;

        protected DSSCertificate[] getCertificates() {
            return certificates;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // Same rule again: a missing or null certificates key leaves the field null, an empty
            // array gives a zero-length array, and each element is imported at its own index.
            if (json.has("certificates") && !json.isNull("certificates")) {

                JSONArray certificateArray = json.getJSONArray("certificates");
                certificates = new DSSCertificate[certificateArray.length()];
                for (int i = 0; i < certificateArray.length(); ++i) {
                    DSSCertificate certificate = DSSCertificatesManager.importCertificate(certificateArray.getJSONObject(i).toString());
                    certificates[i] = certificate;
                }
            }
        }
    }

    protected static class OperationsHistoryResponse extends NetworkResponse {
        private DSSOperationsHistory history;

        protected DSSOperationsHistory getHistory() {
            return history;
        }

        @Override
        ResponseItem parse(Payload payload) throws Exception {
            ResponseItem responseItem = ResponseItem.createSuccess();
            parse(Utilities.getNestedJson(payload.getText()));
            return responseItem;
        }

        @Override
        void parse(JSONObject json) throws Exception {
            // Parse the entire history object.
            history = new DSSOperationsHistory();

            // A new history is created on every call, so totalCount and bookmark keep
            // DSSOperationsHistory's own defaults when absent; when present, getInt throws on a
            // value it cannot convert to an int, JSON null included, which aborts the parse.
            if (json.has("totalCount"))
                history.setTotalCount(json.getInt("totalCount"));

            if (json.has("bookmark"))
                history.setBookmark(json.getInt("bookmark"));

            // Each record object is passed to addRecordFromJson in array order; a non-object
            // element makes getJSONObject throw.
            if (json.has("records") && !json.isNull("records")) {
                JSONArray recordsArray = json.getJSONArray("records");
                for (int i = 0; i < recordsArray.length(); i++)
                    history.addRecordFromJson(recordsArray.getJSONObject(i));
            }
        }
    }
}
