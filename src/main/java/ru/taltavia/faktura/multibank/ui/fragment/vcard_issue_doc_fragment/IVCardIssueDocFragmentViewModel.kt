package ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.RevokeInfo

interface IVCardIssueDocFragmentViewModel {
    fun updateCanRevoke(canRevoke: Boolean)
    fun updateRevokeInfo(revokeInfo: RevokeInfo)
    fun canRevokeData(): LiveData<Boolean>
    fun revokeInfoData(): LiveData<RevokeInfo>
}
