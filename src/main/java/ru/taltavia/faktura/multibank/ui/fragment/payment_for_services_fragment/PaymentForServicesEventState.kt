/*
 * Records where a user went on the service payment screen and hands itself to the sendEvent
 * callback whenever a new step would overwrite data not yet reported. The setters of hasEntered,
 * option, hasFoundServices and hasPaid decide when to send; createMap turns the current flags into
 * the nested map that gets reported. The callback may reset this object, so each setter reads or
 * saves the old state before calling it.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

class PaymentForServicesEventState(
    val sendEvent: (eventState: PaymentForServicesEventState) -> Unit
) {
    private val ENTRANCE = "entrance"
    private val SERVICES_FOUND = "services_found"
    private val SERVICES_NOT_FOUND = "services_not_found"
    private val SERVICE_PAID = "service_paid"
    private val SERVICE_NOT_PAID = "service_not_paid"

    var hasEntered: Boolean = false
        set(value) {
            // Sends only on a repeat entrance while the previous one is still recorded; the field
            // is written after the callback, so a reset inside the callback cannot undo the new
            // value.
            if (field && value) {
                sendEvent(this)
            }
            field = value
        }

    var option: ChatOptions = ChatOptions.EMPTY
        set(value) {
            // Switching from one option with a logo to another reports the earlier choice first
            // and keeps the session marked as entered.
            if (this.option.data.logoId != null && value.data.logoId != null) {
                sendEvent(this)
                this.hasEntered = true
            }
            field = value
        }

    var wasSearchServices: Boolean = false

    var hasFoundServices: Boolean = false
        set(value) {
            if (wasSearchServices && !value) {
                // Keep the selected option across the event being sent
                val option = this.option
                sendEvent(this)
                this.hasEntered = true
                this.option = option
            }
            field = value
        }

    var hasPaid: Boolean = false
        set(value) {
            field = value
            // Unlike the other setters the field is written first, so the report already carries
            // service_paid.
            if (hasPaid){
                sendEvent(this)
            }
        }

    // Builds the nested event map: entrance -> option -> option -> found state -> paid state
    fun createMap(): Map<String, Any> {
        // Each level is added only when its flag is set; with hasEntered false the result is an
        // empty map.
        val mapLevelTwo = hashMapOf<String, Any>(getFoundValue() to getPaidValue())
        val mapLevelOne = hashMapOf<String, Any>()
        if (wasSearchServices) {
            mapLevelOne[option.getEngNameForClick()] = mapLevelTwo
        }
        val map = hashMapOf<String, Any>()
        if (option.data.logoId != null) {
            map[option.getEngNameForClick()] = mapLevelOne
        }
        val mainMap = hashMapOf<String, Any>()
        if (hasEntered) {
            mainMap[ENTRANCE] = map
        }
        return mainMap
    }

    fun clear() {
        hasEntered = false
        option = ChatOptions.EMPTY
        // Reset before hasFoundServices so that setter's not-found branch does not send an event.
        wasSearchServices = false
        hasFoundServices = false
        hasPaid = false
    }

    private fun getFoundValue(): String =
        if (hasFoundServices) SERVICES_FOUND else SERVICES_NOT_FOUND

    private fun getPaidValue(): String =
        if (hasPaid) SERVICE_PAID else SERVICE_NOT_PAID
}
