package ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment

import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.model.Card

/**
 * Интерфейс для классов использующих список карт с бонусами
 */
interface CardBonusTotal {
    /**
     * Сумма бонусов по указанной карте
     * @param card - исходная карта
     * @return - сумма бонусов по карте
     */
    fun getBonusTotalByCard(card: Card): BonusTotal?
}
