/*
 * Contract for account lists: update takes a list, get gives an Observable of them.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.Account

interface IAccountListInteractor {
    fun update(accounts: List<Account>)
    fun get(): Observable<List<Account>>
}
