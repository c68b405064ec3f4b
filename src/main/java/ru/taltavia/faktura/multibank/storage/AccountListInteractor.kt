/*
 * Keeps the latest account list in memory: update pushes a list, and each subscriber to get
 * receives the most recent one, then every later update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.Account

class AccountListInteractor() : IAccountListInteractor {
    private val list: BehaviorSubject<List<Account>> = BehaviorSubject.create()

    override fun update(accounts: List<Account>) {
        list.onNext(accounts)
    }

    override fun get(): Observable<List<Account>> = list
}
