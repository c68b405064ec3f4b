/*
 * Connects the revoke screen to three storage interactors: it exposes the stored operation as
 * LiveData and forwards the refreshed revoke flag and info to storage.
 */
package ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.PfmOperation
import ru.taltavia.faktura.multibank.model.RevokeInfo
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor

class RevokeReasonViewModel(
        private val pfmOperationInteractor: IPfmOperationInteractor,
        private val canRevokeInteractor: ICanRevokeInteractor,
        private val revokeInfoInteractor: IRevokeInfoInteractor
) : IRevokeReasonViewModel {

    /**
     * Each call wraps the interactor's stream in a new Flowable that keeps only the latest item
     * under backpressure; LiveDataReactiveStreams subscribes while the LiveData has active
     * observers.
     */
    override fun pfmOperationData(): LiveData<PfmOperation> {
        return LiveDataReactiveStreams.fromPublisher(pfmOperationInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST))
    }

    /**
     * Both update methods pass the value straight to their interactor, with no checks or thread
     * switching here.
     */
    override fun updateCanRevoke(canRevoke: Boolean) {
        canRevokeInteractor.update(canRevoke)
    }

    override fun updateRevokeInfo(revokeInfo: RevokeInfo) {
        revokeInfoInteractor.update(revokeInfo)
    }
}
