/*
 * Publishes each login response to subscribers, then copies parts of it into shared state. The
 * optional info goes to the injected interactor and a static holder, and the user fields go into
 * static User fields. complete ends the current stream, and recreate starts a new one.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.model.LoginResponse
import ru.taltavia.faktura.multibank.model.NpdLoginInfo
import ru.taltavia.faktura.multibank.model.User

class LoginResponseInteractor(private val npdLoginInfoInteractor: INpdLoginInfoInteractor) : ILoginResponseInteractor {

    private var item = BehaviorSubject.create<LoginResponse>()

    override fun update(loginResponse: LoginResponse) {
        item.onNext(loginResponse)

        // This step runs only when the response carries this info, so any earlier stored values
        // stay as they were when it is absent.
        loginResponse.npdLoginInfo?.let {
            saveNpdLoginInfo(it)
        }

        saveUser(loginResponse.user)
    }

    override fun get(): Observable<LoginResponse> = item

    override fun complete() = item.onComplete()

    /**
     * A completed BehaviorSubject ignores later onNext calls, so a fresh subject is needed after
     * complete. Observables taken earlier from get stay attached to the old subject.
     */
    override fun recreate() {
        item = BehaviorSubject.create()
    }

    private fun saveNpdLoginInfo(npdLoginInfo: NpdLoginInfo) {
        npdLoginInfoInteractor.update(npdLoginInfo)
        NpdLoginInfo.setStaticField(npdLoginInfo)
    }

    private fun saveUser(user: User) {
        User.USER_PHONE = user.phone
        User.USER_EMAIL = user.email
        User.USER_ID = user.userId
        User.USER_NAME = user.name
        User.USER_EN_NAME = user.enName
    }
}
