/*
 * Declares what the payment search screen reads and calls on its view model. It reads LiveData
 * streams for progress, network state, results, errors, result visibility and the current query.
 * Its only inputs are query text changes and clearing the query.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.PaymentItem
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult
import ru.taltavia.faktura.network.exception.CustomRequestException

interface ISearchFragmentViewModel {

    fun progressData(): LiveData<Boolean>

    fun networkData(): LiveData<Boolean>

    fun response(): LiveData<Unit>

    fun selectItemsData(): LiveData<List<PaymentItem>>

    fun searchData(): LiveData<String>

    fun clickClearSearchButton()

    fun customErrorData(): LiveData<CustomRequestException>

    fun searchResultVisibility(): LiveData<Boolean>

    fun searchChange(searchData: String)

    fun searchPaymentsResultData(): LiveData<SearchPaymentsResult>

}
