/*
 * Exposes creation of the right scenario rate interactor as a singleton function from a Koin
 * ParameterList, for use wherever such a factory function is expected.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IRightScenarioRateInteractor
import ru.taltavia.faktura.multibank.storage.RightScenarioRateInteractor

/**
 * Ignores its parameters and builds a new RightScenarioRateInteractor on each call.
 */
internal object RightScenarioRateInteractorFactory : (ParameterList) -> IRightScenarioRateInteractor {
    /**
     * Nothing is cached, so two calls return two distinct objects.
     */
    override fun invoke(p1: ParameterList): IRightScenarioRateInteractor = RightScenarioRateInteractor()
}
