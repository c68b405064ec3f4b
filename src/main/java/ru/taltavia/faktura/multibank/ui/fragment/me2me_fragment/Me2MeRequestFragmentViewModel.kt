/*
 * Loads the me2me request form for the selected bank and exposes the form, selected bank,
 * progress, errors, info block and button state to the UI as LiveData. getMe2MeRequestForm fetches
 * on an IO thread and stores the form and its payer banks in interactors, and the LiveData getters
 * read them back. Amount and message typed by the user go into subjects that are combined with the
 * selected bank to enable the button. onDestroy cancels the pending request and clears both texts.
 */
package ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy.LATEST
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.net.SocketTimeoutException

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.InfoBlock
import ru.taltavia.faktura.multibank.model.Me2MeRequestForm
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.IMe2MeRequestFormInteractor
import ru.taltavia.faktura.network.exception.CustomRequestException

class Me2MeRequestFragmentViewModel(
    private val bankInteractor: IBankInteractor,
    private val bankListInteractor: IBankListInteractor,
    private val me2MeRequestFormInteractor: IMe2MeRequestFormInteractor,
    private val defaultPayeeBank: IDefaultPayeeBank
) : IMe2MeRequestFragmentViewModel {
    /**
     * onDestroy replaces this after disposing it, because a disposed CompositeDisposable would
     * immediately dispose any request added later.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * PublishSubject does not replay, so an observer that subscribes later never receives an old
     * error.
     */
    private var customError: PublishSubject<CustomRequestException> = PublishSubject.create()
    private var progress: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * BehaviorSubject keeps the latest text so the button state can recombine with it.
     */
    private var amount: BehaviorSubject<String> = BehaviorSubject.create()
    private var message: BehaviorSubject<String> = BehaviorSubject.create()

    override fun onDestroy() {
        compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()
        // Pushing empty strings turns the button state false until the user enters new text.
        amount.onNext("")
        message.onNext("")
    }

    override fun selectedBankData(): LiveData<SelectItem> =
        LiveDataReactiveStreams.fromPublisher(bankInteractor.get().toFlowable(LATEST))

    override fun getMe2MeRequestForm() {
        val map = ApiProvider.generateCommonInfo().apply { put("bankId", BanksHelper.getSelectedBankId().toString()) }
        ApiProvider.get().getMe2MeRequestForm(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                progress.onNext(false)
                // A timeout becomes code -505 and any other failure becomes -101.
                // onErrorResumeNext then completes the stream without reaching subscribe, so
                // progress is reset here.
                if (it is SocketTimeoutException) customError.onNext(CustomRequestException(-505))
                else customError.onNext(CustomRequestException(-101))
            }
            .onErrorResumeNext(Observable.empty())
            .subscribe {
                // A resultCode of 0 stores the form. Any other code passes the raw response to
                // ErrorHandler, and a CustomRequestException it throws is sent to customError.
                if (it.resultCode == 0) {
                    val form = it.`object`
                    me2MeRequestFormInteractor.update(form)
                    bankListInteractor.update(form.payerBanks)

                    defaultPayeeBank.update("")
                } else {
                    try {
                        ErrorHandler.processErrors(it.raw)
                    } catch (e: CustomRequestException) {
                        customError.onNext(e)
                    }
                }
                // Runs after both branches, so progress ends on success and on a server-reported
                // error alike.
                progress.onNext(false)
            }
            .let(compositeDisposable::add)
    }

    override fun fpsFormData(): LiveData<Me2MeRequestForm> =
        LiveDataReactiveStreams.fromPublisher(me2MeRequestFormInteractor.get().toFlowable(LATEST))

    override fun progressData(): LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(progress.toFlowable(LATEST))

    /**
     * startWith("") lets combineLatest emit before the user types. The button is enabled only when
     * the bank name and the amount are non-empty and the message is at most 140 characters, so a
     * 141-character message disables it.
     */
    override fun me2MeRequestFragmentButtonEnable(): LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(
        Observable.combineLatest(
            bankInteractor.get(),
            amount.startWith(""),
            message.startWith(""),
            Function3<SelectItem, String, String, Boolean> { bank, amount, message ->
                bank.name.isNotEmpty() && amount.isNotEmpty() && message.length <= 140
            }
        )
            .toFlowable(LATEST)
    )

    override fun customErrorData(): LiveData<CustomRequestException> =
        LiveDataReactiveStreams.fromPublisher(customError.toFlowable(LATEST))

    /**
     * Forms without an info block are filtered out, so the LiveData keeps its previous value
     * instead of receiving null.
     */
    override fun infoBlockData(): LiveData<InfoBlock?> = LiveDataReactiveStreams.fromPublisher(
        me2MeRequestFormInteractor.get().filter { it.infoBlock != null }.map { it.infoBlock }
            .toFlowable(LATEST)
    )

    override fun amountChange(amountValue: String) = amount.onNext(amountValue)

    override fun messageChange(messageValue: String) = message.onNext(messageValue)
}
