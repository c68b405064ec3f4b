/*
 * Besides update and get, complete and recreate are declared, taking no arguments and returning
 * nothing.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.LoginResponse

interface ILoginResponseInteractor {
    fun update(loginResponse: LoginResponse)
    fun get(): Observable<LoginResponse>
    fun complete()
    fun recreate()
}
