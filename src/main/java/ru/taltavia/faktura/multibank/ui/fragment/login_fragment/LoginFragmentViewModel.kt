/*
 * Runs the login flow on Rx subjects and interactors and exposes the results as LiveData. Field
 * changes go into the login interactor and the password subject; isLoginButtonEnable combines
 * them. login() checks connectivity, then emits the code, progress and a trigger event. response()
 * turns each trigger into an API call and routes the outcome to the stored response, the error,
 * progress and network streams. response() must be observed for login() to have any effect.
 */
package ru.taltavia.faktura.multibank.ui.fragment.login_fragment

import android.content.Context
import android.net.ConnectivityManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import ru.taltavia.faktura.multibank.api.datadroid.LoginParametersHelper
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler
import ru.taltavia.faktura.multibank.model.LoginResponse
import ru.taltavia.faktura.multibank.network.ApiProvider
import ru.taltavia.faktura.multibank.network.ApiResponse
import ru.taltavia.faktura.multibank.storage.ILoginResponseInteractor
import ru.taltavia.faktura.multibank.storage.ILoginValueInteractor
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

class LoginFragmentViewModel(
    private val loginResponseInteractor: ILoginResponseInteractor,
    private val loginValueInteractor: ILoginValueInteractor
) : ILoginFragmentViewModel {
    companion object {
        /**
         * Set to true in preferences when a response has result code 0, 11 or 12.
         */
        const val HAS_LOGGED_BY_LOGIN_KEY = "login_fragment_has_logged_login"
    }

    /**
     * A BehaviorSubject replays the last password to late subscribers, so withLatestFrom and
     * combineLatest see it. The PublishSubjects below deliver only to current subscribers.
     */
    private var password = BehaviorSubject.create<String>()
    private var otpCode = PublishSubject.create<String>()
    /**
     * Trigger consumed by response(). If response() has no active observer, emissions are lost.
     */
    private var event = PublishSubject.create<Unit>()

    private var customError = PublishSubject.create<CustomRequestException>()
    private var progress = PublishSubject.create<Boolean>()
    private var networkError = PublishSubject.create<Boolean>()

    override fun loginChange(loginData: String) {
        loginValueInteractor.update(loginData)
    }

    override fun passwordChange(passwordData: String) {
        password.onNext(passwordData)
    }

    override fun loginData(): LiveData<String> {
        val data = LiveDataReactiveStreams.fromPublisher(
            loginValueInteractor.get().toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun passwordData(): LiveData<String> {
        val data = LiveDataReactiveStreams.fromPublisher(
            password.toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun isLoginButtonEnable(): LiveData<Boolean> {
        val data = LiveDataReactiveStreams.fromPublisher(
            Observable.combineLatest(
                loginValueInteractor.get().startWith(""),
                password.startWith(""),
                BiFunction<String, String, Boolean> { login: String, password: String ->
                    login.isNotEmpty() && password.isNotEmpty()
                })
                .toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun loginResponseData(): LiveData<LoginResponse> {
        val data = LiveDataReactiveStreams.fromPublisher(
            loginResponseInteractor.get().toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun login(code: String?) {
        val context = FakturaApp.getContext()
        // When no context is available, nothing is emitted and no request starts.
        if (context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // If there is no active network or it is not connecting, only networkError fires and
            // no request starts.
            if (cm.activeNetworkInfo == null
                || (cm.activeNetworkInfo != null
                        && !cm.activeNetworkInfo.isConnectedOrConnecting)
            ) {
                networkError.onNext(true)
            } else {
                // otpCode is emitted before event so withLatestFrom pairs the trigger with this
                // code rather than the previous one.
                otpCode.onNext(code ?: "")
                progress.onNext(true)
                event.onNext(Unit)
            }
        }
    }

    override fun customErrorData(): LiveData<CustomRequestException> {
        val data = LiveDataReactiveStreams.fromPublisher(
            customError.toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun progressData(): LiveData<Boolean> {
        val data = LiveDataReactiveStreams.fromPublisher(
            progress.toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun networkData(): LiveData<Boolean> {
        val data = LiveDataReactiveStreams.fromPublisher(
            networkError.toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }

    override fun response(): LiveData<Unit> {
        val data = LiveDataReactiveStreams.fromPublisher(
            event.withLatestFrom(
                loginValueInteractor.get(),
                password,
                otpCode.startWith(""),
                Function4<Unit, String, String, String, Triple<String, String, String>> { _, login, password, code ->
                    Triple(login, password, code)
                }
            )
                .switchMap {

                    // The map is filled in order, so later puts win: common info overrides
                    // location values, and the login, password and code keys override everything.
                    val parameters = LoginParametersHelper.getParameters()
                    val locationParameters = LoginParametersHelper.getLocationParameters()
                    parameters.putAll(locationParameters)
                    parameters.putAll(ApiProvider.generateCommonInfo())
                    parameters.put("login", it.first)
                    parameters.put("password", it.second)
                    parameters.put("verificationCode", it.third)

                    // switchMap drops the previous request when a new trigger arrives. On error,
                    // progress is cleared and a network error is flagged. The error is then
                    // replaced with an empty result, so the outer stream survives for later
                    // attempts.
                    ApiProvider.get().login(parameters)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError {
                            progress.onNext(false)
                            networkError.onNext(true)
                        }
                        .onErrorResumeNext(Observable.empty<ApiResponse<LoginResponse>>())
                }
                .doOnDispose() {
                    FakturaLog.d("OkHttp", "loginFragment was closed")
                    progress.onNext(false)
                    password.onNext("")
                }
                .map {
                    // Codes 0, 11 and 12 all mark that a login by login has happened, even though
                    // only 0 is handled as success below.
                    if (it.resultCode == 0
                        || it.resultCode == 11
                        || it.resultCode == 12
                    ) {
                        FakturaApp.getPrefs().edit().putBoolean(HAS_LOGGED_BY_LOGIN_KEY, true).apply()
                    }
                    if (it.resultCode == 0) {
                        // On success, the response object goes to the interactor feeding
                        // loginResponseData, and the password field is cleared.
                        loginResponseInteractor.update(it.`object`)
                        password.onNext("")
                    } else {
                        try {
                            // Any other code is passed to ErrorHandler. A CustomRequestException
                            // it throws is sent to customError instead of ending the stream.
                            ErrorHandler.processErrors(it.raw)
                        } catch (e: CustomRequestException) {
                            customError.onNext(e)
                        }
                    }
                    // Progress is turned off for every response. The map yields Unit, so
                    // response() emits once per completed request.
                    progress.onNext(false)
                }
                .toFlowable(BackpressureStrategy.LATEST)
        )
        return data
    }
}
