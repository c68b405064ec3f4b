/*
 * Stateless function object, called through appBean46 in Module.kt, that supplies
 * IMe2MeMemberIdIntractor beans using Me2MeMemberIdIntractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IMe2MeMemberIdIntractor
import ru.taltavia.faktura.multibank.storage.Me2MeMemberIdIntractor

/**
 * Ignores its parameters and builds a new Me2MeMemberIdIntractor on each call.
 */
internal object Me2MeMemberIdIntractorFactory : (ParameterList) -> IMe2MeMemberIdIntractor {
    override fun invoke(p1: ParameterList): IMe2MeMemberIdIntractor = Me2MeMemberIdIntractor()
}
