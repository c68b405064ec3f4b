/*
 * Contract for emitting Unit events and observing them; value returns nothing and gives no
 * snapshot.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import kotlin.Unit

interface IEventInvestIntractor {
    fun update(event: Unit)

    fun get(): Observable<Unit>

    fun value()

}
