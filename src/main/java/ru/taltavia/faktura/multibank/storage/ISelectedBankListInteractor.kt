/*
 * Selected banks as SelectItems: get observes the list, value returns it directly or null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.forms.SelectItem

interface ISelectedBankListInteractor {
    fun update(banks: List<SelectItem>)
    fun get(): Observable<List<SelectItem>>
    fun value(): List<SelectItem>?
}
