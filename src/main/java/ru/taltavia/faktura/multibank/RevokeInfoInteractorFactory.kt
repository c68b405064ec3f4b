/*
 * Koin builder for the revoke info interactor; it never reads its parameter list and returns a
 * newly constructed RevokeInfoInteractor per call.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor
import ru.taltavia.faktura.multibank.storage.RevokeInfoInteractor

object RevokeInfoInteractorFactory : (ParameterList) -> IRevokeInfoInteractor {
    override fun invoke(p1: ParameterList): IRevokeInfoInteractor = RevokeInfoInteractor()
}
