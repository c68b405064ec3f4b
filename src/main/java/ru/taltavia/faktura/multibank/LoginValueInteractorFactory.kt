/*
 * Stateless function object, called through appBean33 in Module.kt, that supplies
 * ILoginValueInteractor beans using LoginValueInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.ILoginValueInteractor
import ru.taltavia.faktura.multibank.storage.LoginValueInteractor

/**
 * Ignores its parameters and builds a new LoginValueInteractor on each call.
 */
internal object LoginValueInteractorFactory : (ParameterList) -> ILoginValueInteractor {
    override fun invoke(p1: ParameterList): ILoginValueInteractor = LoginValueInteractor()
}
