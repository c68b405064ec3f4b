/*
 * Assembles an FpsSettingsFragmentViewModel from five interactors. These are the phone number,
 * default account, FPS account list, Me2Me member id and general account list interactors. Each is
 * resolved by interface type from the module's Koin registry and passed straight to the
 * constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsDefaultAccountInteractor
import ru.taltavia.faktura.multibank.storage.IFpsPhoneNumberInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeMemberIdIntractor
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.FpsSettingsFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.IFpsSettingsFragmentViewModel

/**
 * Implements the function type from ParameterList to the view model interface, so whoever holds it
 * calls it like a lambda. The lookups go through the koinContext of the module captured here.
 */
internal class FpsSettingsFragmentViewModelFactory(val thisModule: ModuleDefinition) : (ParameterList) -> IFpsSettingsFragmentViewModel {

    override fun invoke(it: ParameterList): IFpsSettingsFragmentViewModel {
        // Two lookups share one source line, but the constructor still gets five separate
        // positional arguments. Their order is phone number, default account, FPS account list,
        // member id, then account list, and any reordering must match the constructor.
        return FpsSettingsFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsPhoneNumberInteractor::class, null, emptyParameterDefinition())) as IFpsPhoneNumberInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsDefaultAccountInteractor::class, null, emptyParameterDefinition())) as IFpsDefaultAccountInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsAccountListInteractor::class, null, emptyParameterDefinition())) as IFpsAccountListInteractor, thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IMe2MeMemberIdIntractor::class, null, emptyParameterDefinition())) as IMe2MeMemberIdIntractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IAccountListInteractor::class, null, emptyParameterDefinition())) as IAccountListInteractor
        )
    }

}
