/*
 * Filters the bank list by the text typed into the search box and exposes the results as LiveData.
 * Typed text goes through searchChange or clickClearSearchButton into one shared subject. Each
 * list stream combines that text with the interactor's bank list and starts from an empty query,
 * so the full list shows before any typing. selectItemsData also moves the default payee bank to
 * the front. Clicks and selections are handed straight to the interactors.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.subjects.PublishSubject

import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.storage.IBankInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor
import ru.taltavia.faktura.multibank.storage.IDefaultPayeeBank
import ru.taltavia.faktura.multibank.storage.ISelectedBankListInteractor

class SearchBankViewModel(
        private val bankListInteractor: IBankListInteractor,
        private val bankInteractor: IBankInteractor,
        private val defaultPayeeBank: IDefaultPayeeBank,
        private val selectedBankListInteractor: ISelectedBankListInteractor
) : ISearchBankViewModel {

    /**
     * A PublishSubject keeps no value, so a subscriber that joins later misses earlier queries;
     * this is why the list streams prepend an empty string.
     */
    private var search: PublishSubject<String> = PublishSubject.create()

    /**
     * The getter builds a new stream and a new LiveData on every read.
     */
    override val selectableBanksList: LiveData<List<SelectItem>> get() {

        return LiveDataReactiveStreams.fromPublisher(
                Observable.combineLatest(
                        bankListInteractor.get(),
                        search.startWith(""),
                        BiFunction { list, searchText ->
                            when {
                                // Text made only of spaces counts as blank and shows the whole
                                // list; otherwise names are matched as substrings ignoring case,
                                // so "sber" matches "Sberbank".
                                searchText.isBlank() -> list
                                else -> list.filter { it.name.contains(searchText, true) }
                            }
                        }).toFlowable(BackpressureStrategy.LATEST))
    }

    /**
     * Has no starting value, so it emits nothing until the first searchChange or clear.
     */
    override fun searchData(): LiveData<String> =
            LiveDataReactiveStreams.fromPublisher(search.toFlowable(BackpressureStrategy.LATEST))

    override fun clickClearSearchButton() {
        // The empty string resets the filter and is also echoed through searchData.
        search.onNext("")
    }

    override fun clickSelectItem(selectItem: SelectItem) {
        bankInteractor.update(selectItem)
    }

    override fun setSelectedItems(selectItemList: List<SelectItem>) {
        selectedBankListInteractor.update(selectItemList)
    }

    override fun searchChange(searchData: String) {
        search.onNext(searchData)
    }

    override fun selectItemsData(): LiveData<List<SelectItem>> {

        // combineLatest emits only after all three sources have emitted once, so the list stays
        // empty until a default bank name arrives.
        return LiveDataReactiveStreams.fromPublisher(
                Observable.combineLatest(
                        bankListInteractor.get(),
                        search.startWith(""),
                        defaultPayeeBank.get(),
                        Function3<List<SelectItem>, String, String, List<SelectItem>> { list, searchText, defaultBankName ->
                            when {
                                searchText.isBlank() -> list
                                else -> list.filter { it.name.contains(searchText, true) }
                            }.sortedBy { it.id != defaultBankName }
                        }
                ).toFlowable(BackpressureStrategy.LATEST)
        )
    }
}
