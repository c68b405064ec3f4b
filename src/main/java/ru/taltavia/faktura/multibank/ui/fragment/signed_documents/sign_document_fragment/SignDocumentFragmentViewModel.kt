/*
 * Signs a document through the DSS SDK and reloads the list of documents waiting for a signature.
 * Calls to signDocument or success push into the event subject, and documentsListResponse turns
 * each event into a server request. That request stores the fetched documents and reports through
 * the success, customError, progress and networkError subjects, which the fragment reads as
 * LiveData. confirmOperation publishes its ApproveRequest into a subject that is replaced on every
 * confirmOperationData call, so the observer must be created before confirmOperation runs.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents.sign_document_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData

import io.reactivex.BackpressureStrategy.LATEST
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlin.Unit

import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.ApproveRequest
import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager.SignMode
import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.model.DocToSign.OptionToConfirm
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IDocumentToSignInteractor
import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.storage.IDssUserInteractor
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

/**
 * Sign document fragment view model.
 */
class SignDocumentFragmentViewModel(
        private val documentToSignInteractor: IDocumentToSignInteractor,
        private val docToSignListInteractor: IDocToSignListInteractor,
        private val dssUserInteractor: IDssUserInteractor,
        private val dssOperationInteractor: IDssOperationInteractor,
        private val getDssDataInteractor: IGetDssDataInteractor
) : ISignDocumentFragmentViewModel {
    /**
     * Each emission starts a documents request in documentsListResponse, but only while that
     * LiveData is observed: a PublishSubject keeps nothing for later subscribers.
     */
    private val event = PublishSubject.create<Unit>()
    private var success = PublishSubject.create<Unit>()

    private val selectedOptions = BehaviorSubject.create<List<OptionToConfirm>>()

    // Operation confirm.
    private var confirmOperation = BehaviorSubject.create<ApproveRequest>()

    // Sign document.
    private val otpCode = PublishSubject.create<String>()
    private var customError = PublishSubject.create<CustomRequestException>()
    /**
     * Set to true when a request is triggered and back to false after each response or failure.
     */
    private var progress = PublishSubject.create<Boolean>()

    // Error.
    private val networkError = PublishSubject.create<Boolean>()

    override fun documentToSignData(): LiveData<DocToSign> =
            documentToSignInteractor.get().toFlowable(LATEST).toLiveData()

    /**
     * A null code is pushed to otpCode as an empty string, then progress is shown and the list
     * reload is triggered.
     */
    override fun signDocument(code: String?) {
        otpCode.onNext(code ?: "")
        progress.onNext(true)
        event.onNext(Unit)
    }

    /**
     * Triggers the same reload as signDocument, without an OTP code.
     */
    override fun success() {
        event.onNext(Unit)
        progress.onNext(true)
    }

    /**
     * LATEST keeps only the newest value when the LiveData lags behind the subject.
     */
    override fun customErrorData(): LiveData<CustomRequestException> = customError.toFlowable(LATEST).toLiveData()

    override fun progressData(): LiveData<Boolean> = progress.toFlowable(LATEST).toLiveData()

    override fun networkData(): LiveData<Boolean> = networkError.toFlowable(LATEST).toLiveData()

    override fun successData(): LiveData<Unit> = success.toFlowable(LATEST).toLiveData()

    override fun updateSelectedOption(options: List<OptionToConfirm>) {
        selectedOptions.onNext(options)
    }

    override fun confirmOperation() {
        // Both callbacks forward a non-null ApproveRequest to the same subject, so the observer
        // must tell success from error by the request itself; a null request emits nothing.
        DSSOperationsManager.confirmOperation(dssUserInteractor.value(),
                dssOperationInteractor.value(), SignMode.Online, false, false,
                object : DSSApproveRequestNetworkCallback {
                    override fun success(approveRequest: ApproveRequest?) {
                        approveRequest?.let {
                            confirmOperation.onNext(it)
                        }
                    }

                    override fun error(approveRequest: ApproveRequest?) {
                        approveRequest?.let {
                            confirmOperation.onNext(it)
                        }
                    }
                }
        )
    }

    /**
     * The view model is a single one: each new fragment's observer gets a new subject, so a former
     * operation's result is not replayed into it; the subject replays its own result to the same
     * observer when it comes back from the DSS UI.
     */
    override fun confirmOperationData(): LiveData<ApproveRequest> {
        // LiveData objects returned by earlier calls stay bound to the replaced subject and get no
        // further results.
        confirmOperation = BehaviorSubject.create()
        return confirmOperation.toFlowable(LATEST).toLiveData()
    }

    override fun dssOperationData(): LiveData<DSSOperation> = dssOperationInteractor.get().toFlowable(LATEST).toLiveData()

    override fun updateDssData() {
        getDssDataInteractor.execute()
    }

    override fun documentsToSignListData() = docToSignListInteractor.get().toFlowable(LATEST).toLiveData()

    /**
     * switchMap drops a request still in flight when a new event arrives, so only the latest
     * request's response is handled.
     */
    override fun documentsListResponse() = event.switchMap {
        // The bank id is read at each event, so a bank switched between calls applies to the next
        // request.
        val map = ApiProvider.generateCommonInfo().apply {
            put("bankId", BanksHelper.getSelectedBankId().toString())
        }
        ApiProvider.get().getDocsToSign(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    progress.onNext(false)
                    networkError.onNext(true)
                }
                .onErrorResumeNext(Observable.empty())
                .map {
                    // A resultCode of 0 means success: the stored list is replaced before success
                    // fires, so observers of the list already see the new documents.
                    if (it.resultCode == 0) {
                        docToSignListInteractor.update(it.`object`.documents)
                        success.onNext(Unit)
                    } else {
                        try {
                            // Only CustomRequestException is caught here; its message is logged
                            // and passed to the fragment.
                            ErrorHandler.processErrors(it.raw)
                        } catch (e: CustomRequestException) {
                            FakturaLog.d("OkHttp", "DocumentsForSignFragmentViewModel " + e.message)
                            customError.onNext(e)
                        }
                    }
                    // Runs after both branches, so every response hides progress; the map yields
                    // Unit, and one Unit is emitted per response.
                    progress.onNext(false)
                }
    }.toFlowable(LATEST).toLiveData()
}
