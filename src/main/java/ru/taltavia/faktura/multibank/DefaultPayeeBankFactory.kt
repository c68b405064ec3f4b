/*
 * Stateless function object that appBean3 in Module.kt calls for IDefaultPayeeBank beans, each
 * made with DefaultPayeeBank's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.DefaultPayeeBank

/**
 * Ignores its parameters and builds a new DefaultPayeeBank on each call.
 */
internal object DefaultPayeeBankFactory : (ParameterList) -> IDefaultPayeeBank {
    override fun invoke(p1: ParameterList): IDefaultPayeeBank = DefaultPayeeBank()
}
