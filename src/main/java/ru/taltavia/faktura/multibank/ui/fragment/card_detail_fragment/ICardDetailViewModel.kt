/*
 * Holds a card's bonus balance and bonus total as LiveData, with update methods that set those
 * values and the card itself.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.model.Card

interface ICardDetailViewModel {
    fun bonusBalanceData(): LiveData<Double>
    fun bonusTotalData(): LiveData<BonusTotal>
    fun updateBonusBalance(actualBonusBalance: Double)
    fun updateBonusTotal(bonusTotal: BonusTotal)
    fun updateCard(card: Card)
}
