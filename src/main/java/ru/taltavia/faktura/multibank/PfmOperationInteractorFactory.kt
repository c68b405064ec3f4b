/*
 * Produces a new PfmOperationInteractor each time Koin calls it, with no constructor arguments and
 * no use of the incoming parameter list.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.storage.PfmOperationInteractor

internal object PfmOperationInteractorFactory : Function1<ParameterList, IPfmOperationInteractor> {
    override fun invoke(it: ParameterList): IPfmOperationInteractor = PfmOperationInteractor()
}
