/*
 * Holds the latest ProductsInfo in a BehaviorSubject. Each update is pushed to all subscribers of
 * get, and later subscribers first receive the most recent value.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.ProductsInfo

internal class ProductInfoInteractor : IProductInfoInteractor {
    private val item: BehaviorSubject<ProductsInfo> = BehaviorSubject.create()
    override fun update(productsInfo: ProductsInfo) = item.onNext(productsInfo)
    override fun get(): Observable<ProductsInfo> = item
}
