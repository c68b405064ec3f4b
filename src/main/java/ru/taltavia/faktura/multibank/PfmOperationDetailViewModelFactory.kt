/*
 * Produces the view model for the pfm_operation_detail_fragment package by resolving three
 * interactors from the Koin container and passing them to PfmOperationDetailViewModel. The work
 * happens in invoke, so each call resolves afresh and returns a new view model behind
 * IPfmOperationDetailViewModel. StatesDialogViewModelFactory resolves the same
 * IPfmOperationInteractor type.
 */
package ru.taltavia.faktura.multibank

import kotlin.jvm.functions.Function1
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor
import ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment.IPfmOperationDetailViewModel
import ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment.PfmOperationDetailViewModel

@Suppress("ClassName")
internal class PfmOperationDetailViewModelFactory(private val module: ModuleDefinition) :
        Function1<ParameterList, IPfmOperationDetailViewModel> {

    override fun invoke(it: ParameterList): IPfmOperationDetailViewModel {
        // Each request is keyed by class alone, with no scope and no parameters. The ParameterList
        // Koin passes to invoke is not forwarded.
        val pfmOperationInteractor = module.koinContext.instanceRegistry.resolve<IPfmOperationInteractor>(
                InstanceRequest("", IPfmOperationInteractor::class, null, emptyParameterDefinition()))
        val canRevokeInteractor = module.koinContext.instanceRegistry.resolve<ICanRevokeInteractor>(
                InstanceRequest("", ICanRevokeInteractor::class, null, emptyParameterDefinition()))
        val revokeInfoInteractor = module.koinContext.instanceRegistry.resolve<IRevokeInfoInteractor>(
                InstanceRequest("", IRevokeInfoInteractor::class, null, emptyParameterDefinition()))
        // Argument order is the operation interactor, then can-revoke, then revoke-info.
        return PfmOperationDetailViewModel(pfmOperationInteractor, canRevokeInteractor, revokeInfoInteractor)
    }

}
