/*
 * Connects the transfer fragment to three interactors. The update methods pass new bonus balance
 * and bonus total values straight to their interactors. The data methods turn the bonus balance
 * and card streams into LiveData. Each data call builds a new LiveData that subscribes only while
 * it has active observers.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_inner_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.ICardInteractor

class TransferInnerViewModel(
    private val bonusBalanceInteractor: IBonusBalanceInteractor,
    private val bonusTotalIntreactor: IBonusTotalInteractor,
    private val cardInteractor: ICardInteractor
) : ITransferInnerViewModel {

    override fun updateBonusBalance(bonusBalance: Double) {
        bonusBalanceInteractor.update(bonusBalance)
    }

    /**
     * If values arrive faster than the observer takes them, LATEST keeps only the newest one. For
     * example, balances 10.0, 12.5 and 15.0 emitted together may skip 12.5.
     */
    override fun bonusBalanceData(): LiveData<Double> =
        LiveDataReactiveStreams.fromPublisher(
            bonusBalanceInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST)
        )

    override fun updateBonusTotal(bonusTotal: BonusTotal) {
        bonusTotalIntreactor.update(bonusTotal)
    }

    override fun cardData(): LiveData<Card> =
        LiveDataReactiveStreams.fromPublisher(
            cardInteractor.get()
                .toFlowable(BackpressureStrategy.LATEST)
        )
}
