/*
 * Acts as a view model that writes operation, can-revoke and revoke-info values through their
 * interactors and exposes the last two as LiveData. Reads wrap each interactor's get() stream as a
 * Flowable with LATEST backpressure, so a slow observer sees only the newest value. Each call to a
 * data method builds a new LiveData.
 */
package ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.PfmOperation
import ru.taltavia.faktura.multibank.model.RevokeInfo
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor

class PfmOperationDetailViewModel(
    private val pfmOperationInteractor: IPfmOperationInteractor,
    private val canRevokeInteractor: ICanRevokeInteractor,
    private val revokeInfoInteractor: IRevokeInfoInteractor
) : IPfmOperationDetailViewModel {
    override fun updateOperation(operation: PfmOperation) = pfmOperationInteractor.update(operation)

    override fun updateCanRevoke(canRevoke: Boolean) = canRevokeInteractor.update(canRevoke)

    override fun updateRevokeInfo(revokeInfo: RevokeInfo) = revokeInfoInteractor.update(revokeInfo)

    /**
     * LiveDataReactiveStreams subscribes while the LiveData has active observers and cancels when
     * it has none.
     */
    override fun canRevokeData(): LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(canRevokeInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    override fun revokeInfoData(): LiveData<RevokeInfo> =
        LiveDataReactiveStreams.fromPublisher(revokeInfoInteractor.get().toFlowable(BackpressureStrategy.LATEST))

}
