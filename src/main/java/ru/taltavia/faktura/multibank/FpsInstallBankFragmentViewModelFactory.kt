/*
 * Creates an FpsInstallBankFragmentViewModel on demand. It resolves IFpsPhoneNumberInteractor and
 * IFpsAccountListInteractor by type from the Koin registry of the supplied module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsPhoneNumberInteractor
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.install_bank_fragment.FpsInstallBankFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.install_bank_fragment.IFpsInstallBankFragmentViewModel

internal class FpsInstallBankFragmentViewModelFactory(val thisModule: ModuleDefinition) : (ParameterList) -> IFpsInstallBankFragmentViewModel {

    override fun invoke(it: ParameterList): IFpsInstallBankFragmentViewModel {
        // Every call returns a new view model object. Whether its two interactors are shared
        // between calls depends on how those types are registered in Koin, not on this factory.
        return FpsInstallBankFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsPhoneNumberInteractor::class, null, emptyParameterDefinition())) as IFpsPhoneNumberInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IFpsAccountListInteractor::class, null, emptyParameterDefinition())) as IFpsAccountListInteractor
        )
    }

}
