/*
 * A singleton function object behind appBean35 in Module.kt, serving IDssUserInteractor requests
 * from DssUserInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDssUserInteractor
import ru.taltavia.faktura.multibank.storage.DssUserInteractor

/**
 * Ignores its parameters and builds a new DssUserInteractor on each call.
 */
internal object DssUserInteractorFactory : (ParameterList) -> IDssUserInteractor {
    override fun invoke(p1: ParameterList): IDssUserInteractor = DssUserInteractor()
}
