/*
 * Holds, as LiveData, whether an early-repayment application can be revoked and its revoke info,
 * with setters for both.
 */
package ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.RevokeInfo

interface ILoanEarlyRepaymentDocFragmentViewModel {
    fun updateCanRevoke(canRevoke: Boolean)
    fun updateRevokeInfo(revokeInfo: RevokeInfo)
    fun canRevokeData(): LiveData<Boolean>
    fun revokeInfoData(): LiveData<RevokeInfo>
}
