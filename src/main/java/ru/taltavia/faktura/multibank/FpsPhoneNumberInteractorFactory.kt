/*
 * Koin builder that ignores the parameters it receives and constructs a fresh
 * FpsPhoneNumberInteractor on every call, holding no state itself.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.FpsPhoneNumberInteractor
import ru.taltavia.faktura.multibank.storage.IFpsPhoneNumberInteractor

object FpsPhoneNumberInteractorFactory : (ParameterList) -> IFpsPhoneNumberInteractor {
    override fun invoke(p1: ParameterList) = FpsPhoneNumberInteractor()
}
