/*
 * Tracks a boolean through a BehaviorSubject; value reads the latest one and falls back to false
 * before any update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LoggedInteractor : ILoggedInteractor {

    private var item = BehaviorSubject.create<Boolean>()

    override fun update(isLogged: Boolean) = item.onNext(isLogged)

    override fun get(): Observable<Boolean> = item

    override fun value(): Boolean = item.value ?: false
}
