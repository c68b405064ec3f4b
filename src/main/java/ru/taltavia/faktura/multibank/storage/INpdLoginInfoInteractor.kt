/*
 * NpdLoginInfo holder: get observes it, and value returns it directly, declared non-null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.NpdLoginInfo

interface INpdLoginInfoInteractor {
    fun update(npdLoginInfo: NpdLoginInfo)
    fun get(): Observable<NpdLoginInfo>
    fun value(): NpdLoginInfo
}
