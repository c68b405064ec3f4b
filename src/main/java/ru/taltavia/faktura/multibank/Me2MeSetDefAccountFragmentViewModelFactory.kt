/*
 * Builds a Me2MeSetDefAccountFragmentViewModel. Each call resolves five interactors by interface
 * from the module's Koin registry and passes them in that order to a new view model. They are the
 * bank list, selected bank list, set-default form, general account list and Me2Me member id
 * interactors.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IMe2MeMemberIdIntractor
import ru.taltavia.faktura.multibank.storage.IMe2MeSetDefAccFormInteractor
import ru.taltavia.faktura.multibank.storage.ISelectedBankListInteractor
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment.IMe2MeSetDefAccountFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment.Me2MeSetDefAccountFragmentViewModel

/**
 * Typed as a function from ParameterList to IMe2MeSetDefAccountFragmentViewModel. The module it
 * captures decides which registry answers the lookups.
 */
internal class Me2MeSetDefAccountFragmentViewModelFactory(val thisModule: ModuleDefinition) : (ParameterList) -> IMe2MeSetDefAccountFragmentViewModel {

    override fun invoke(it: ParameterList): IMe2MeSetDefAccountFragmentViewModel {
        // Kotlin evaluates these arguments left to right, so the five lookups happen in the order
        // listed. If any lookup or cast fails, construction stops before the view model is
        // created.
        return Me2MeSetDefAccountFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IBankListInteractor::class, null, emptyParameterDefinition())) as IBankListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  ISelectedBankListInteractor::class, null, emptyParameterDefinition())) as ISelectedBankListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IMe2MeSetDefAccFormInteractor::class, null, emptyParameterDefinition())) as IMe2MeSetDefAccFormInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IAccountListInteractor::class, null, emptyParameterDefinition())) as IAccountListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IMe2MeMemberIdIntractor::class, null, emptyParameterDefinition())) as IMe2MeMemberIdIntractor
        )
    }

}
