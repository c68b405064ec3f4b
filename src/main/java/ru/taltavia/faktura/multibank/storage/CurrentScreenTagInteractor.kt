/*
 * Records the tag of the screen now shown and replays the latest tag to each new subscriber;
 * AuthBarVisibilityInteractor combines this stream with the logged-in state.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CurrentScreenTagInteractor : ICurrentScreenTagInteractor {

    private val item: BehaviorSubject<String> = BehaviorSubject.create()

    override fun get(): Observable<String> = item

    override fun update(currentScreenTag: String) {
        item.onNext(currentScreenTag)
    }
}
