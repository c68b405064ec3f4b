/*
 * Backs the main page by passing stories, accounts, bonuses, documents and promo items to injected
 * interactors and turning their streams into LiveData. Two request flows use a
 * trigger-then-response shape: getDocumentsForSignList and getTokenForInvest only emit an event.
 * The network call runs inside getDocumentsResponse or getTokenResponse, whose LiveData must be
 * active when the event fires. Document results go into the document interactor and are read
 * through documentsToSignData; tokens go into a private subject and are read through keycloakData.
 * Every LiveData returned here is built anew on each call and subscribes only while it has active
 * observers.
 */
package ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.executor.IGetDssDataInteractor
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.BonusTotal
import ru.taltavia.faktura.multibank.model.DocToSign
import ru.taltavia.faktura.multibank.model.MainPageInfo
import ru.taltavia.faktura.multibank.model.PromoItem
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.model.SubscriptionCharges
import ru.taltavia.faktura.multibank.model.SubscriptionNotes
import ru.taltavia.faktura.multibank.model.TotalsInfo
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.KeycloakProvider
import ru.taltavia.faktura.multibank.network.KeycloakToken
import ru.taltavia.faktura.multibank.storage.IAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IBonusTotalInteractor
import ru.taltavia.faktura.multibank.storage.IDocToSignListInteractor
import ru.taltavia.faktura.multibank.storage.IEventInvestIntractor
import ru.taltavia.faktura.multibank.storage.IGetMyFinancesPageInteractor
import ru.taltavia.faktura.multibank.storage.IMainPageInfoInteractor
import ru.taltavia.faktura.multibank.storage.INotesInteractor
import ru.taltavia.faktura.multibank.storage.IPromoItemInteractor
import ru.taltavia.faktura.multibank.storage.IStoriesListInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

