/*
 * Sends the investing-client registration request on the IO scheduler and handles its reply on the
 * main thread. A reply with a non-zero result code goes through ErrorHandler. A
 * CustomRequestException thrown there is published to customError. Every subscription is kept in
 * one CompositeDisposable that onDestroy clears.
 */
package ru.taltavia.faktura.multibank.ui.fragment.download_finevest_fragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.network.exception.CustomRequestException

class DownloadFinevestFragmentViewModel : IDownloadFinevestFragmentViewModel {

    private var compositeDisposable = CompositeDisposable()
    private var customError = PublishSubject.create<CustomRequestException>()

    override fun onDestroy() {
        compositeDisposable.dispose()
        // A disposed CompositeDisposable disposes anything added to it later right away, so a new
        // container is made to keep register usable.
        this.compositeDisposable = CompositeDisposable()
    }

    override fun register() {
        val disposable = ApiProvider.get()
                .registerInvestingClient()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(io.reactivex.Observable.empty())
                .subscribe { response: ApiResponse<String> ->
                    if (response.resultCode != 0) {
                        // Result code 0 counts as success and needs no handling; any other code is
                        // passed to ErrorHandler along with the raw response.
                        try {
                            ErrorHandler.processErrors(response.raw)
                        } catch (e: CustomRequestException) {
                            // Only CustomRequestException is caught here; any other exception
                            // thrown by processErrors escapes the subscriber.
                            customError.onNext(e)
                        }

                    }
                }
        compositeDisposable.add(disposable)
    }
}
