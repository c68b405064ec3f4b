package ru.taltavia.faktura.multibank.api.tapandpay

import ru.taltavia.faktura.multibank.R

/**
 * The main page's small banner that offers to add a card to Google Pay; closing it hides the offer.
 */
class AndroidPayBanner : WalletBanner(R.drawable.ic_google_pay_white, R.string.promo_android_pay, 3)
