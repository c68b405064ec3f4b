/*
 * Holds the selected bank name in a BehaviorSubject, so each new subscriber immediately receives
 * the latest name.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class SelectedBankNameInteractor : ISelectedBankNameInteractor {
    private val item: BehaviorSubject<String> = BehaviorSubject.create()
    override fun update(selectedBankName: String) = item.onNext(selectedBankName)
    override fun get(): Observable<String> = item
}
