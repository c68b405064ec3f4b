/*
 * Me2Me bank list as SelectItems: update takes a list, get observes lists.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.forms.SelectItem

interface IMe2MeBankListInteractor {
    fun update(banks: List<SelectItem>)
    fun get(): Observable<List<SelectItem>>
}
