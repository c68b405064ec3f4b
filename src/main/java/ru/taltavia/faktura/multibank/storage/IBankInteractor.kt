/*
 * Contract for one bank as a SelectItem: update takes it, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.forms.SelectItem

interface IBankInteractor {
    fun update(bank: SelectItem)
    fun get(): Observable<SelectItem>
}
