/*
 * Exposes the operation as LiveData and accepts updates to the revoke permission and RevokeInfo.
 */
package ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.PfmOperation
import ru.taltavia.faktura.multibank.model.RevokeInfo

interface IRevokeReasonViewModel {
    fun pfmOperationData(): LiveData<PfmOperation>
    fun updateCanRevoke(canRevoke: Boolean)
    fun updateRevokeInfo(revokeInfo: RevokeInfo)
}
