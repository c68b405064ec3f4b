/*
 * Supplies the bonuses screen with the bonus total as LiveData to observe.
 */
package ru.taltavia.faktura.multibank.ui.fragment.bonuses_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.BonusTotal

interface IBonusesViewModel {
    fun bonusTotalData(): LiveData<BonusTotal>
}
