/*
 * Contract for a chat-style service payment flow. It resolves fragments and replies by prop id,
 * builds option lists from search settings, and shares input-enabled, search-parameter and address
 * state through mutable LiveData.
 */
package ru.taltavia.faktura.multibank.storage

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import java.util.ArrayList

import kotlin.Triple

import ru.taltavia.faktura.multibank.model.Address
import ru.taltavia.faktura.multibank.model.ChatBotMessage
import ru.taltavia.faktura.multibank.model.SearchServiceSettings
import ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment.ChatOptions

interface IPaymentForServicesInteractor {

    fun getFragment(propId: Int): Fragment?

    fun getPropsList(searchServiceSettings: SearchServiceSettings): ArrayList<ChatOptions>

    /**
     * Free-text replies have a nullable return type, while prop replies always return a message.
     */
    fun replyToUserMessage(message: String): ChatBotMessage?

    fun replyToProp(propId: Int): ChatBotMessage

    val enterTextEnabledLiveData: MutableLiveData<Boolean>

    val searchServicesParamsLiveData: MutableLiveData<Triple<String?, String?, String?>>

    val servicesByAddressParamsLiveData: MutableLiveData<Address>
}
