package ru.taltavia.faktura.multibank.ui.fragment.promo_item_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.PromoItem
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.network.exception.CustomRequestException

class PromoItemFragmentViewModel(private val promoItemInteractor: IPromoItemInteractor) : IPromoItemFragmentViewModel {

    private var compositeDisposable = CompositeDisposable()
    private var customError = PublishSubject.create<CustomRequestException>()

    override fun promoItemData(): LiveData<PromoItem> =
        LiveDataReactiveStreams.fromPublisher(promoItemInteractor.get().toFlowable(BackpressureStrategy.LATEST))

    /**
     * Signs the client up for the promo; a non-zero result goes through ErrorHandler.
     */
    override fun register() {
        val disposable = ApiProvider.get()
                .registerInvestingClient()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(io.reactivex.Observable.empty())
                .subscribe { response: ApiResponse<String> ->
                    if (response.resultCode != 0) {
                        try {
                            ErrorHandler.processErrors(response.raw)
                        } catch (e: CustomRequestException) {
                            customError.onNext(e)
                        }
                    }
                }
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        this.compositeDisposable = CompositeDisposable()
    }
}
