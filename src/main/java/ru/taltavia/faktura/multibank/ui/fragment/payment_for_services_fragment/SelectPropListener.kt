/*
 * One callback: idForClick is the click code of the tapped option.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

/**
 * Receives the tap on one of the chat options shown by ChoosePropsAdapter.
 */
interface SelectPropListener {
    fun clickProp(idForClick: Int)
}
