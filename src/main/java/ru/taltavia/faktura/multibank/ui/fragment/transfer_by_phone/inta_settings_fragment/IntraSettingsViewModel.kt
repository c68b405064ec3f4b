/*
 * Builds the intra settings screen's LiveData from three interactor streams, and passes the
 * fragment's updates to those interactors. The product list combines all accounts with the intra
 * id list and keeps the matching products. The default account is re-emitted together with both
 * lists. Each combined Observable becomes a Flowable with LATEST backpressure before it is wrapped
 * as LiveData, so nothing is emitted until every source has emitted once.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import ru.taltavia.faktura.multibank.datamanager.AccountsListsHelper
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.PayProduct
import ru.taltavia.faktura.multibank.model.PayProductsList
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IIntraAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IIntraDefaultAccountInteractor

class IntraSettingsViewModel(
        private val intraDefaultAccountInteractor: IIntraDefaultAccountInteractor,
        private val accountListInteractor: IAccountListInteractor,
        private val intraAccountListInteractor: IIntraAccountListInteractor
) : IIntraSettingsViewModel {
    override fun intraProductListData(): LiveData<PayProductsList> {
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(accountListInteractor.get(),
                intraAccountListInteractor.get(),
                BiFunction<List<Account>, List<String>, PayProductsList> { accounts, accountsAuxInfo ->
                    // Keeps only the products whose ids are in the intra account list
                    val accountsAndCards = AccountsListsHelper.getAccountsAndCards(accounts as java.util.ArrayList<Account>)
                    val intraProducts = ArrayList<PayProduct>()
                    // Output follows the order of the id list, not the account order. Ids with no
                    // matching product are dropped, and a repeated id adds the product twice. For
                    // example, ids [b, a] with products [a, b, c] give [b, a].
                    accountsAuxInfo.forEach { iIAccId ->
                        accountsAndCards.products.forEach { iAcc ->
                            if (iIAccId == iAcc.productId) intraProducts.add(iAcc)
                        }
                    }
                    PayProductsList(intraProducts)
                }).toFlowable(io.reactivex.BackpressureStrategy.LATEST))
    }

    override fun intraDefaultAccountData(): LiveData<String> {
        // Re-emits the default account whenever either account list changes
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(intraDefaultAccountInteractor.get(),
                accountListInteractor.get(),
                intraAccountListInteractor.get(),
                Function3<String, List<Account>?, List<String>?, String> { defaultAccount, _, _ ->
                    defaultAccount
                }).toFlowable(io.reactivex.BackpressureStrategy.LATEST))
    }

    override fun updateAccountsData(accounts: List<Account>) {
        // Called with the accounts from the finances response.
        accountListInteractor.update(accounts)
    }

    override fun updateIntraDefaultAccount(defaultAccount: String) {
        // Receives defAccount from the form result, or "" when it is absent.
        intraDefaultAccountInteractor.update(defaultAccount)
    }

    override fun updateIntraAccountList(accountList: List<String>) {
        // Receives the form's accountList as a copy made with toList.
        intraAccountListInteractor.update(accountList)
    }
}
