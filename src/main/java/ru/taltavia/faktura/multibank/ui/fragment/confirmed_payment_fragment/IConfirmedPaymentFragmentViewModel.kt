/*
 * Contract for the confirmed-payment screen's model: exposes a flag stream and saves a phone
 * number.
 */
package ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment

import androidx.lifecycle.LiveData

interface IConfirmedPaymentFragmentViewModel {

    fun isRightRateScenarioData(): LiveData<Boolean>

    fun savePhoneNumber(phoneNumber: String)
}
