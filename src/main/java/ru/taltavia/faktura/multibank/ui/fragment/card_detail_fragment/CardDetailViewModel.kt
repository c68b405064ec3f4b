/*
 * Gives the card detail screen LiveData views of the bonus balance and bonus total, and passes new
 * balance, total and card values to the matching interactors.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.model.Card
import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.ICardInteractor

class CardDetailViewModel(
        private val bonusBalanceInteractor: IBonusBalanceInteractor,
        private val bonusTotalInteractor: IBonusTotalInteractor,
        private val cardInteractor: ICardInteractor
) : ICardDetailViewModel {

    /**
     * Each call builds a fresh LiveData, so callers should keep and observe one instance rather
     * than call this on every use; LATEST keeps the newest value when the observer lags.
     */
    override fun bonusBalanceData(): LiveData<Double> =
            LiveDataReactiveStreams.fromPublisher(bonusBalanceInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    override fun bonusTotalData(): LiveData<BonusTotal> =
            LiveDataReactiveStreams.fromPublisher(bonusTotalInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    /**
     * Writes go to the same interactor whose stream bonusBalanceData reads.
     */
    override fun updateBonusBalance(actualBonusBalance: Double) {
        bonusBalanceInteractor.update(actualBonusBalance)
    }

    override fun updateBonusTotal(bonusTotal: BonusTotal) {
        bonusTotalInteractor.update(bonusTotal)
    }

    override fun updateCard(card: Card) {
        cardInteractor.update(card)
    }
}
