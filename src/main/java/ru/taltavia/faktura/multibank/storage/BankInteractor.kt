/*
 * Passes a selected bank from update to the current subscribers of get; a PublishSubject keeps no
 * value, so a late subscriber misses earlier selections.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import ru.taltavia.faktura.multibank.model.forms.SelectItem

class BankInteractor() : IBankInteractor {
    private val item: PublishSubject<SelectItem> = PublishSubject.create()

    override fun update(bank: SelectItem) {
        item.onNext(bank)
    }

    override fun get(): Observable<SelectItem> = item
}
