/*
 * Builds a new FpsCustomizationFragmentViewModel each time it is invoked. It takes three
 * interactors from the Koin context of the module it was given, looks each one up by its interface
 * type, and passes them to the constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsDefaultAccountInteractor
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment.FpsCustomizationFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment.IFpsCustomizationFragmentViewModel

/**
 * Stores the ModuleDefinition it was created with, so that later invocations can reach that
 * module's koinContext. The class holds no other state.
 */
internal class FpsCustomizationFragmentViewModelFactory(val thisModule: ModuleDefinition) : (ParameterList) -> IFpsCustomizationFragmentViewModel {

    override fun invoke(it: ParameterList): IFpsCustomizationFragmentViewModel {
        // Arguments are positional and run left to right, so the lookups happen in the order
        // listed. Each cast throws ClassCastException if the registry returns an object of another
        // type.
        return FpsCustomizationFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsDefaultAccountInteractor::class, null, emptyParameterDefinition())) as IFpsDefaultAccountInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IAccountListInteractor::class, null, emptyParameterDefinition())) as IAccountListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsAccountListInteractor::class, null, emptyParameterDefinition())) as IFpsAccountListInteractor
        )
    }

}
