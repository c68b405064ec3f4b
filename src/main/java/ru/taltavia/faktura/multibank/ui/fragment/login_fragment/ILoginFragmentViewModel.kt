/*
 * Defines the login screen's view model: setters for login and password, a login trigger, and
 * LiveData streams for the fields, button state, errors, progress, network state and the login
 * result.
 */
package ru.taltavia.faktura.multibank.ui.fragment.login_fragment

import androidx.lifecycle.LiveData

import ru.taltavia.faktura.multibank.model.LoginResponse
import ru.taltavia.faktura.network.exception.CustomRequestException

interface ILoginFragmentViewModel {
    fun loginChange(loginData: String)
    fun passwordChange(passwordData: String)
    fun loginData(): LiveData<String>
    fun passwordData(): LiveData<String>
    fun isLoginButtonEnable(): LiveData<Boolean>
    /**
     * code may be null; LoginFragmentViewModel turns null into an empty string before sending it.
     */
    fun login(code: String?)
    fun customErrorData(): LiveData<CustomRequestException>
    fun progressData(): LiveData<Boolean>
    fun networkData(): LiveData<Boolean>
    fun response(): LiveData<Unit>
    fun loginResponseData(): LiveData<LoginResponse>
}
