/*
 * Contract for storing a DSSUser, observing it, and reading the current one, which may be null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import ru.zaltevio.mydss.sdk.v2.DSSUser

interface IDssUserInteractor {
    fun update(ddsUser: DSSUser)
    fun get(): Observable<DSSUser>
    fun value(): DSSUser?
}
