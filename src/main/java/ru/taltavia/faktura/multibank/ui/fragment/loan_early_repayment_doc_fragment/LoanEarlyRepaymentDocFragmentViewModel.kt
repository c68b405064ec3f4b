/*
 * Forwards the revoke flag and revoke info into their interactors, and exposes each interactor's
 * stream to the UI as LiveData. Each getter wraps the stream with LiveDataReactiveStreams and
 * keeps only the latest value under backpressure.
 */
package ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.RevokeInfo
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor

class LoanEarlyRepaymentDocFragmentViewModel(
    private val canRevokeInteractor: ICanRevokeInteractor,
    private val revokeInfoInteractor: IRevokeInfoInteractor
) : ILoanEarlyRepaymentDocFragmentViewModel {

    override fun updateCanRevoke(canRevoke: Boolean) {
        canRevokeInteractor.update(canRevoke)
    }

    override fun updateRevokeInfo(revokeInfo: RevokeInfo) {
        revokeInfoInteractor.update(revokeInfo)
    }

    override fun canRevokeData(): LiveData<Boolean> {
        // A new LiveData is built on every call. It subscribes to the interactor stream only while
        // it has an active observer, so callers should keep one instance instead of calling this
        // again.
        val data = LiveDataReactiveStreams.fromPublisher(
            canRevokeInteractor.get().toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun revokeInfoData(): LiveData<RevokeInfo> {
        val data = LiveDataReactiveStreams.fromPublisher(
            revokeInfoInteractor.get().toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }
}
