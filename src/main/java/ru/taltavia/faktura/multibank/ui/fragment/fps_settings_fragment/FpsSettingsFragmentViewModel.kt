/*
 * Forwards each kind of settings data from the fragment to its own storage interactor, one
 * interactor per method, without changing the values. The fragment calls these while handling its
 * responses: account list, default account, phone number and member id from the form request, and
 * account objects from the finances request. The constructor receives all five interactors, so
 * every call is a single delegated update.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment

import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsDefaultAccountInteractor
import ru.taltavia.faktura.multibank.storage.IFpsPhoneNumberInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeMemberIdIntractor

class FpsSettingsFragmentViewModel(
    private val fpsPhoneNumberInteractor: IFpsPhoneNumberInteractor,
    private val fpsDefaultAccountInteractor: IFpsDefaultAccountInteractor,
    private val fpsAccountListInteractor: IFpsAccountListInteractor,
    private val memberIdIntractor: IMe2MeMemberIdIntractor,
    private val accountListInteractor: IAccountListInteractor,
) : IFpsSettingsFragmentViewModel {

    override fun updateFpsPhoneNumber(phoneNumber: String) = fpsPhoneNumberInteractor.update(phoneNumber)

    override fun updateFpsDefaultAccount(defaultAccount: String) = fpsDefaultAccountInteractor.update(defaultAccount)

    override fun updateFpsAccountList(accountList: List<String>) = fpsAccountListInteractor.update(accountList)

    override fun updateMemberId(memberId: String) = memberIdIntractor.update(memberId)

    /**
     * These are the Account objects from the finances request, stored apart from the plain-string
     * account list used by updateFpsAccountList.
     */
    override fun updateAccountsData(accounts: List<Account>) = accountListInteractor.update(accounts)
}
