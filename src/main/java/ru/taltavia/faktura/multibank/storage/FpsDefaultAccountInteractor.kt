/*
 * Relays strings through a PublishSubject, so subscribers get only updates pushed after they
 * subscribe and nothing earlier.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class FpsDefaultAccountInteractor : IFpsDefaultAccountInteractor {

    private val item = PublishSubject.create<String>()

    override fun update(fpsDefaultAccount: String) = item.onNext(fpsDefaultAccount)

    override fun get(): Observable<String> = item

}
