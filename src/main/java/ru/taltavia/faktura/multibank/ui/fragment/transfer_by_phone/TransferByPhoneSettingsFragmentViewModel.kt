/*
 * Loads the alias for the currently selected bank and stores it through the injected
 * IAliasInteractor. The request runs on the io scheduler, and its result is handled on the main
 * thread. A zero result code counts as success. Any other code goes through ErrorHandler, and a
 * CustomRequestException from either path is pushed to customError. Each subscription is kept in
 * compositeDisposable.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.Alias
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.multibank.storage.IAliasInteractor
import ru.taltavia.faktura.network.exception.CustomRequestException

class TransferByPhoneSettingsFragmentViewModel(private val aliasInteractor: IAliasInteractor) :
    ITransferByPhoneSettingsFragmentViewModel {

    /**
     * Collects the subscriptions made by getAlias, one added per call.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var customError: PublishSubject<CustomRequestException> = PublishSubject.create()
    private var progress: PublishSubject<Boolean> = PublishSubject.create()

    override fun getAlias() {
        val disposable = ApiProvider.get()
            .getAlias(BanksHelper.getSelectedBankId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ApiResponse<Alias>> {
                override fun accept(response: ApiResponse<Alias>) {
                    if (response.resultCode == 0) {
                        // A success response is expected to carry its object; the !! throws if it
                        // is null.
                        aliasInteractor.update(response.`object`!!)
                    } else {
                        // processErrors may throw CustomRequestException for the raw response;
                        // that exception is forwarded to customError instead of propagating.
                        try {
                            ErrorHandler.processErrors(response.raw)
                        } catch (e: CustomRequestException) {
                            customError.onNext(e)
                        }
                    }
                }
            }, Consumer<Throwable> { e ->
                if (e is CustomRequestException) customError.onNext(e)
            })
        // An error consumer is given, so a transport error in the stream is handled here and
        // does not crash the app.
        compositeDisposable.add(disposable)
    }
}
