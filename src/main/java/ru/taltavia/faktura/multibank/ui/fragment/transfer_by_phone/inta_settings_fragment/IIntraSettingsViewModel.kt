package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.PayProductsList

interface IIntraSettingsViewModel {
    fun intraProductListData(): LiveData<PayProductsList>
    fun intraDefaultAccountData(): LiveData<String>
    fun updateAccountsData(accounts: List<Account>)
    fun updateIntraDefaultAccount(defaultAccount: String)
    fun updateIntraAccountList(accountList: List<String>)
}
