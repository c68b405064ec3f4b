/*
 * Read-only Observable of the navigation bar's visibility; no update method.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface INavigationBarVisibilityInterator {
    fun get(): Observable<Boolean>
}
