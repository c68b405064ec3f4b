package ru.taltavia.faktura.multibank.ui.fragment.more_fragment.partners_fragment

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.taltavia.faktura.multibank.R

/**
 * The partner offers listed on the "Partners" page, with their icon and description.
 */
enum class PartnerLink(@DrawableRes val icon: Int, @StringRes val description: Int) {
    ADMITAD_CASHBACK(R.drawable.ic_partner_cashback, R.string.partner_link_admitad_cashback),
    DISCOUNTS_ONLINE(R.drawable.ic_partner_discounts_online, R.string.discounts_online),
    DISCOUNTS_CARD(R.drawable.ic_partner_discounts_card, R.string.partner_link_discounts_card),
    SELF_EMPLOYED(R.drawable.ic_partner_self_employed, R.string.partner_link_self_employed),
    SPECIAL_OFFERS(R.drawable.ic_partner_special_offers, R.string.partner_link_special_offers)
}
