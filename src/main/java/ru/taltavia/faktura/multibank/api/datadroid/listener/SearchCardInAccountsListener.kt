/*
 * Looks up a card for a SearchCardHost in a product response and returns it through endSearchCard.
 * The host's accountNumber and panTail choose the mode. If either equals WITHOUT_DATA, the result
 * is the first PIN-change-capable card among open accounts, newest first. Otherwise the card is
 * matched by account number and last four PAN digits.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener

import android.os.Bundle

import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.AccountsInfo
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.util.TimeUtils

class SearchCardInAccountsListener(hostFragment: SearchCardHost)
    : InsteadOfContentRequestListener<DataDroidFragment>(hostFragment as DataDroidFragment, null) {

    companion object {
        /**
         * Marker value checked against both accountNumber and panTail; a match on either one
         * switches to the search without data.
         */
        const val WITHOUT_DATA = "withoutData"
    }

    override fun setBundle(resultData: Bundle?) {
        if (fragment is SearchCardHost) {
            // Throws if the bundle or its AccountsInfo is missing.
            val accountsInfo = resultData!!.getParcelable<AccountsInfo>("com.ftc.faktura.extra.productResponse")!!

            val searchCardHost = fragment as SearchCardHost
            searchCardHost.endSearchCard(getCard(
                searchCardHost.accountNumber, searchCardHost.panTail, accountsInfo.accounts))
        }
    }

    private fun getCard(accountNumber: String?, panTail: String?, accounts: ArrayList<Account>?): Card? {
        return if (accountNumber == WITHOUT_DATA || panTail == WITHOUT_DATA) {
            searchCardWithOutData(accounts)
        } else {
            searchCardWithData(accountNumber, panTail, accounts)
        }
    }

    /**
     * Null accounts throw here, unlike in searchCardWithOutData. With no card == null check, the
     * last matching card wins: two cards ending in the same four digits under one account return
     * the second.
     */
    private fun searchCardWithData(accountNumber: String?, panTail: String?, accounts: ArrayList<Account>?): Card? {
        var card: Card? = null
        accounts!!.forEach { account ->
            if (account.number == accountNumber) {
                account.limits.forEach {
                    it.cards.forEach {
                        if (it.last4Pan == panTail) {
                            card = it
                        }
                    }
                }
            }
        }
        return card
    }

    private fun searchCardWithOutData(accounts: ArrayList<Account>?): Card? {
        var card: Card? = null
        if (accounts != null) {
            // Sorts the response's list in place, newest open date first. Unparsable dates give
            // null keys and sort last.
            if (accounts.size > 1) {
                //sort accounts by open date
                accounts.sortByDescending { TimeUtils.parseDateFromServer(it.openDate)?.time }
            }
            accounts.forEach { account ->
                if (!account.isClose) {
                    account.limits.forEach {
                        it.cards.forEach {
                            if (it.isChangePinEnabledByRequestOrUrl() && card == null) {
                                card = it
                            }
                        }
                    }
                }
            }
        }
        return card
    }
}
