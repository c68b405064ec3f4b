/*
 * Contract for a BonusTotal: update takes one, get observes them.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.BonusTotal

interface IBonusTotalInteractor {
    fun update(bonusTotal: BonusTotal)
    fun get(): Observable<BonusTotal>
}
