/*
 * Defines what the sign-document view model offers. It exposes read-only LiveData streams for
 * progress, network state, errors, success, the documents to sign and signing-service operations,
 * plus the actions the fragment calls to confirm, pick options, refresh data and sign.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment

import androidx.lifecycle.LiveData
import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.network.exception.CustomRequestException

interface ISignDocumentFragmentViewModel {

    fun progressData(): LiveData<Boolean>
    fun networkData(): LiveData<Boolean>
    fun customErrorData(): LiveData<CustomRequestException>
    fun success()
    fun successData(): LiveData<Unit>

    fun documentToSignData(): LiveData<DocToSign>
    fun documentsToSignListData(): LiveData<ArrayList<DocToSign>>

    fun dssOperationData(): LiveData<DSSOperation>
    fun confirmOperationData(): LiveData<DSSOperationsManager.ApproveRequest>
    fun documentsListResponse(): LiveData<Unit>

    fun confirmOperation()
    fun updateSelectedOption(options: List<DocToSign.OptionToConfirm>)
    fun updateDssData()
    /**
     * The code is nullable, so implementations must handle a call made without one.
     */
    fun signDocument(code: String?)
}
