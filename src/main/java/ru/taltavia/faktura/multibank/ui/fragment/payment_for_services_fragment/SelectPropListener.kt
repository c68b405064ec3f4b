package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

/**
 * Told which way to find a service (the ChatOptions click id) was tapped.
 */
interface SelectPropListener {
    fun clickProp(idForClick: Int)
}
