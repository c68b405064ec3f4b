/*
 * Converts the two interactors' Rx streams into LiveData for the success screen.
 * BackpressureStrategy.LATEST keeps only the newest item when the observer falls behind.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.success_sign_document_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable

import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor

class SignDocumentSuccessFragmentViewModel(
    private val documentToSignInteractor: IDocumentToSignInteractor,
    private val dssOperationInteractor: IDssOperationInteractor
    ): ISignDocumentSuccessFragmentViewModel {


    /**
     * Merges two sources, so the text shows whichever emitted last. For example, a DSS operation
     * emitting after the document replaces fileName with its caption. A missing description or
     * caption gives an empty string.
     */
    override fun nameData(): LiveData<String> = LiveDataReactiveStreams.fromPublisher(
        Observable.merge(
            documentToSignInteractor.get().map { doc -> doc.fileName },
            dssOperationInteractor.get().map { sign -> sign.description?.caption ?: "" }
        ).toFlowable(BackpressureStrategy.LATEST)
    )

    /**
     * Each call builds a new LiveData, which subscribes to the interactor while it has active
     * observers.
     */
    override fun documentToSignData(): LiveData<DocToSign?> = LiveDataReactiveStreams.fromPublisher(
        documentToSignInteractor.get().toFlowable(BackpressureStrategy.LATEST)
    )
}
