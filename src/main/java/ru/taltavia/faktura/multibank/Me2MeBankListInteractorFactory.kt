/*
 * Stateless function object, called through appBean45 in Module.kt, that supplies
 * IMe2MeBankListInteractor beans using Me2MeBankListInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IMe2MeBankListInteractor
import ru.taltavia.faktura.multibank.storage.Me2MeBankListInteractor

/**
 * Ignores its parameters and builds a new Me2MeBankListInteractor on each call.
 */
internal object Me2MeBankListInteractorFactory : (ParameterList) -> IMe2MeBankListInteractor {
    override fun invoke(p1: ParameterList): IMe2MeBankListInteractor = Me2MeBankListInteractor()
}
