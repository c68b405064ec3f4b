package ru.taltavia.faktura.multibank.api.tapandpay

import ru.taltavia.faktura.multibank.R

/**
 * The main page's small banner that offers to add a card to Samsung Pay; closing it hides the offer.
 */
class SamsungPayBanner : WalletBanner(R.drawable.samsung_pay_black, R.string.promo_samsung_pay, 4)
