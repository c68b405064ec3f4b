/*
 * Fps phone number as a String: update takes it, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IFpsPhoneNumberInteractor {
    fun update(fpsPhoneNumber: String)
    fun get(): Observable<String>
}
