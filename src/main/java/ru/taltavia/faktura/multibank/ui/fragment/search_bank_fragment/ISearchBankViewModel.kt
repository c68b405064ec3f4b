/*
 * The screen reports search text changes, clears and taps; the view model answers with the search
 * text, the selectable banks and the current selection as LiveData.
 */
package ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.forms.SelectItem

interface ISearchBankViewModel {
    val selectableBanksList: LiveData<List<SelectItem>>
    fun searchData(): LiveData<String>
    fun clickClearSearchButton()
    fun clickSelectItem(selectItem: SelectItem)
    fun setSelectedItems(selectItemList: List<SelectItem>)
    fun searchChange(searchData: String)
    fun selectItemsData(): LiveData<List<SelectItem>>
}
