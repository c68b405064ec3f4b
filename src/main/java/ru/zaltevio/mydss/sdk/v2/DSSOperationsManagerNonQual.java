package ru.zaltevio.mydss.sdk.v2;

import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;

/**
 * Class with methods for operations with non qualified signature
 */
public class DSSOperationsManagerNonQual {

    /**
     * Confirm signing operation.
     * @param user DSS user, that confirms its operation.
     * @param operation Oeration that has to be confirmed.
     * @param operationDetails Details for pending operation.
     * @param operationMetaDetails Metadetails for operation.
     * @param signMode Sign mode, when confirm operation.
     * @param callback Callback, called after operation is confirmed.
     */
    public static void confirmOperation(DSSUser user,
                                        DSSOperation operation,
                                        List<DSSOperation.DSSDocument> operationDetails,
                                        List<DSSOperation.DSSDocument> operationMetaDetails,
                                        DSSOperationsManager.SignMode signMode,
                                        DSSApproveRequestNetworkCallback callback) {
        // Delegates to the shared NetworkService singleton; the result arrives only through the
        // callback, never as a return value.
        NetworkService.getInstance().approveOperation(user, operation, operationDetails, operationMetaDetails, signMode, callback);
    }

    /**
     * Get document's info.
     * @param user DSS user who has access to document.
     * @param documentId Document's id
     * @param callback Callback, called after document info is fetched.
     */
    public static void getDocumentDescription(DSSUser user, String documentId, DSSDocumentNetworkCallback callback) {
        // Only the document description is fetched here; the PDF preview goes through a separate
        // request in getDocumentPreview.
        NetworkService.getInstance().getDocument(user, documentId, callback);
    }

    /**
     * Get document's preview.
     * @param user DSS user who has access to document.
     * @param documentId Document's id
     * @param callback Callback, called after document preview (PDF) is fetched.
     */
    public static void getDocumentPreview(DSSUser user, String documentId, DSSPDFNetworkCallback callback) {
        // Unlike getDocumentRawPDF, no page, height or output format is passed.
        NetworkService.getInstance().getPdf(user, documentId, callback);
    }

    /**
     * Get raw PDF of a document.
     * @param user DSS user who has access to document.
     * @param documentId Document's id.
     * @param page Page number.
     * @param height Height of PDF.
     * @param callback Callback, called after response with the PDF is fetched.
     */
    public static void getDocumentRawPDF(DSSUser user, String documentId, int page, int height, DSSPDFNetworkCallback callback) {
        // Note the argument order: height comes before page here, while this method takes page
        // before height.
        NetworkService.getInstance().getDocumentPdf(user, documentId, NetworkRequest.OutputFormat.raw, height, page, callback);
    }

    /**
     * Sign list of documents.
     * @param user DSS user who signs documents.
     * @param documents Documents to be signed.
     * @param params Params for signing operation.
     * @param callback Callback, called after response with signature is fetched.
     */
    public static void signDocuments(DSSUser user, List<DSSOperation.DSSDocument> documents, DSSOperationsManager.SignParams params, DSSSignResultNetworkCallback callback) {
        // Online signing, where the signature comes back in the callback. For a two-step flow, see
        // signDocumentsOffline.
        NetworkService.getInstance().signDocuments(user, documents, params, callback);
    }

    /**
     * Prepare an approve request for signing documents offline.
     * @param user DSS user that signs details.
     * @param documents Documents to be signed.
     * @param params params for signing operation.
     * @param callback Callback, called after response with approve request is fetched.
     */
    public static void signDocumentsOffline(DSSUser user, List<DSSOperation.DSSDocument> documents, DSSOperationsManager.SignParams params, DSSApproveRequestNetworkCallback callback) {
        // Step one of the offline flow. It only prepares an ApproveRequest, which is later passed
        // to confirmOperation or signDocuments.
        NetworkService.getInstance().prepareSignRequest(user, documents, params, callback);
    }

    /**
     * Confirm operation using {@link ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.ApproveRequest} fetched previously via method {@link #signDocumentsOffline(DSSUser, List, DSSOperationsManager.SignParams, DSSApproveRequestNetworkCallback)}.
     * @param user DSS user who confirms operation.
     * @param approveRequest Request for approve with document details returned from server and signed.
     * @param callback Callback called after response from server is fetched.
     */
    public static void confirmOperation(DSSUser user, DSSOperationsManager.ApproveRequest approveRequest, DSSNetworkCallback callback) {
        // Step two of the offline flow. The approveRequest should be the one returned by
        // signDocumentsOffline.
        NetworkService.getInstance().confirmRequest(user, approveRequest, callback);
    }

    /**
     * Sign and confirm documents using {@link ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.ApproveRequest} fetched previously via method {@link #signDocumentsOffline(DSSUser, List, DSSOperationsManager.SignParams, DSSApproveRequestNetworkCallback)}
     * @param user DSS user who confirms operation.
     * @param approveRequest Request for approve with document details returned from server.
     * @param callback Callback call after response from server is fetched
     */
    public static void signDocuments(DSSUser user, DSSOperationsManager.ApproveRequest approveRequest, DSSSignResultNetworkCallback callback) {
        // Same name as the online signDocuments, but the overload taking an ApproveRequest signs
        // using the prepared request instead of a document list.
        NetworkService.getInstance().signWithRequest(user, approveRequest, callback);
    }
}
