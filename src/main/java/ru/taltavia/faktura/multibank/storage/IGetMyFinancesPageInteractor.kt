/*
 * Signal without payload: update takes no value and get emits Unit.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import kotlin.Unit

interface IGetMyFinancesPageInteractor {
    fun update()
    fun get(): Observable<Unit>
}
