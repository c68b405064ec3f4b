/*
 * Contract for storing and observing a login string, with value always returning a non-null
 * String.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface ILoginValueInteractor {
    fun update(login: String)
    fun get(): Observable<String>
    fun value(): String
}
