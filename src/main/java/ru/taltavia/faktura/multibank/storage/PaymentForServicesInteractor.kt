/*
 * Drives a chat-bot search for services to pay: getPropsList picks the options, replyToProp
 * records the chosen one in lastClick and returns its prompt, replyToUserMessage reads each answer
 * according to lastClick and publishes search parameters through LiveData, and getFragment clears
 * lastClick for options that open a screen. MutableLiveData.value must be set on the main thread,
 * so every method here that writes it must run there.
 */
package ru.taltavia.faktura.multibank.storage

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Address
import ru.taltavia.faktura.multibank.model.CategoryType
import ru.taltavia.faktura.multibank.model.ChatBotMessage
import ru.taltavia.faktura.multibank.model.SearchServiceSettings
import ru.taltavia.faktura.multibank.ui.fragment.PayByQrCodeFragment
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment.ChatOptions
import ru.taltavia.faktura.multibank.util.FakturaApp

class PaymentForServicesInteractor : IPaymentForServicesInteractor {

    private val isEnterTextEnabled = MutableLiveData<Boolean>()
    private val searchServicesParams =
            MutableLiveData<Triple<String?, String?, String?>>()
    private val searchServicesByAddressParams = MutableLiveData<Address>()
    /**
     * NON_CLICK, or any id without a branch in replyToUserMessage, makes that method store nothing
     * and return null.
     */
    private var lastClick = NON_CLICK
    private var address = Address()

    init {
        // Text entry starts disabled so observers see false until an option asking for input is
        // chosen.
        isEnterTextEnabled.value = false
    }

    override fun getPropsList(searchServiceSettings: SearchServiceSettings): ArrayList<ChatOptions> {
        val propsList = arrayListOf<ChatOptions>()

                // Options are added in a fixed order, each only when its flag is set; no flags
                // give an empty list.
                if (searchServiceSettings.isQr)
                    propsList.add(ChatOptions.QR)

                if (searchServiceSettings.isSearchByELS)
                    propsList.add(ChatOptions.ELS)
                if (searchServiceSettings.isSearchByINN)
                    propsList.add(ChatOptions.INN)
                if (searchServiceSettings.isSearchByOrgName)
                    propsList.add(ChatOptions.ORG_NAME)
                if (searchServiceSettings.isSearchByAddress)
                    propsList.add(ChatOptions.ADRESS)

                if (searchServiceSettings.isCatalog)
                    propsList.add(ChatOptions.CATALOG)

        return propsList
    }

    override fun replyToProp(propId: Int): ChatBotMessage {
        isEnterTextEnabled.value = true
        lastClick = propId
        // Any id other than the four listed gets the city prompt, but lastClick still stores that
        // id, so only ADDRESS_CLICK_CITY actually starts the address steps.
        return when (propId) {
            ELS_CLICK -> ChatBotMessage(true, R.string.bot_els_enter, null)
            INN_CLICK -> ChatBotMessage(true, R.string.bot_inn_enter, null)
            ORG_NAME_CLICK -> ChatBotMessage(true, R.string.bot_org_name_enter, null)
            ADDRESS_CLICK_CITY -> ChatBotMessage(true, R.string.bot_org_address_enter_city, null)
            else -> ChatBotMessage(true, R.string.bot_org_address_enter_city, null)
        }
    }

    override fun replyToUserMessage(message: String): ChatBotMessage? {

        // The address is asked step by step: city, street, house, then flat
        when (lastClick) {
            // Single-answer searches put the message into the first, second or third Triple slot
            // and return null; lastClick stays, so a further message republishes that slot.
            ELS_CLICK ->
                searchServicesParams.value = Triple(message, null, null)
            INN_CLICK ->
                searchServicesParams.value = Triple(null, message, null)
            ORG_NAME_CLICK ->
                searchServicesParams.value = Triple(null, null, message)
            ADDRESS_CLICK_CITY -> {
                address.city = message
                lastClick = ADDRESS_CLICK_STREET
                return ChatBotMessage(true, R.string.bot_org_address_enter_street, null)
            }
            ADDRESS_CLICK_STREET -> {
                address.street = message
                lastClick = ADDRESS_CLICK_HOUSE
                return ChatBotMessage(true, R.string.bot_org_address_enter_house, null)
            }
            ADDRESS_CLICK_HOUSE -> {
                address.house = message
                lastClick = ADDRESS_CLICK_FLAT
                return ChatBotMessage(true, R.string.bot_org_address_enter_flat, null)
            }
            ADDRESS_CLICK_FLAT -> {
                // A reply equal to WITHOUT_FLAT leaves flat at its initial value; any other reply
                // becomes the flat. Either way the address is published and null is returned.
                if(message != WITHOUT_FLAT) {
                    address.flat = message
                }
                // A fresh Address is started after publishing, so later answers do not change the
                // object observers already hold.
                searchServicesByAddressParams.value = address
                address = Address()
                // Resetting to the city step means the next message begins a new address without
                // another replyToProp call.
                lastClick = ADDRESS_CLICK_CITY
            }
        }
        return null
    }

    override fun getFragment(propId: Int): Fragment? {
        // Choosing a screen option ends any text dialogue: entry is disabled and lastClick
        // cleared, so later messages are ignored.
        isEnterTextEnabled.value = false
        lastClick = NON_CLICK
        return when (propId) {
            QR_CLICK -> PayByQrCodeFragment.newPayInstance()
            CATALOG_CLICK -> ServicePaymentFragment.newInstance(
                    FakturaApp.getContext(),
                    CategoryType.BILLING_ITEM2
            )
            else -> null
        }.apply {
            // The flag is added only when the fragment already has an arguments Bundle; if
            // arguments is null it stays null, and for a null fragment nothing happens.
            this?.arguments = this?.arguments?.apply { putBoolean("is_from_payment_for_services", true) }
        }
    }

    /**
     * Callers get the backing MutableLiveData itself, so they can observe it and also set it.
     */
    override val enterTextEnabledLiveData: MutableLiveData<Boolean> get() {
        return isEnterTextEnabled
    }

    override val searchServicesParamsLiveData: MutableLiveData<Triple<String?, String?, String?>> get() {
        return searchServicesParams
    }

    override val servicesByAddressParamsLiveData: MutableLiveData<Address> get() {
        return searchServicesByAddressParams
    }

    companion object {
        const val BOT = "bot"

        const val NON_CLICK = 0
        const val QR_CLICK = 1
        const val ELS_CLICK = 2
        const val INN_CLICK = 3
        const val ORG_NAME_CLICK = 4
        const val ADDRESS_CLICK_CITY = 5
        const val ADDRESS_CLICK_STREET = 6
        const val ADDRESS_CLICK_HOUSE = 7
        const val ADDRESS_CLICK_FLAT = 8
        const val CATALOG_CLICK = 9
        const val WITHOUT_FLAT = "0"
    }
}
