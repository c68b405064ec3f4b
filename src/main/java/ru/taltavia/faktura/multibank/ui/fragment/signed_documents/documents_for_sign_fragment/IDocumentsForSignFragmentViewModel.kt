/*
 * Contract for the documents-to-sign screen's view model: LiveData getters for documents, login,
 * DSS operations, history, progress and errors, plus calls that store a selected document, DSS
 * user or operation and start refreshes.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import androidx.lifecycle.LiveData

import java.util.ArrayList

import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.network.exception.CustomRequestException

interface IDocumentsForSignFragmentViewModel {
    fun documentsToSignData(): LiveData<ArrayList<DocToSign>>
    fun loginData(): LiveData<String>
    fun updateDocumentToSign(docToSign: DocToSign)
    fun updateDssUser(dssUser: DSSUser?)
    fun updateDssOperation(operation: DSSOperation)
    fun dssOperationsData(): LiveData<ArrayList<DSSOperation>>
    fun dssOperationsHistoryData(): LiveData<ArrayList<DSSOperationsHistory.AuditRecord>>
    fun updateDssData()
    fun documentsListResponse(): LiveData<Unit?>
    /**
     * Triggers a document list request. Its results arrive through documentsListResponse,
     * progressData and customErrorData.
     */
    fun getDocumentsForSignList()
    fun customErrorData(): LiveData<CustomRequestException>
    fun progressData(): LiveData<Boolean>
}
