/*
 * Connects the revoke document fragment to two interactors. The update methods hand a revoke flag
 * and a RevokeInfo to their interactors. The data methods read each interactor's stream back as
 * LiveData, using the LATEST strategy so that a slow observer only sees the newest value.
 */
package ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.RevokeInfo
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor

class VCardIssueDocFragmentViewModel(
    private val canRevokeInteractor: ICanRevokeInteractor,
    private val revokeInfoInteractor: IRevokeInfoInteractor
) : IVCardIssueDocFragmentViewModel {

    override fun updateCanRevoke(canRevoke: Boolean) {
        canRevokeInteractor.update(canRevoke)
    }

    override fun updateRevokeInfo(revokeInfo: RevokeInfo) {
        revokeInfoInteractor.update(revokeInfo)
    }

    /**
     * No error handling is added here, so a stream error is rethrown by LiveDataReactiveStreams on
     * the main thread.
     */
    override fun canRevokeData(): LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(
            canRevokeInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST)
        )

    override fun revokeInfoData(): LiveData<RevokeInfo> =
        LiveDataReactiveStreams.fromPublisher(
            revokeInfoInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST)
        )

}