class MainPageViewModel(
    private val storiesListInteractor: IStoriesListInteractor,
    private val getMyFinancesPageInteractor: IGetMyFinancesPageInteractor,
    private val accountListInteractor: IAccountListInteractor,
    private val bonusTotalInteractor: IBonusTotalInteractor,
    private val mainPageInfoInteractor: IMainPageInfoInteractor,
    private val notesInteractor: INotesInteractor,
    private val docToSignListInteractor: IDocToSignListInteractor,
    private val getDssDataInteractor: IGetDssDataInteractor,
    private val eventInvestIntractor : IEventInvestIntractor,
    private val promoItemInteractor : IPromoItemInteractor
) : IMainPageViewModel {
    /**
     * Trigger for the document request. A PublishSubject buffers nothing, so events emitted while
     * getDocumentsResponse has no active observer are lost.
     */
    private var event = PublishSubject.create<Unit>()
    /**
     * Signal fired by getInvestingPromoToClient and exposed by promoItemData.
     */
    private var goToPromoEvent = PublishSubject.create<Unit>()
    /**
     * Carries tokens from getTokenResponse to keycloakData; a token emitted while keycloakData is
     * inactive is not replayed.
     */
    private var keycloak = PublishSubject.create<KeycloakToken>()
    private var compositeDisposable = CompositeDisposable()

    /**
     * Disposes the container and replaces it, because a disposed CompositeDisposable immediately
     * disposes anything added to it later.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()
    }

    override fun updateStoriesList(stories: List<Story>) {
        storiesListInteractor.update(stories)
    }

    override fun getStoriesListData(): LiveData<List<Story>?> {
        // LATEST keeps only the newest list if the LiveData side falls behind.
        return LiveDataReactiveStreams.fromPublisher(storiesListInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun bonusTotalData(): LiveData<BonusTotal?> {
        return LiveDataReactiveStreams.fromPublisher(bonusTotalInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun needGetMyFinancesPageData(): LiveData<Unit> {
        return LiveDataReactiveStreams.fromPublisher(getMyFinancesPageInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun updateAccounts(accounts: ArrayList<Account>) {
        accountListInteractor.update(accounts)
    }

    override fun updateMainPageInfo(mainPageInfo: MainPageInfo) {
        mainPageInfoInteractor.updateMainPageInfo(mainPageInfo)
    }
    /**
     * Reads the totals straight from the main-page interactor rather than through a stream, so
     * callers get whatever it holds at call time.
     */
    override fun getAccountTotalsInfo(): TotalsInfo? {
        return mainPageInfoInteractor.accountTotalsInfo
    }

    override fun getDepositTotalsInfo(): TotalsInfo? {
        return mainPageInfoInteractor.depositTotalsInfo
    }

    override fun createSubscriptionNotes(subscriptionChargeList: ArrayList<SubscriptionCharges>?): ArrayList<SubscriptionNotes> {
        return notesInteractor.createSubscriptionNotes(subscriptionChargeList)
    }

    /**
     * Only emits a trigger; the request itself runs in getDocumentsResponse.
     */
    override fun getDocumentsForSignList() {
        event.onNext(Unit)
    }

    override fun documentsToSignData(): LiveData<ArrayList<DocToSign>?> {
        return LiveDataReactiveStreams.fromPublisher(docToSignListInteractor.get().toFlowable(BackpressureStrategy.LATEST))
    }

    override fun getDocumentsResponse(): LiveData<Unit> {
        // switchMap drops an in-flight request when a new trigger arrives, so only the latest
        // response updates the document list. Each LiveData returned here subscribes separately,
        // so two active ones send two requests per trigger.
        return LiveDataReactiveStreams.fromPublisher(event.switchMap {
            ApiProvider.generateCommonInfo()
                .also {
                    // Adds the selected bank id to the common request parameters before the call.
                    it["bankId"] = BanksHelper.getSelectedBankId().toString()
                }.let { ApiProvider.get().getDocsToSign(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .map<Unit> {
                    // A failed call becomes an empty stream, which keeps the outer trigger stream
                    // alive for later events. A completed response always maps to one Unit,
                    // whether or not resultCode is 0.
                    if (it.resultCode == 0) {
                        // On success, stores the documents and sets the global flag marking them
                        // as loaded.
                        docToSignListInteractor.update(it.getObject().documents)
                        FakturaApp.IS_DOCUMENTS_ALREADY_LOAD = true
                    } else {
                        // Non-zero codes go to ErrorHandler; a CustomRequestException it throws is
                        // only logged, so the observer still receives Unit.
                        try {
                            ErrorHandler.processErrors(it.raw)
                        } catch (e: CustomRequestException) {
                            FakturaLog.d("OkHttp", "MainPageViewModel " +
                                e.message
                            )
                        }
                    }
                }
        }.toFlowable(BackpressureStrategy.LATEST))
    }

    /**
     * Delegates to the DSS interactor; nothing is returned here.
     */
    override fun getDssOperation() {
        getDssDataInteractor.execute()
    }

    /**
     * Pushes an empty list into the document store in place of the current documents.
     */
    override fun makeEmptyDocumentsList() {
        docToSignListInteractor.update(arrayListOf())
    }

    /**
     * Emits a trigger through the invest interactor; getTokenResponse turns it into a token
     * request.
     */
    override fun getTokenForInvest() {
        eventInvestIntractor.update(Unit)
    }

    override fun getTokenResponse(): LiveData<Unit> {
        // switchMap cancels an unfinished token request when a new trigger comes. Failures fall
        // back to an empty stream, so neither a token nor a Unit is emitted for them.
        return LiveDataReactiveStreams.fromPublisher(eventInvestIntractor.get().switchMap {
            KeycloakProvider.get().grantNewAccessToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .map {
                    // Forwards the token to keycloakData; onNext returns Unit, which becomes this
                    // stream's value.
                    keycloak.onNext(it)
                }
        }.toFlowable(BackpressureStrategy.LATEST))
    }

    override fun keycloakData(): LiveData<KeycloakToken?> {
        return LiveDataReactiveStreams.fromPublisher(keycloak.toFlowable(BackpressureStrategy.LATEST))
    }

    /**
     * Stores a fixed promo item first, then fires the signal, so promoItemData observers react
     * only after the item is in place.
     */
    override fun getInvestingPromoToClient() {
        promoItemInteractor.update(PromoItem("https://dev.bank.example/mobileService/3.0/img/pfm/vostok_small", 275.83, "Сбербанк"))
        goToPromoEvent.onNext(Unit)
    }

    /**
     * Emits only a signal; the promo item itself is held by the promo interactor.
     */
    override fun promoItemData(): LiveData<Unit> {
        return LiveDataReactiveStreams.fromPublisher(goToPromoEvent.toFlowable(BackpressureStrategy.LATEST))
    }

}
