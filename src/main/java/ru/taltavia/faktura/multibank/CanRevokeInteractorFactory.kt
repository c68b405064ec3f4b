/*
 * Stateless Koin builder: each invoke disregards the passed parameters and constructs a fresh
 * CanRevokeInteractor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.CanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor

object CanRevokeInteractorFactory : (ParameterList) -> ICanRevokeInteractor {
    override fun invoke(p1: ParameterList) = CanRevokeInteractor()
}
