/*
 * register and onDestroy come by delegation from a DownloadFinevestFragmentViewModel created with
 * each instance, so the promo and download screens run the same code.
 */
package ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy

import ru.taltavia.faktura.multibank.model.PromoItem
import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment.DownloadFinevestFragmentViewModel
import ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment.IDownloadFinevestFragmentViewModel

/**
 * Taking the promo registers the investing client as the invest download screen does (its view
 * model serves both).
 */
class PromoItemFragmentViewModel(private val promoItemInteractor: IPromoItemInteractor) : IPromoItemFragmentViewModel,
    IDownloadFinevestFragmentViewModel by DownloadFinevestFragmentViewModel() {

    /**
     * Each call builds a new LiveData that subscribes to promoItemInteractor.get() while observed;
     * LATEST keeps only the newest item if the observer lags.
     */
    override fun promoItemData(): LiveData<PromoItem> =
        LiveDataReactiveStreams.fromPublisher(promoItemInteractor.get().toFlowable(BackpressureStrategy.LATEST))
}
