/*
 * Produces a Me2MeRequestFragmentViewModel from four registry lookups. These are IBankInteractor,
 * IBankListInteractor, IMe2MeRequestFormInteractor and IDefaultPayeeBank, all resolved by type
 * from the Koin context of the module passed in.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.IMe2MeRequestFormInteractor
import ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment.IMe2MeRequestFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment.Me2MeRequestFragmentViewModel

/**
 * The class has no state besides the captured module, so one factory object can serve every
 * request for IMe2MeRequestFragmentViewModel.
 */
internal class Me2MeRequestFragmentViewModelFactory(val thisModule: ModuleDefinition) : (ParameterList) -> IMe2MeRequestFragmentViewModel {

    override fun invoke(it: ParameterList): IMe2MeRequestFragmentViewModel {
        // The IDefaultPayeeBank lookup sits on the same source line as the form interactor. It is
        // still a separate argument, and it is the last one.
        return Me2MeRequestFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IBankInteractor::class, null, emptyParameterDefinition())) as IBankInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IBankListInteractor::class, null, emptyParameterDefinition())) as IBankListInteractor,
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IMe2MeRequestFormInteractor::class, null, emptyParameterDefinition())) as IMe2MeRequestFormInteractor, thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("",  IDefaultPayeeBank::class, null, emptyParameterDefinition())) as IDefaultPayeeBank
        )
    }

}
