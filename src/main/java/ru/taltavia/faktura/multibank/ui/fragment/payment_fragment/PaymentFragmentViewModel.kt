package ru.taltavia.faktura.multibank.ui.fragment.payment_fragment

import ru.taltavia.faktura.multibank.storage.IRightScenarioRateInteractor

/**
 * Shares the rate-scenario flag with the confirmation screen through the interactor.
 */
class PaymentFragmentViewModel(private val rightScenarioRateInteractor: IRightScenarioRateInteractor) :
        IPaymentFragmentViewModel
