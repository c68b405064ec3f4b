/*
 * Supplies a new CardInteractor as ICardInteractor when the container invokes it.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.CardInteractor
import ru.taltavia.faktura.multibank.storage.ICardInteractor

internal object CardInteractorDefinition : Function1<ParameterList, ICardInteractor> {
    override fun invoke(p: ParameterList): ICardInteractor {
        // Nothing is resolved from a module, and the ParameterList is ignored.
        return CardInteractor()
    }
}
