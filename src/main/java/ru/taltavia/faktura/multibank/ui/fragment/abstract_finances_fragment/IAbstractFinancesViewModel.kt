/*
 * Contract the finances screen uses: a bonus-balance stream, three update calls that return
 * nothing, and a mutable productsInfo slot.
 */
package ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.ProductsInfo

interface IAbstractFinancesViewModel {

    fun bonusBalanceData(): LiveData<Double>

    fun updateAccountsList(accounts: ArrayList<Account>)

    fun updateFinances()

    fun getTokenForInvest()

    var productsInfo: ProductsInfo?
}
