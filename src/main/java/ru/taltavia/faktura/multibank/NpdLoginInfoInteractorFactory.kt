/*
 * Exposes creation of the login info interactor as a singleton function from a Koin ParameterList,
 * so it can be passed wherever such a factory function is expected.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.INpdLoginInfoInteractor
import ru.taltavia.faktura.multibank.storage.NpdLoginInfoInteractor

/**
 * Ignores its parameters and builds a new NpdLoginInfoInteractor on each call.
 */
internal object NpdLoginInfoInteractorFactory : (ParameterList) -> INpdLoginInfoInteractor {
    /**
     * Nothing is cached, so two calls return two distinct objects.
     */
    override fun invoke(p1: ParameterList): INpdLoginInfoInteractor = NpdLoginInfoInteractor()
}
