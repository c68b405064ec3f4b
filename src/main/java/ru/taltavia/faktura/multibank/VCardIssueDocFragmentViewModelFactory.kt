/*
 * Produces a VCardIssueDocFragmentViewModel for Koin from ICanRevokeInteractor and
 * IRevokeInfoInteractor. Both are fetched from the module's registry each time the factory is
 * invoked.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor
import ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment.IVCardIssueDocFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment.VCardIssueDocFragmentViewModel

/**
 * Resolves the same two interactor types as LoanEarlyRepaymentDocFragmentViewModelFactory. Whether
 * the two share instances depends on the registry's definitions.
 */
internal class VCardIssueDocFragmentViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> IVCardIssueDocFragmentViewModel {
    /**
     * Arguments resolve in the order written, and the ParameterList is ignored. A wrongly typed
     * lookup fails at the as cast.
     */
    override fun invoke(it: ParameterList): IVCardIssueDocFragmentViewModel =
        VCardIssueDocFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ICanRevokeInteractor::class, null, emptyParameterDefinition())
            ) as ICanRevokeInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", IRevokeInfoInteractor::class, null, emptyParameterDefinition())
            ) as IRevokeInfoInteractor,
        )
}
