/*
 * Holds state shared by the signed-documents screens: a nullable user, operation and chosen
 * permission, plus a LiveData flag observers can watch for refreshing the finance page.
 */
package ru.taltavia.faktura.multibank.ui.fragment.signed_documents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.zaltevio.mydss.sdk.v2.DSSOperation
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.taltavia.faktura.multibank.model.PermissionType

class SignedDocumentsViewModel : ViewModel() {

    var dssUser: DSSUser? = null
    var dssOperation: DSSOperation? = null
    var choosePermission: PermissionType? = null
    val needNotifyFinanceMainPage = MutableLiveData<Boolean>()

}
