/*
 * Holds the latest Me2MeSetDefAccForm in a BehaviorSubject: update pushes a form, get's stream
 * replays the last one to new subscribers, and value returns it, or null before any update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.model.Me2MeSetDefAccForm

public class Me2MeSetDefAccFormInteractor : IMe2MeSetDefAccFormInteractor {

    private val item: BehaviorSubject<Me2MeSetDefAccForm> = BehaviorSubject.create()

    override fun update(me2MeSetDefForm: Me2MeSetDefAccForm) {
        item.onNext(me2MeSetDefForm)
    }

    override fun get(): Observable<Me2MeSetDefAccForm> {
        return item
    }

    override fun value(): Me2MeSetDefAccForm? {
        return item.value
    }
}
