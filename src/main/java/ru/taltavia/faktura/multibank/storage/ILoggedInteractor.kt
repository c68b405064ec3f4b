/*
 * Logged-in flag: get observes it, and value reads it directly as a non-null Boolean.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface ILoggedInteractor {
    fun update(isLogged: Boolean)
    fun get(): Observable<Boolean>
    fun value(): Boolean
}
