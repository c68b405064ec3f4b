/*
 * Contract for pushing an Alias, observing it as a stream, and reading the latest value, which may
 * be null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import ru.taltavia.faktura.multibank.model.Alias

interface IAliasInteractor {
    fun update(alias: Alias)
    fun get(): Observable<Alias>
    fun value(): Alias?
}
