package ru.taltavia.faktura.multibank.ui.fragment.payment_fragment

/**
 * View model of the payment screen; the screen reads nothing from it yet.
 */
interface IPaymentFragmentViewModel
