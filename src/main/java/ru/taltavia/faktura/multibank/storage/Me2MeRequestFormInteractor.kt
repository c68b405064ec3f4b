/*
 * Keeps the latest Me2MeRequestForm in a BehaviorSubject: update publishes, get replays the newest
 * form to each new subscriber, and value reads it directly, giving null before any update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.model.Me2MeRequestForm

public class Me2MeRequestFormInteractor : IMe2MeRequestFormInteractor {

    private val item: BehaviorSubject<Me2MeRequestForm> = BehaviorSubject.create()

    override fun update(me2MeRequestForm: Me2MeRequestForm) {
        item.onNext(me2MeRequestForm)
    }

    override fun get(): Observable<Me2MeRequestForm> {
        return item
    }

    override fun value(): Me2MeRequestForm? {
        return item.value
    }

}
