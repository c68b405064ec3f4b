/*
 * Read-only Observable of the new toolbar's visibility; no update method.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface INewToolbarVisibilityInteractor {
    fun get(): Observable<Boolean>
}
