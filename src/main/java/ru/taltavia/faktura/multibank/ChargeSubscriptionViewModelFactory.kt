/*
 * Builds a ChargeSubscriptionViewModel for Koin and gives it the notes interactor taken from the
 * enclosing module definition.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.INotesInteractor
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.ChargeSubscriptionViewModel
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.IChargeSubscriptionViewModel

/**
 * The module reference is held so that the interactor lookup runs on each invoke rather than when
 * this factory is built; the parameter list is never read.
 */
internal class ChargeSubscriptionViewModelFactory(private val thisModule: ModuleDefinition) : Function1<ParameterList, IChargeSubscriptionViewModel> {
    // The notes interactor is resolved from the module's Koin context
    override fun invoke(it: ParameterList): IChargeSubscriptionViewModel = ChargeSubscriptionViewModel(thisModule.get<INotesInteractor>())
}
