/*
 * Keeps the latest bank list as SelectItem entries; get replays the most recent list to each new
 * subscriber and then forwards later updates.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.forms.SelectItem

class BankListInteractor() : IBankListInteractor {
    private val list: BehaviorSubject<List<SelectItem>> = BehaviorSubject.create()

    override fun update(banks: List<SelectItem>) {
        list.onNext(banks)
    }

    override fun get(): Observable<List<SelectItem>> = list
}
