/*
 * Stores the latest list of selectable items in a BehaviorSubject, so each new subscriber
 * immediately receives the most recent list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.model.forms.SelectItem

class Me2MeBankListInteractor : IMe2MeBankListInteractor {

    private val list = BehaviorSubject.create<List<SelectItem>>()

    override fun update(banks: List<SelectItem>) = list.onNext(banks)

    override fun get(): Observable<List<SelectItem>> = list

}
