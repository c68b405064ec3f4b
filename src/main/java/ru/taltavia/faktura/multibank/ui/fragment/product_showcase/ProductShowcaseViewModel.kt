package ru.taltavia.faktura.multibank.ui.fragment.product_showcase

import androidx.lifecycle.ViewModel

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.model.CardProduct
import ru.taltavia.faktura.multibank.storage.IProductShowcaseInteractor

/**
 * Shared product-showcase state: the cached card product list and the card the user chose. Reads
 * of the list go through the injected interactor.
 */
class ProductShowcaseViewModel : ViewModel() {

    private var cardProductList: ArrayList<CardProduct>? = null

    var chosenCard: CardProduct? = null

    /**
     * The interactor is injected lazily by Koin, on first access.
     */
    private val productShowcaseInteractor: IProductShowcaseInteractor by KoinJavaComponent.inject(IProductShowcaseInteractor::class.java)

    fun setCardProductList(cardProductList: ArrayList<CardProduct>?) {
        this.cardProductList = cardProductList
    }

    fun getCardsProductList(): ArrayList<CardProduct>? {
        // Passes the stored list, possibly null, to the interactor. Its result, not the field, is
        // what callers get.
        return productShowcaseInteractor.getCardProductList(cardProductList)
    }

}
