/*
 * Me2Me member id as a String: update takes it, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IMe2MeMemberIdIntractor {
    fun update(memberId: String)
    fun get(): Observable<String>
}
