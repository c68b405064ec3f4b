/*
 * Builds the confirmed-payment screen's view model for the Koin container, passing it two
 * interactors taken from the enclosing module definition.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

import ru.taltavia.faktura.multibank.storage.IPhoneTransferSaveInteractor
import ru.taltavia.faktura.multibank.storage.IRightScenarioRateInteractor
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.IConfirmedPaymentFragmentViewModel

/**
 * Keeps the module so that dependency lookup waits until invoke runs, not when this definition
 * object is built.
 */
internal class ConfirmedPaymentFragmentViewModelDefinition(private val module: ModuleDefinition) :
    Function1<ParameterList, IConfirmedPaymentFragmentViewModel> {

    override fun invoke(p1: ParameterList): IConfirmedPaymentFragmentViewModel {
        // The argument order must match the constructor: the rate interactor first, then the save
        // interactor; the ParameterList is unused.
        return ConfirmedPaymentFragmentViewModel(
            module.get<IRightScenarioRateInteractor>(),
            module.get<IPhoneTransferSaveInteractor>()
        )
    }
}
