/*
 * Implements a pick-from-list field whose choice is made on a separate search screen. A click
 * opens that screen with this control attached, so the result can be written back. `setField`
 * preselects the entry whose name or id equals the default value. `getValue` returns typed search
 * text while a search is active, and otherwise the chosen item's id. Change events go to the
 * hosting payment fragment.
 */
package ru.taltavia.faktura.multibank.model.forms

import android.content.Context
import android.view.View

import java.util.ArrayList

import ru.taltavia.faktura.multibank.api.datadroid.request.ServiceRequest
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter
import ru.taltavia.faktura.multibank.ui.fragment.SearchItemFragment
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment

class SearchComboBoxControl(context: Context) : SearchItemControl(context) {

    /**
     * While true, getValue returns searchValue instead of the selected item's id.
     */
    var isSearchNow = false
    var searchValue = ""
    var items: ArrayList<SelectItem>? = null

    override fun onClick(view: View) {
        val fragment = SearchItemFragment.newInstance(type, label, (hintBtn?.tag ?: null)?.toString())
        // The host fragment and this control's id are set as the result target; the direct control
        // reference lets the search screen update this field.
        fragment.setTargetFragment(this.fragment, this.id)
        fragment.searchComboBoxControl = this
        this.fragment.innerClick(fragment)
    }

    override fun setField(field: Field) {
        // Unchecked cast; if values is null, items is null and nothing is preselected.
        items = field.values as ArrayList<SelectItem>?
        this.defValue = field.defValue
        if (!this.defValue.isNullOrEmpty()) {
            // Each match calls updateValue, so if several entries match, the last one wins.
            // Example: defValue "5" selects an item whose id is "5".
            items?.forEach { item ->
                if (item.name == this.defValue || item.id == this.defValue) {
                    updateValue(item)
                }
            }
        }
        super.setField(field)
    }

    fun getErrorValidatorText(): String {
        return inputLayout.error.toString()
    }

    fun setSelectedItem(item: ComboboxAdapter.IItem) {
        this.item = item
    }

    override fun getValue(): String? {
        
        return if (isSearchNow) searchValue else item?.id
    }


    /**
     * Both helpers require the host fragment to be a ServicePaymentFragment, otherwise the cast
     * throws.
     */
    fun getChangeEventRequest(): ServiceRequest? = (fragment as ServicePaymentFragment).getChangeEventRequest(reqKey)
    fun onChageEvent() = (fragment as ServicePaymentFragment).onChangeEvent(reqKey, isOnChangeEvent)


}
