/*
 * Contract for the can-revoke flag: update takes a Boolean, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface ICanRevokeInteractor {
    fun update(canRevoke: Boolean)
    fun get(): Observable<Boolean>
}
