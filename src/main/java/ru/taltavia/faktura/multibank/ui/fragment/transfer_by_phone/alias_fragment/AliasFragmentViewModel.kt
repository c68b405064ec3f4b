/*
 * Backs the alias screen for transfers by phone. getAlias fetches the alias for the selected bank
 * and stores it in aliasInteractor, and each LiveData getter derives its value from that stored
 * alias. Some getters combine the alias with the account list, others with the card chosen in
 * selectCard and the checkbox state from changeCheckboxValue. Request failures and error codes go
 * out through customError. Streams that use the chosen card emit nothing until selectCard has been
 * called, and aliasButtonEnable also waits for changeCheckboxValue.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.net.SocketTimeoutException

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.AccountsListsHelper
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.Alias
import ru.taltavia.faktura.multibank.model.InfoBlock
import ru.taltavia.faktura.multibank.model.PayProduct
import ru.taltavia.faktura.multibank.model.PayProductsList
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IAliasInteractor
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.network.exception.CustomRequestException

class AliasFragmentViewModel(private val aliasInteractor: IAliasInteractor,
                             private val accountListInteractor: IAccountListInteractor)
    : IAliasFragmentViewModel {

    /**
     * Holds only the getAlias subscriptions. The LiveData getters are not tied to it; their
     * subscriptions follow the LiveData observers.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * PublishSubject replays nothing, so an observer sees only errors emitted after it subscribes.
     */
    private var customError = PublishSubject.create<CustomRequestException>()
    private var progress = PublishSubject.create<Boolean>()
    /**
     * BehaviorSubject keeps the last chosen card id and replays it to each new combineLatest
     * subscriber.
     */
    private var cardId = BehaviorSubject.create<String>()
    private var checkBoxValue = BehaviorSubject.create<Boolean>()

    override fun onDestroy() {
        compositeDisposable.dispose()
        // A disposed CompositeDisposable immediately disposes anything added to it later, so it is
        // replaced here so that getAlias still works after onDestroy.
        compositeDisposable = CompositeDisposable()
    }

    override fun getAlias() {
        // The request runs on the io scheduler and its result is handled on the main thread.
        // doOnError turns a failure into an error code, and onErrorResumeNext then completes the
        // stream empty, so the Consumer below only ever sees responses.
        val disposable = ApiProvider.get()
            .getAlias(BanksHelper.getSelectedBankId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                progress.onNext(false)
                // a timeout is reported with its own error code
                if (e is SocketTimeoutException) {
                    customError.onNext(CustomRequestException(-505))
                } else {
                    // Any failure other than a timeout is reported as -101.
                    customError.onNext(CustomRequestException(-101))
                }
            }
            .onErrorResumeNext(Observable.empty<ApiResponse<Alias>>())
            .subscribe(Consumer { response ->
                if (response.resultCode == 0) {
                    // A resultCode of 0 means success, and storing the alias makes every
                    // alias-based stream in this class emit again.
                    val alias = response.`object`
                    aliasInteractor.update(alias)
                } else {
                    try {
                        // A CustomRequestException thrown while processing the raw response is
                        // caught and sent to customError observers instead of propagating.
                        ErrorHandler.processErrors(response.raw)
                    } catch (throwable: CustomRequestException) {
                        customError.onNext(throwable)
                    }
                }
                // Progress is cleared on both the success and the error-code paths.
                progress.onNext(false)
            })
        compositeDisposable.add(disposable)
    }

    override fun aliasData(): LiveData<Alias> {
        // Each call builds a new LiveData. LATEST keeps only the newest alias if the observer
        // falls behind.
        return LiveDataReactiveStreams.fromPublisher(aliasInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun progressData(): LiveData<Boolean> {
        return LiveDataReactiveStreams.fromPublisher(progress.toFlowable(BackpressureStrategy.LATEST))
    }

    override fun aliasProductListData(): LiveData<PayProductsList> {
        // Products are collected in alias.listCard order, and the active card's product is
        // appended after them. For example, listCard [a, b] with activeCard c gives [a, b, c].
        // With activeCard a it gives [a, b, a], because nothing removes repeats.
        val consumer = BiFunction { listAccount: List<Account>, alias: Alias ->
            val accountListHelper = AccountsListsHelper.getAccountsAndCards(listAccount as ArrayList<Account>)
            val productList: ArrayList<PayProduct> = ArrayList()
            for (productIdString in alias.listCard) {
                for (product in accountListHelper.products) {
                    if (productIdString == product.productId) {
                        productList.add(product)
                    }
                }
            }
            val activeCardId = alias.activeCard
            if (activeCardId != null && activeCardId.isNotEmpty()) {
                for (product in accountListHelper.products) {
                    if (activeCardId == product.productId) {
                        productList.add(product)
                    }
                }
            }
            return@BiFunction PayProductsList(productList)
        }
        // combineLatest waits until both the account list and the alias have emitted, then
        // recomputes on every later change of either.
        return LiveDataReactiveStreams.fromPublisher(
            Observable.combineLatest(
                accountListInteractor.get(),
                aliasInteractor.get(),
                consumer
            ).toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun customErrorData(): LiveData<CustomRequestException> {
        return LiveDataReactiveStreams.fromPublisher(customError.toFlowable(BackpressureStrategy.LATEST))
    }

    override fun infoBlockData(): LiveData<InfoBlock?> {
        // Aliases without an info block are dropped, so the LiveData keeps its previous value
        // instead of receiving null.
        return LiveDataReactiveStreams.fromPublisher(aliasInteractor.get().filter { it.infoBlock != null }.map { it.infoBlock }
            .toFlowable(BackpressureStrategy.LATEST))
    }

    override fun aliasPhoneData(): LiveData<String?> {
        return LiveDataReactiveStreams.fromPublisher(aliasInteractor.get().map { it.phone }
            .toFlowable(BackpressureStrategy.LATEST))
    }

    override fun agreementBlockVisibility(): LiveData<Boolean> {
        // Visible when the alias has agreement text and the chosen card is not the active one. For
        // example, agreement "x", activeCard "a", chosen "b" gives true, while chosen "a" gives
        // false.
        val consumer = BiFunction { productId: String, alias: Alias ->
            return@BiFunction (!(alias.agreement.isNullOrEmpty()) && (alias.activeCard.isNullOrEmpty() || productId != alias.activeCard))
        }
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(cardId, aliasInteractor.get(), consumer)
            .toFlowable(BackpressureStrategy.LATEST))
    }

    override fun isEditableScenarioData(): LiveData<Boolean> {
        // True when no active card is set, because a non-null id never equals null.
        val consumer = BiFunction { productId: String, alias: Alias ->
            return@BiFunction productId != alias.activeCard
        }
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(cardId, aliasInteractor.get(), consumer)
            .toFlowable(BackpressureStrategy.LATEST))

    }

    override fun selectCard(productId: String) {
        cardId.onNext(productId)
    }

    override fun aliasButtonEnable(): LiveData<Boolean> {
        // Without agreement text, any non-empty card id enables the button. With agreement text,
        // the checkbox must also be checked. For example, chosen "a" with the box unchecked
        // enables it only when the agreement is empty.
        val function = Function3 { productId: String, boolean: Boolean, alias: Alias ->
            return@Function3 if (alias.agreement.isNullOrEmpty()) {
                (productId.isNotEmpty())
            } else {
                (productId.isNotEmpty() && boolean)
            }
        }
        return LiveDataReactiveStreams.fromPublisher(
            Observable.combineLatest(
                cardId,
                checkBoxValue,
                aliasInteractor.get(), function
            ).toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun aliasButtonVisibility(): LiveData<Boolean> {
        // This is the exact opposite of aliasDisableButtonVisibility, so exactly one of the two
        // buttons is visible. With no active card, this one is shown.
        val consumer = BiFunction { productId: String, alias: Alias ->
            return@BiFunction alias.activeCard.isNullOrEmpty() || productId != alias.activeCard
        }
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(cardId, aliasInteractor.get(), consumer)
            .toFlowable(BackpressureStrategy.LATEST))
    }

    override fun changeCheckboxValue(checked: Boolean) {
        checkBoxValue.onNext(checked)
    }

    override fun aliasCancelButtonVisibility(): LiveData<Boolean> {
        // Shown only when an active card exists and a different, non-empty card is chosen. For
        // example, active "a" with chosen "b" gives true, while chosen "" gives false.
        val consumer = BiFunction { productId: String, alias: Alias ->
            return@BiFunction (productId.isNotEmpty() && productId != alias.activeCard && !alias.activeCard.isNullOrEmpty())
        }
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(cardId, aliasInteractor.get(), consumer)
            .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun aliasDisableButtonVisibility(): LiveData<Boolean> {
        val consumer = BiFunction { productId: String, alias: Alias ->
            return@BiFunction (!alias.activeCard.isNullOrEmpty() && productId == alias.activeCard)
        }
        return LiveDataReactiveStreams.fromPublisher(Observable.combineLatest(cardId, aliasInteractor.get(), consumer)
            .toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun accountCanClickable(): LiveData<Boolean> {
        // This uses the same matching as aliasProductListData but ignores the active card. The
        // result is true when at least one id in listCard matches a known product.
        val consumer = BiFunction { listAccount: List<Account>, alias: Alias ->
            val accountListHelper = AccountsListsHelper.getAccountsAndCards(listAccount as ArrayList<Account>)
            val productList: ArrayList<PayProduct> = ArrayList()
            for (productIdString in alias.listCard) {
                for (product in accountListHelper.products) {
                    if (productIdString == product.productId) {
                        productList.add(product)
                    }
                }
            }
            return@BiFunction productList.isNotEmpty()
        }
        return LiveDataReactiveStreams.fromPublisher(
            Observable.combineLatest(
                accountListInteractor.get(),
                aliasInteractor.get(),
                consumer
            ).toFlowable(BackpressureStrategy.LATEST)
        )
    }

    override fun getAnalyticsActionCardActivate(activeCardId: String): Analytics.ACTION {
        // An empty active card id means no card is linked yet, so the action is CONNECTION.
        // Otherwise it is EDITING.
        return if (activeCardId.isNotEmpty()) Analytics.ACTION.EDITING else Analytics.ACTION.CONNECTION
    }
}
