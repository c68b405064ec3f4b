/*
 * ProductsInfo holder: update takes one, get gives an Observable of them.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.ProductsInfo

interface IProductInfoInteractor {
    fun update(productsInfo: ProductsInfo)
    fun get(): Observable<ProductsInfo>
}
