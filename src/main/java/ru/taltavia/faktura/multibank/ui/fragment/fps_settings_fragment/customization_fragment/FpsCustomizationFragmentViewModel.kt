/*
 * Builds the screen's LiveData by merging interactor streams with RxJava combineLatest. Nothing is
 * emitted until every source has emitted once. After that, each new value from any source produces
 * a new result. Each method builds a fresh chain on every call and adapts it to LiveData through a
 * Flowable that keeps only the latest item.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment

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
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsDefaultAccountInteractor

class FpsCustomizationFragmentViewModel(
        private val fpsDefaultAccountInteractor: IFpsDefaultAccountInteractor,
        private val accountListInteractor: IAccountListInteractor,
        private val fpsAccountListInteractor: IFpsAccountListInteractor) : IFpsCustomizationFragmentViewModel {

    override fun fpsProductListData(): LiveData<PayProductsList> {
        val observable = Observable.combineLatest(accountListInteractor.get(), fpsAccountListInteractor.get(), BiFunction<List<Account>, List<String>, PayProductsList>
        { accounts, accountsAuxInfo ->
            val cardList = AccountsListsHelper.getAccountsAndCards(accounts as ArrayList<Account>)
            // Keep only the products whose ids are in the FPS account list
            val list = ArrayList<PayProduct>()
            // The outer loop runs over the FPS id list, so results follow its order. For example,
            // ids [a, b] against products [b, c, a] give [a, b], and c is dropped. A repeated id
            // adds the same product again.
            accountsAuxInfo.forEach { s ->
                cardList.products.forEach {
                    if (s == it.productId) list.add(it)
                }
            }
            PayProductsList(list)
        })
        // LiveDataReactiveStreams subscribes while the LiveData has active observers and cancels
        // when it has none.
        return LiveDataReactiveStreams.fromPublisher(observable.toFlowable(BackpressureStrategy.LATEST))
    }

    override fun fpsDefaultAccountData(): LiveData<String> {
        // Only the default account is passed on. The two list streams just delay the first
        // emission until they have emitted, and re-send the same default whenever either list
        // changes.
        val observable = Observable.combineLatest(fpsDefaultAccountInteractor.get(), accountListInteractor.get(), fpsAccountListInteractor.get(), Function3<String, List<Account>, List<String>, String>
        { defaultAccount, accounts, accountsInfo -> defaultAccount })
        return LiveDataReactiveStreams.fromPublisher(observable.toFlowable(BackpressureStrategy.LATEST))
    }
}
