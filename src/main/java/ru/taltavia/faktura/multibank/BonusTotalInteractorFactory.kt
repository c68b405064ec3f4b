/*
 * Supplies Koin with a fresh BonusTotalInteractor on every call, needing no dependencies and
 * ignoring the ParameterList.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import ru.taltavia.faktura.multibank.storage.BonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor

internal object BonusTotalInteractorFactory : (ParameterList) -> IBonusTotalInteractor {
    override fun invoke(it: ParameterList): IBonusTotalInteractor =
        BonusTotalInteractor()
}
