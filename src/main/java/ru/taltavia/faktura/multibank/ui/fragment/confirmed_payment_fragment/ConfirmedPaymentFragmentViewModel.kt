/*
 * Backs the confirmed-payment screen with two storage interactors: one supplies a flag as an Rx
 * stream that is exposed as LiveData, the other stores a phone number.
 */
package ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import ru.taltavia.faktura.multibank.storage.IPhoneTransferSaveInteractor
import ru.taltavia.faktura.multibank.storage.IRightScenarioRateInteractor

class ConfirmedPaymentFragmentViewModel(private val rightScenarioRateInteractor:
                                        IRightScenarioRateInteractor,
                                        private val phoneTransferSaveInteractor:
                                        IPhoneTransferSaveInteractor) :
        IConfirmedPaymentFragmentViewModel {

    override fun isRightRateScenarioData(): LiveData<Boolean> {
        // Each call builds a new LiveData that subscribes only while observed; with LATEST
        // backpressure, only the newest unread flag is kept when the observer lags.
        return LiveDataReactiveStreams.fromPublisher(rightScenarioRateInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun savePhoneNumber(phoneNumber: String) {
        phoneTransferSaveInteractor.saveContact(phoneNumber)
    }
}
