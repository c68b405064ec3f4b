/*
 * Contract for the current screen tag as a String, observed through get.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface ICurrentScreenTagInteractor {
    fun get(): Observable<String>
    fun update(currentScreenTag: String)
}
