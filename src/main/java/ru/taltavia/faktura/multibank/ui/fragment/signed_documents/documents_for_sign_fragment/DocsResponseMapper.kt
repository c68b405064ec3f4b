/*
 * Maps a documents-to-sign response into view model updates: on resultCode 0 the document list is
 * stored and a global loaded flag is set; otherwise ErrorHandler reads the raw response.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import io.reactivex.functions.Function

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.DocsToSign
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

class DocsResponseMapper(private val mapper: DocsRequestMapper) : Function<ApiResponse<DocsToSign>, Unit?> {

    override fun apply(it: ApiResponse<DocsToSign>) {
        if (it.resultCode == 0) {
            mapper.model.docToSignListInteractor.update(it.`object`.documents)
            FakturaApp.IS_DOCUMENTS_ALREADY_LOAD = true
        } else {
            try {
                // A CustomRequestException thrown here is logged and forwarded to customError;
                // other exceptions are not caught.
                ErrorHandler.processErrors(it.raw)
            } catch (e: CustomRequestException) {
                FakturaLog.d("OkHttp", "DocumentsForSignFragmentViewModel ${e.message}")
                mapper.model.customError.onNext(e)
            }
        }
        // Runs on both branches, so the progress indicator is cleared after success or after a
        // handled error.
        mapper.model.progress.onNext(false)
    }
}
