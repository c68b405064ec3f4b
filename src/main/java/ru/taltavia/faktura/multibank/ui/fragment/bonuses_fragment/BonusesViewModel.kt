/*
 * Turns the interactor's bonus-total stream into LiveData for the bonuses screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment.bonuses_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor

class BonusesViewModel(
        private val bonusTotalInteractor: IBonusTotalInteractor
) : IBonusesViewModel {
    /**
     * The LiveData subscribes only while it has an active observer; LATEST drops all but the
     * newest total when emissions outpace delivery.
     */
    override fun bonusTotalData(): LiveData<BonusTotal> =
            LiveDataReactiveStreams.fromPublisher(bonusTotalInteractor.get().toFlowable(BackpressureStrategy.LATEST))
}
