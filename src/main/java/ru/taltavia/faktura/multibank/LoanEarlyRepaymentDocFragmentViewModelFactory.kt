/*
 * Produces a LoanEarlyRepaymentDocFragmentViewModel for Koin. On each invoke it resolves
 * ICanRevokeInteractor and IRevokeInfoInteractor from the module's registry and passes them
 * positionally to the constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import ru.taltavia.faktura.multibank.storage.ICanRevokeInteractor
import ru.taltavia.faktura.multibank.storage.IRevokeInfoInteractor
import ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment.ILoanEarlyRepaymentDocFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment.LoanEarlyRepaymentDocFragmentViewModel

/**
 * Resolves the same dependency pair as VCardIssueDocFragmentViewModelFactory. Whether both view
 * models share one interactor instance depends on how the registry defines them.
 */
internal class LoanEarlyRepaymentDocFragmentViewModelFactory(
    private val thisModule: ModuleDefinition
): (ParameterList) -> ILoanEarlyRepaymentDocFragmentViewModel {
    /**
     * The ParameterList is ignored. A lookup that returns another type fails at the as cast with
     * ClassCastException.
     */
    override fun invoke(it: ParameterList): ILoanEarlyRepaymentDocFragmentViewModel =
        LoanEarlyRepaymentDocFragmentViewModel(
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", ICanRevokeInteractor::class, null, emptyParameterDefinition())
            ) as ICanRevokeInteractor,
            thisModule.koinContext.instanceRegistry.resolve(
                InstanceRequest("", IRevokeInfoInteractor::class, null, emptyParameterDefinition())
            ) as IRevokeInfoInteractor,
        )
}
