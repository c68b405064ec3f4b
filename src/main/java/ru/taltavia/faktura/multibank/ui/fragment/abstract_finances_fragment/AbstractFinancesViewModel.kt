/*
 * Exposes the bonus balance as LiveData and forwards account-list, finances-page and invest-token
 * requests to the injected interactors. Each method hands its work to exactly one interactor and
 * returns nothing, so ordering and threading follow from those interactors. The only state held
 * here is productsInfo.
 */
package ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import ru.taltavia.faktura.multibank.executor.IGetTokenForInvestInteractor
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.ProductsInfo
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor

class AbstractFinancesViewModel(
        private val bonusBalanceInteractor: IBonusBalanceInteractor,
        private val accountListInteractor: IAccountListInteractor,
        private val getMyFinancesPageInteractor: IGetMyFinancesPageInteractor,
        private val getTokenForInvestInteractor: IGetTokenForInvestInteractor
) : IAbstractFinancesViewModel {

    /**
     * Nullable slot that callers set and read; nothing in this class assigns it.
     */
    override var productsInfo: ProductsInfo? = null

    /**
     * Each call wraps a new Flowable in a new LiveData; LATEST keeps only the newest balance when
     * the observer falls behind.
     */
    override fun bonusBalanceData(): LiveData<Double> =
            LiveDataReactiveStreams.fromPublisher(bonusBalanceInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    override fun updateAccountsList(accounts: ArrayList<Account>) {
        accountListInteractor.update(accounts)
    }

    override fun updateFinances() {
        getMyFinancesPageInteractor.update()
    }

    override fun getTokenForInvest() {
        getTokenForInvestInteractor.execute()
    }
}
