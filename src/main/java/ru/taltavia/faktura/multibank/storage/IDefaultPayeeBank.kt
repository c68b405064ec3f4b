/*
 * Contract for the default payee bank, held as a String and observed through get.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IDefaultPayeeBank {
    fun update(defaultBank: String)
    fun get(): Observable<String>
}
