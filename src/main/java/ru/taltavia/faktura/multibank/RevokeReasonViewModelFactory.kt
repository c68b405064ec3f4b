/*
 * Builds RevokeReasonViewModel from three interactors that it resolves from the Koin instance
 * registry of the module it was given: the PFM operation, can-revoke and revoke-info interactors.
 * An instance works as a (ParameterList) -> IRevokeReasonViewModel function, and each call
 * constructs a new view model.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IPfmOperationInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor
import ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.IRevokeReasonViewModel
import ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.RevokeReasonViewModel

/**
 * The stored module is used only inside invoke, where its koinContext supplies the instance
 * registry.
 */
internal class RevokeReasonViewModelFactory(
    private val thisModule: ModuleDefinition
) : (ParameterList) -> IRevokeReasonViewModel {

    /**
     * Resolution runs left to right, with IPfmOperationInteractor first and IRevokeInfoInteractor
     * last, and follows the constructor's positional order. An exception from any resolve call
     * ends invoke before the view model is created.
     */
    override fun invoke(params: ParameterList): IRevokeReasonViewModel =
        RevokeReasonViewModel(
            thisModule.koinContext.instanceRegistry.resolve<IPfmOperationInteractor>(InstanceRequest("", IPfmOperationInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<ICanRevokeInteractor>(InstanceRequest("", ICanRevokeInteractor::class, null, emptyParameterDefinition())),
            thisModule.koinContext.instanceRegistry.resolve<IRevokeInfoInteractor>(InstanceRequest("", IRevokeInfoInteractor::class, null, emptyParameterDefinition()))
        )
}
