/*
 * Holds the current alias: update stores and broadcasts it, get replays the latest one to new
 * subscribers, and value reads it directly, returning null until the first update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.Alias

class AliasInteractor() : IAliasInteractor {
    private val item: BehaviorSubject<Alias> = BehaviorSubject.create()

    override fun update(alias: Alias) {
        item.onNext(alias)
    }

    override fun get(): Observable<Alias> = item

    override fun value(): Alias? {
        return item.value
    }
}
