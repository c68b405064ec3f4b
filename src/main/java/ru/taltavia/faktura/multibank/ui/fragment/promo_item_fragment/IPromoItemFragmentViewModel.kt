/*
 * Declares a view model that serves one promo item as LiveData, with register and onDestroy entry
 * points.
 */
package ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.PromoItem

interface IPromoItemFragmentViewModel {

    fun promoItemData(): LiveData<PromoItem>

    fun register()

    fun onDestroy()
}
