/*
 * Holds the latest selected bank list in a BehaviorSubject that replays its last list to new
 * subscribers. value reads it synchronously and is null before the first update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.forms.SelectItem

internal class SelectedBankListInteractor : ISelectedBankListInteractor {
    private val list: BehaviorSubject<List<SelectItem>> = BehaviorSubject.create()
    override fun update(banks: List<SelectItem>) = list.onNext(banks)
    override fun get(): Observable<List<SelectItem>> = list
    override fun value(): List<SelectItem>? = list.value
}
