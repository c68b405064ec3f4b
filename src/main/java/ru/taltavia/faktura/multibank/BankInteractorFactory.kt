/*
 * A singleton function object behind appBean4 in Module.kt, producing IBankInteractor beans from
 * BankInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.BankInteractor

/**
 * Ignores its parameters and builds a new BankInteractor on each call.
 */
internal object BankInteractorFactory : (ParameterList) -> IBankInteractor {
    override fun invoke(p1: ParameterList): IBankInteractor = BankInteractor()
}
