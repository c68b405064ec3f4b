/*
 * View model for the documents-to-sign screen: it exposes interactor streams as LiveData, forwards
 * updates to the interactors and drives the document list request. getDocumentsForSignList pushes
 * a trigger into a PublishSubject, and documentsListResponse switches each trigger to a
 * DocsRequestMapper request. That request's mappers write results, progress and errors back
 * through docToSignListInteractor and the public progress and customError subjects. Every LiveData
 * here comes from LiveDataReactiveStreams, so its source is subscribed only while the LiveData has
 * an active observer.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.documents_for_sign_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor
import ru.taltavia.faktura.multibank.storage.IDssUserInteractor
import ru.taltavia.faktura.multibank.storage.ILoginValueInteractor
import ru.taltavia.faktura.network.exception.CustomRequestException

/**
 * docToSignListInteractor is public because DocsResponseMapper writes the fetched list through it.
 */
class DocumentsForSignFragmentViewModel(val docToSignListInteractor: IDocToSignListInteractor,
                                        private val loginValueInteractor: ILoginValueInteractor,
                                        private val documentToSignInteractor: IDocumentToSignInteractor,
                                        private val dssUserInteractor: IDssUserInteractor,
                                        private val dssOperationInteractor: IDssOperationInteractor,
                                        private val dssOperationListInteractor: IDssOperationListInteractor,
                                        private val dssOperationHistoryListInteractor: IDssOperationHistoryListInteractor,
                                        private val getDssDataInteractor: IGetDssDataInteractor
) : IDocumentsForSignFragmentViewModel {
    /**
     * Refresh trigger. As a PublishSubject it keeps no value, so a trigger sent while no request
     * pipeline is subscribed is dropped.
     */
    private var event: PublishSubject<Unit> = PublishSubject.create()
    var progress: PublishSubject<Boolean> = PublishSubject.create()
    var customError: PublishSubject<CustomRequestException> = PublishSubject.create()

    override fun documentsToSignData(): LiveData<ArrayList<DocToSign>> {
        // Each call builds a new LiveData with its own subscription, and LATEST keeps only the
        // newest item when the observer lags.
        return LiveDataReactiveStreams.fromPublisher(docToSignListInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun loginData(): LiveData<String> {
        return LiveDataReactiveStreams.fromPublisher(loginValueInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun updateDocumentToSign(docToSign: DocToSign) {
        documentToSignInteractor.update(docToSign)
    }

    override fun updateDssUser(dssUser: DSSUser?) {
        // A null user is ignored rather than stored.
        dssUser?.let { dssUserInteractor.update(it) }
    }

    override fun updateDssOperation(operation: DSSOperation) {
        dssOperationInteractor.update(operation)
    }

    override fun dssOperationsData(): LiveData<ArrayList<DSSOperation>> {
        return LiveDataReactiveStreams.fromPublisher(dssOperationListInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun dssOperationsHistoryData(): LiveData<ArrayList<DSSOperationsHistory.AuditRecord>> {
        return LiveDataReactiveStreams.fromPublisher(dssOperationHistoryListInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun updateDssData() {
        getDssDataInteractor.execute()
    }

    override fun documentsListResponse(): LiveData<Unit?> {
        // switchMap disposes an in-flight request when a new trigger arrives, so only the latest
        // response reaches DocsResponseMapper. Each call creates a new pipeline, so each observed
        // LiveData from it sends its own request per trigger.
        return LiveDataReactiveStreams.fromPublisher(event.switchMap(DocsRequestMapper(this)).toFlowable(BackpressureStrategy.LATEST))
    }

    override fun getDocumentsForSignList() {
        // progress is set to true after the trigger, and the mappers set it back to false on the
        // main thread when the request ends.
        event.onNext(Unit)
        progress.onNext(true)
    }

    override fun customErrorData(): LiveData<CustomRequestException> {
        return LiveDataReactiveStreams.fromPublisher(customError.toFlowable(BackpressureStrategy.LATEST))
    }

    override fun progressData(): LiveData<Boolean> {
        return LiveDataReactiveStreams.fromPublisher(progress.toFlowable(BackpressureStrategy.LATEST))
    }

}
