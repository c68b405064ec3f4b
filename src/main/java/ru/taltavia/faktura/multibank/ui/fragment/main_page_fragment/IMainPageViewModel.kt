/*
 * Declares the contract between the main-page screen and its view model: update methods push data
 * into stores, and LiveData getters expose streams for the screen to observe. Several requests are
 * split into a trigger method, such as getDocumentsForSignList or getTokenForInvest, and a
 * matching response LiveData that must be observed for the trigger to have any effect.
 */
package ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment

import androidx.lifecycle.LiveData

import java.util.ArrayList

import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.model.MainPageInfo
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.model.SubscriptionCharges
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.model.TotalsInfo
import ru.taltavia.faktura.multibank.network.KeycloakToken

interface IMainPageViewModel {
    fun onDestroy()
    fun updateStoriesList(stories: List<Story>)
    fun getStoriesListData(): LiveData<List<Story>?>
    fun bonusTotalData(): LiveData<BonusTotal?>
    fun needGetMyFinancesPageData(): LiveData<Unit>
    fun updateAccounts(accounts: ArrayList<Account>)
    fun updateMainPageInfo(mainPageInfo: MainPageInfo)
    fun getAccountTotalsInfo(): TotalsInfo?
    fun getDepositTotalsInfo(): TotalsInfo?
    fun createSubscriptionNotes(subscriptionChargeList: ArrayList<SubscriptionCharges>?): ArrayList<SubscriptionNotes>
    fun getDocumentsForSignList()
    fun documentsToSignData(): LiveData<ArrayList<DocToSign>?>
    fun getDocumentsResponse(): LiveData<Unit>
    fun getDssOperation()
    fun makeEmptyDocumentsList()
    fun getTokenForInvest()
    fun getTokenResponse(): LiveData<Unit>
    fun keycloakData(): LiveData<KeycloakToken?>
    fun getInvestingPromoToClient()
    fun promoItemData(): LiveData<Unit>
}
