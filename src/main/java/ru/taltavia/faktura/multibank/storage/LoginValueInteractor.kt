/*
 * Keeps the latest login string in a BehaviorSubject; value falls back to an empty string until
 * update has been called.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LoginValueInteractor : ILoginValueInteractor {

    private var item = BehaviorSubject.create<String>()

    override fun update(login: String) = item.onNext(login)

    override fun get(): Observable<String> = item

    override fun value(): String = item.value  ?: ""
}
