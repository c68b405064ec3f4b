/*
 * Finds the first card that allows choosing bonus categories across the accounts in a product
 * response and passes it, or null, to the host fragment's endSearchCard.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener

import android.os.Bundle

import ru.taltavia.faktura.multibank.model.AccountsInfo
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.util.TimeUtils

class SearchBonusCardInAccountsListner(hostFragment: SearchBonusCardHost)
    : InsteadOfContentRequestListener<DataDroidFragment>((hostFragment as DataDroidFragment), null) {

    override fun setBundle(resultData: Bundle?) {
        // If the fragment is not a SearchBonusCardHost, nothing happens and the host is never
        // called back. A missing bundle or AccountsInfo throws.
        if (fragment is SearchBonusCardHost) {
            val accountsInfo = resultData!!.getParcelable<AccountsInfo>("com.ftc.faktura.extra.productResponse")
            val accounts = accountsInfo!!.accounts

            var card: Card? = null

            if (accounts != null) {
                // Sorts the response's list in place, newest open date first. Dates that fail to
                // parse give a null key, and null keys sort last.
                if (accounts.size > 1) {
                    //sort accounts by open date
                    accounts.sortByDescending { TimeUtils.parseDateFromServer(it.openDate)?.time }
                }
            }
            accounts!!.forEach { account ->
                account.limits.forEach {
                    it.cards.forEach {
                        // The card == null check keeps the first match in sorted order, so a card
                        // on the newest account wins and later matches are ignored.
                        if (it.canChooseBonusCategories() && card == null) {
                            card = it
                        }
                    }
                }
            }

            (fragment as SearchBonusCardHost).endSearchCard(card)
        }
    }
}
