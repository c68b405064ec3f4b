/*
 * The one method both takes an optional list and returns an optional list, so a single call can
 * store and read back.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.model.CardProduct

/**
 * Keeps the card products of the showcase for the screens that open after it.
 */
interface IProductShowcaseInteractor {
    fun getCardProductList(cardProductList: ArrayList<CardProduct>?): ArrayList<CardProduct>?
}
