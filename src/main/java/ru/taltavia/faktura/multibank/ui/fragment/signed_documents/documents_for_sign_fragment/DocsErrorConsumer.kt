/*
 * Error hook for the documents request: clears the progress flag and pushes a
 * CustomRequestException with fixed code -101 to the view model's error stream.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import io.reactivex.functions.Consumer

import ru.taltavia.faktura.network.exception.CustomRequestException

class DocsErrorConsumer(private val mapper: DocsRequestMapper) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        mapper.model.progress.onNext(false)
        mapper.model.customError.onNext(CustomRequestException(-101))
    }
}
