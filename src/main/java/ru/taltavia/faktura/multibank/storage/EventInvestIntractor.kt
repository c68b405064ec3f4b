/*
 * Signals an event that carries no data: each update emits Unit to subscribers of get, and a new
 * subscriber receives the last signal if one was sent.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class EventInvestIntractor : IEventInvestIntractor {
    private var item: BehaviorSubject<Unit> = BehaviorSubject.create()

    override fun update(event: Unit) {
        item.onNext(event)
    }

    override fun get(): Observable<Unit> = item

    override fun value() {
       item.value ?: Unit
   }

}
