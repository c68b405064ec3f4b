/*
 * Keeps the latest string in a BehaviorSubject, so anyone subscribing after update still receives
 * that last value.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class FpsPhoneNumberInteractor : IFpsPhoneNumberInteractor {

    private val item = BehaviorSubject.create<String>()

    override fun update(fpsPhoneNumber: String) = item.onNext(fpsPhoneNumber)

    override fun get(): Observable<String> = item

}
