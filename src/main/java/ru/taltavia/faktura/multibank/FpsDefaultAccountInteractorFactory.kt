/*
 * Supplies a new FpsDefaultAccountInteractor to Koin on each invoke, without reading the parameter
 * list or keeping any state between calls.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.FpsDefaultAccountInteractor
import ru.taltavia.faktura.multibank.storage.IFpsDefaultAccountInteractor

object FpsDefaultAccountInteractorFactory : (ParameterList) -> IFpsDefaultAccountInteractor {
    override fun invoke(p1: ParameterList) = FpsDefaultAccountInteractor()
}
