/*
 * A stateless singleton function object that appBean41 in Module.kt calls to supply
 * IAliasInteractor beans, using AliasInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IAliasInteractor
import ru.taltavia.faktura.multibank.storage.AliasInteractor

/**
 * Ignores its parameters and builds a new AliasInteractor on each call.
 */
internal object AliasInteractorFactory : (ParameterList) -> IAliasInteractor {
    override fun invoke(p1: ParameterList): IAliasInteractor = AliasInteractor()
}
