/*
 * Runs a payment search screen: each query typed into searchChange is stored in a shared subject,
 * which both starts a debounced server search and filters the merged list of results. Only
 * response() calls the server, and only while it is observed. There, each query is sent after 500
 * ms of quiet, and a newer query replaces a request still in flight. A successful result is stored
 * through searchPaymentsResultInteractor. Progress, server errors and network failures are
 * reported on separate subjects. Each LiveData getter wraps a new flowable over these subjects, so
 * all getters share the same state.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams.fromPublisher

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.datamanager.ContactsHelper
import ru.taltavia.faktura.multibank.model.Overlap
import ru.taltavia.faktura.multibank.model.PaymentItem
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.storage.ISearchPaymentsResultInteractor
import ru.taltavia.faktura.multibank.storage.ISearchResultListInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

class SearchFragmentViewModel(
    private val searchResultListInteractor: ISearchResultListInteractor,
    private val searchPaymentsResultInteractor: ISearchPaymentsResultInteractor
) : ISearchFragmentViewModel {
    /**
     * A BehaviorSubject replays the last query, so later subscribers such as searchData and the
     * withLatestFrom calls receive it at once.
     */
    private var search: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * Emitted only for queries of 3 or more trimmed characters; response() pairs each emission
     * with the current query.
     */
    private var event: PublishSubject<Unit> = PublishSubject.create()
    private var customError: PublishSubject<CustomRequestException> = PublishSubject.create()
    private var progress: PublishSubject<Boolean> = PublishSubject.create()
    private var networkError: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Rebuilds the list whenever searchPaymentsResultInteractor.get() emits; withLatestFrom drops
     * emissions until the overlap list has emitted, and startWith("") gives search a value from
     * the start.
     */
    override fun selectItemsData(): LiveData<List<PaymentItem>> = fromPublisher(
        searchPaymentsResultInteractor.get()
            .withLatestFrom(search.startWith(""), searchResultListInteractor.get(),
                Function3 { searchPaymentsResult: SearchPaymentsResult,
                            search: String,
                            list: List<Overlap> ->
                    if (search.trim().length >= 3) {
                        // The order of the additions sets the display order: templates, matching
                        // overlaps, contacts, area services, then services.
                        val buffer = mutableListOf<PaymentItem>()

                        searchPaymentsResult.templates?.let { buffer.addAll(it) }
                        // Matching ignores case and uses the untrimmed query, so "abc " does not
                        // match "abc"; overlaps with a null describe are skipped.
                        list.filter { it.describe?.contains(search, true) == true }
                            .let { buffer.addAll(it) }
                        ContactsHelper.getPaymentItemsFromContacts(search)?.let { buffer.addAll(it) }
                        searchPaymentsResult.areaServices?.let { buffer.addAll(it) }
                        searchPaymentsResult.services?.let { buffer.addAll(it) }

                        buffer.toList()
                    } else emptyList()
                }
            ).toFlowable(BackpressureStrategy.LATEST)
    )

    override fun searchData(): LiveData<String> = fromPublisher(
        search.toFlowable(BackpressureStrategy.LATEST)
    )

    override fun clickClearSearchButton() {
        // Clearing sends no request event, and the next rebuilt list is empty because "" is
        // shorter than 3.
        search.onNext("")
    }

    override fun searchChange(searchData: String) {
        search.onNext(searchData)
        // For example, " ab " trims to "ab", which has length 2, so neither progress nor a request
        // is triggered.
        if (searchData.trim().length >= 3) {
            progress.onNext(true)
            event.onNext(Unit)
        }
    }

    override fun customErrorData(): LiveData<CustomRequestException> = fromPublisher(
        customError.toFlowable(BackpressureStrategy.LATEST)
    )

    override fun progressData(): LiveData<Boolean> = fromPublisher(
        progress.toFlowable(BackpressureStrategy.LATEST)
    )

    override fun networkData(): LiveData<Boolean> = fromPublisher(
        networkError.toFlowable(BackpressureStrategy.LATEST)
    )

    /**
     * debounce keeps only a query followed by 500 ms without another, and switchMap drops the
     * response of any earlier request still pending.
     */
    override fun response(): LiveData<Unit> = fromPublisher(
        event.withLatestFrom(search, BiFunction { _: Unit, search: String -> search })
            .debounce(500L, TimeUnit.MILLISECONDS)
            .switchMap { param: String ->
                val params = ApiProvider.generateCommonInfo()
                params["bankId"] = BanksHelper.getSelectedBankId().toString()
                // A missing stored city id is sent as an empty string.
                params["townId"] = FakturaApp.getPrefs().getString("chosen_city_id", null) ?: ""
                params["search"] = param
                ApiProvider.get().searchPayment(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        // The error is reported here and then swallowed by onErrorResumeNext, so
                        // the outer stream stays alive for later queries.
                        progress.onNext(false)
                        networkError.onNext(true)
                    }
                    .onErrorResumeNext(Observable.empty())
            }
            .doOnDispose {
                // Runs when the LiveData loses its observers and the subscription is disposed, so
                // progress is not left showing.
                FakturaLog.d("OkHttp", "SearchFragment was closed")
                progress.onNext(false)
            }
            .map { response ->
                if (response.resultCode == 0) {
                    // A result code of 0 is treated as success, and the payload is asserted to be
                    // non-null.
                    searchPaymentsResultInteractor.update(response.`object`!!)
                } else {
                    try {
                        // A CustomRequestException thrown while processing the raw response goes
                        // to customError instead of ending the stream.
                        ErrorHandler.processErrors(response.raw)
                    } catch (e: CustomRequestException) {
                        customError.onNext(e)
                    }
                }
                // Progress is cleared on both branches, and map emits Unit.
                progress.onNext(false)
            }
            .toFlowable(BackpressureStrategy.LATEST)
    )

    override fun searchPaymentsResultData(): LiveData<SearchPaymentsResult> = fromPublisher(
        searchPaymentsResultInteractor.get().toFlowable(BackpressureStrategy.LATEST)
    )

    /**
     * Uses the untrimmed length, unlike searchChange.
     */
    override fun searchResultVisibility(): LiveData<Boolean> = fromPublisher(
        search.map { it.length >= 3 }
            .toFlowable(BackpressureStrategy.LATEST)
    )
}
