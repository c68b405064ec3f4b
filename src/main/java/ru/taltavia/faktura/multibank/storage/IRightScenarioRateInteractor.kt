/*
 * Right-scenario rate flag: update takes a Boolean, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IRightScenarioRateInteractor {
    fun get(): Observable<Boolean>
    fun update(isRightScenario: Boolean)
}
