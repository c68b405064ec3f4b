/*
 * Builds a new ProductShowcaseInteractor every time Koin invokes this object; the parameter list
 * is ignored and the object keeps no state between calls.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IProductShowcaseInteractor
import ru.taltavia.faktura.multibank.storage.ProductShowcaseInteractor

internal object ProductShowcaseInteractorFactory : Function1<ParameterList, IProductShowcaseInteractor> {
    override fun invoke(it: ParameterList): IProductShowcaseInteractor = ProductShowcaseInteractor()
}
