/*
 * Each constant ties one drawable to one caption string, and values() returns the constants in
 * declaration order.
 */
package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.taltavia.faktura.multibank.R

/**
 * The rows of the partners page: each has its icon and its caption.
 */
enum class PartnerLink(@DrawableRes val icon: Int, @StringRes val description: Int) {
    ADMITAD_CASHBACK(R.drawable.ic_cashback, R.string.cashback),
    DISCOUNTS_ONLINE(R.drawable.ic_discount_web, R.string.discounts_online),
    /**
     * Its caption is the shared discounts string, not a card-specific one like the online row has.
     */
    DISCOUNTS_CARD(R.drawable.ic_discount_card, R.string.discounts),
    SELF_EMPLOYED(R.drawable.ic_self_employed, R.string.self_employed),
    SPECIAL_OFFERS(R.drawable.ic_special_offers, R.string.special_offers)
}
