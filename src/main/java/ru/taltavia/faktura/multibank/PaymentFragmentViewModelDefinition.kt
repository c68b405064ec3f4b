/*
 * Creates the payment screen's view model with one dependency, the IRightScenarioRateInteractor
 * looked up in the Koin module.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.IRightScenarioRateInteractor
import ru.taltavia.faktura.multibank.ui.fragment.payment_fragment.IPaymentFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.payment_fragment.PaymentFragmentViewModel

internal class PaymentFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, IPaymentFragmentViewModel> {

    /**
     * The same interactor type is also injected into the confirmed-payment view model, and the
     * ParameterList goes unused.
     */
    override fun invoke(p1: ParameterList): IPaymentFragmentViewModel {
        return PaymentFragmentViewModel(
            module.get<IRightScenarioRateInteractor>()
        )
    }
}
