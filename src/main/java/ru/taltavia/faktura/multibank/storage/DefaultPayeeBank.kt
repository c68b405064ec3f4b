/*
 * Holds the default payee bank as a string, replaying the latest value to new subscribers of get
 * and forwarding each update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DefaultPayeeBank : IDefaultPayeeBank {
    private val item: BehaviorSubject<String> = BehaviorSubject.create()

    override fun update(defaultBank: String) {
        item.onNext(defaultBank)
    }

    override fun get(): Observable<String> = item
}
