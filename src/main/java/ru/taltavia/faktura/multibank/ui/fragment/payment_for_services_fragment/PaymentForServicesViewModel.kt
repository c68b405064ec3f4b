/*
 * Gives the service payment screen access to an injected interactor and reports the screen's
 * analytics through YandexMetrica. The event state calls back into sendEvent, which reports the
 * state and then clears it, and the ViewModel reports whatever is still pending when it is
 * cleared. The LiveData properties are the interactor's own objects, fetched on each access.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.yandex.metrica.YandexMetrica

import org.koin.java.standalone.KoinJavaComponent

import ru.taltavia.faktura.multibank.model.Address
import ru.taltavia.faktura.multibank.model.ChatBotMessage
import ru.taltavia.faktura.multibank.model.SearchServiceSettings
import ru.taltavia.faktura.multibank.storage.IPaymentForServicesInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp

class PaymentForServicesViewModel : ViewModel() {
    /**
     * Every event the state triggers on its own goes through this ViewModel's sendEvent.
     */
    val paymentForServicesEventState = PaymentForServicesEventState {
        sendEvent(it)
    }

    /**
     * Koin returns a Lazy here, so the interactor is resolved on the first call to
     * getPaymentForServicesInteractor.
     */
    private val paymentForServicesInteractorDelegate = KoinJavaComponent.inject(
        IPaymentForServicesInteractor::class.java
    )

    fun getPropsList(searchServiceSettings: SearchServiceSettings) =
        getPaymentForServicesInteractor().getPropsList(searchServiceSettings)

    fun replyToProp(propId: Int): ChatBotMessage = getPaymentForServicesInteractor().replyToProp(propId)

    fun replyToUserMessage(message: String): ChatBotMessage? =
        getPaymentForServicesInteractor().replyToUserMessage(message)

    fun getFragment(propId: Int): Fragment? =
        getPaymentForServicesInteractor().getFragment(propId)

    val enterTextEnabledLiveData: MutableLiveData<Boolean> get() =
        getPaymentForServicesInteractor().enterTextEnabledLiveData

    val searchServicesParamsLiveData: MutableLiveData<Triple<String?, String?, String?>> get() =
        getPaymentForServicesInteractor().searchServicesParamsLiveData

    val servicesByAddressParamsLiveData: MutableLiveData<Address> get() =
        getPaymentForServicesInteractor().servicesByAddressParamsLiveData

    /**
     * Reports the last session before the ViewModel is destroyed, if one was recorded.
     */
    override fun onCleared() {
        super.onCleared()
        sendEvent()
    }

    fun sendEvent(eventState: PaymentForServicesEventState = paymentForServicesEventState) {
        // Nothing is sent and nothing is cleared unless an entrance was recorded and metrics are
        // enabled, so the state keeps building until a report is possible.
        if (eventState.hasEntered && FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(
                "payment_for_services_fragment",
                eventState.createMap()
            )
            // Clearing after the report means each recorded session is sent at most once.
            eventState.clear()
        }
    }

    private fun getPaymentForServicesInteractor() = paymentForServicesInteractorDelegate.value
}
