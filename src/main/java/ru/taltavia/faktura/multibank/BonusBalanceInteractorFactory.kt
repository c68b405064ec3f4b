/*
 * Supplies Koin with a new BonusBalanceInteractor behind IBonusBalanceInteractor. It is a single
 * object with no module reference because construction needs nothing from the container.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.parameter.ParameterList
import ru.taltavia.faktura.multibank.storage.BonusBalanceInteractor
import ru.taltavia.faktura.multibank.storage.IBonusBalanceInteractor

@Suppress("ClassName")
internal object BonusBalanceInteractorFactory : Function1<ParameterList, IBonusBalanceInteractor> {

    override fun invoke(it: ParameterList): IBonusBalanceInteractor {
        // Each call builds a fresh instance, and the ParameterList is unused.
        return BonusBalanceInteractor()
    }

}
