/*
 * Supplies a new product info interactor on each call as a Koin definition function. It has no
 * dependencies, so an object is enough.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import ru.taltavia.faktura.multibank.storage.IProductInfoInteractor
import ru.taltavia.faktura.multibank.storage.ProductInfoInteractor

internal object ProductInfoInteractorDefinition : Function1<ParameterList, IProductInfoInteractor> {
    override fun invoke(it: ParameterList): IProductInfoInteractor =
            ProductInfoInteractor()
}
