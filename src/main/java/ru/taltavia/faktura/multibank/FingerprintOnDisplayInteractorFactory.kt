/*
 * Returns a new FingerprintOnDisplayInteractor each time Koin calls this function; it needs no
 * dependencies, so the parameter list is ignored.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.FingerprintOnDisplayInteractor
import ru.taltavia.faktura.multibank.storage.IFingerprintOnDisplayInteractor

internal object FingerprintOnDisplayInteractorFactory : Function1<ParameterList, IFingerprintOnDisplayInteractor> {
    override fun invoke(it: ParameterList): IFingerprintOnDisplayInteractor = FingerprintOnDisplayInteractor()
}
