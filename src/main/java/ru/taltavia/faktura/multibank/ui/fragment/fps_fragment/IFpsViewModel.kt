/*
 * Supplies the faster-payments screen with the selected payee bank as LiveData, and takes bank
 * list, default payee bank and page refresh updates.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_fragment

import androidx.lifecycle.LiveData
import ru.taltavia.faktura.multibank.model.forms.SelectItem

interface IFpsViewModel {
    fun selectedBankData(): LiveData<SelectItem>
    fun updateBankList(banks: List<SelectItem>)
    fun updateGetMyFinancesPageData()
    fun updateDefaultPayeeBank(defaultPayeeBankName: String)
}
