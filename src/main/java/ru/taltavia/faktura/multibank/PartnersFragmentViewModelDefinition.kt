/*
 * Builds the partners screen's view model, handing it the ILoggedInteractor found in the enclosing
 * Koin module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment.IPartnersFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment.PartnersFragmentViewModel

internal class PartnersFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, IPartnersFragmentViewModel> {

    override fun invoke(p: ParameterList): IPartnersFragmentViewModel {
        // Each call creates a new view model and does a new lookup; the ParameterList argument is
        // ignored.
        return PartnersFragmentViewModel(module.get<ILoggedInteractor>())
    }
}
