/*
 * The write side takes the operation, the revoke permission and RevokeInfo; the read side exposes
 * the permission and RevokeInfo as LiveData for the detail screen to observe.
 */
package ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.PfmOperation
import ru.taltavia.faktura.multibank.model.RevokeInfo

interface IPfmOperationDetailViewModel {
    fun updateOperation(operation: PfmOperation)
    fun updateCanRevoke(canRevoke: Boolean)
    fun updateRevokeInfo(revokeInfo: RevokeInfo)
    fun canRevokeData(): LiveData<Boolean>
    fun revokeInfoData(): LiveData<RevokeInfo>
}
