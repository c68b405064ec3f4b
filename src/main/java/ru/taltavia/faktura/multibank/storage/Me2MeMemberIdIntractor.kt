/*
 * Keeps the latest string in a BehaviorSubject, so subscribers joining after update still receive
 * it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class Me2MeMemberIdIntractor : IMe2MeMemberIdIntractor {

    private val item = BehaviorSubject.create<String>()

    override fun update(memberId: String) = item.onNext(memberId)

    override fun get(): Observable<String> = item

}
