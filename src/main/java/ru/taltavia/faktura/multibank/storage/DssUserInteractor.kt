/*
 * Holds the current DSS user; update broadcasts it, get replays the latest one to new subscribers,
 * and value returns it, or null if none was set.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.zaltevio.mydss.sdk.v2.DSSUser

class DssUserInteractor : IDssUserInteractor {

    private val item: BehaviorSubject<DSSUser> = BehaviorSubject.create()

    override fun update(ddsUser: DSSUser) {
        item.onNext(ddsUser)
    }

    override fun get(): Observable<DSSUser> = item

    override fun value(): DSSUser? {
        return item.value
    }
}
