/*
 * Supplies an IntraSettingsViewModel. On each call it resolves three interactors by interface type
 * from the module's Koin context: IIntraDefaultAccountInteractor, IAccountListInteractor and
 * IIntraAccountListInteractor. They are passed to the constructor in that order.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IIntraAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IIntraDefaultAccountInteractor
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment.IIntraSettingsViewModel
import ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment.IntraSettingsViewModel

internal class IntraSettingsViewModelFactory(val thisModule: ModuleDefinition) : (ParameterList) -> IIntraSettingsViewModel {

    override fun invoke(it: ParameterList): IIntraSettingsViewModel {
        // Each resolved instance is cast to the interface the constructor expects. A registration
        // bound to an incompatible type therefore fails with ClassCastException here, when the
        // view model is built.
        return IntraSettingsViewModel(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IIntraDefaultAccountInteractor::class, null, emptyParameterDefinition())) as IIntraDefaultAccountInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IAccountListInteractor::class, null, emptyParameterDefinition())) as IAccountListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IIntraAccountListInteractor::class, null, emptyParameterDefinition())) as IIntraAccountListInteractor
        )
    }

}
