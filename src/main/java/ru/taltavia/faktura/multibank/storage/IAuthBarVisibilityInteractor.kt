/*
 * Read-only Observable of the auth bar's visibility; no update method.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IAuthBarVisibilityInteractor {
    fun get(): Observable<Boolean>
}
