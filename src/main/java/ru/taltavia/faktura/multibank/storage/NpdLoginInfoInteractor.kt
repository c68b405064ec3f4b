/*
 * Keeps the latest NpdLoginInfo in a BehaviorSubject, pushed by update and observed through get.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.model.NpdLoginInfo

class NpdLoginInfoInteractor : INpdLoginInfoInteractor {

    private var item = BehaviorSubject.create<NpdLoginInfo>()

    override fun update(npdLoginInfo: NpdLoginInfo) {
        item.onNext(npdLoginInfo)
    }

    override fun get(): Observable<NpdLoginInfo> {
        return item
    }

    /**
     * Before any update this returns a new default NpdLoginInfo, which is not pushed into the
     * subject, so get's subscribers still receive nothing.
     */
    override fun value(): NpdLoginInfo {
        return item.value ?: NpdLoginInfo()
    }
}
