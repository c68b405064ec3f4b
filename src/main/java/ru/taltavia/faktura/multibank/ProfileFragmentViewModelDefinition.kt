/*
 * Builds the profile screen's view model, giving it the IDocToSignListInteractor resolved from the
 * module each time the container calls this definition.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.IProfileFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.profile_fragment.ProfileFragmentViewModel

internal class ProfileFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, IProfileFragmentViewModel> {

    override fun invoke(p: ParameterList): IProfileFragmentViewModel {
        // Nothing from the ParameterList reaches the view model.
        return ProfileFragmentViewModel(module.get<IDocToSignListInteractor>())
    }
}
