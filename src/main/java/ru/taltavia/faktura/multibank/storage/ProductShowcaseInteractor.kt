/*
 * Keeps the list in a field of this instance, so only callers sharing the instance see it. The
 * kept list is the caller's own object, so later changes to it show through.
 */
package ru.taltavia.faktura.multibank.storage

import ru.taltavia.faktura.multibank.model.CardProduct

/**
 * A list passed in replaces the kept one; null asks for the list kept last, which is null until
 * one has been passed.
 */
class ProductShowcaseInteractor : IProductShowcaseInteractor {

    private var cardProductList: ArrayList<CardProduct>? = null

    override fun getCardProductList(cardProductList: ArrayList<CardProduct>?): ArrayList<CardProduct>? {
        cardProductList?.let { this.cardProductList = it }
        return this.cardProductList
    }
}
