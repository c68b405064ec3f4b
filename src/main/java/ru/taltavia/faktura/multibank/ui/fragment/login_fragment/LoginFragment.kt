/*
 * Shows the sign-in form and connects its fields to an injected ILoginFragmentViewModel. The view
 * model sends back field text, button state, progress, network, error and response signals as
 * LiveData, which initUi and initLoginControl observe. Each edit is passed to the view model.
 * signIn checks that both fields are filled, stores the login in prefs and calls
 * PermissionUtils.safeCalledAction, while action() starts the view model's login. Server errors
 * from customErrorData are routed by code in showCustomErrorDialog, and a successful login
 * response goes to the host BaseActivity's onLogin.
 */
package ru.taltavia.faktura.multibank.ui.fragment.login_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_login_sex.*
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest
import ru.taltavia.faktura.multibank.datamanager.Session
import ru.taltavia.faktura.multibank.ext.addTextWatcher
import ru.taltavia.faktura.multibank.model.LoginResponse
import ru.taltavia.faktura.multibank.model.Warning
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity
import ru.taltavia.faktura.multibank.ui.dialog.DialogWithClickableLink
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.dialog.WarningDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.ChangePasswordFragment
import ru.taltavia.faktura.multibank.ui.fragment.ContactsFragment
import ru.taltavia.faktura.multibank.ui.fragment.EntryFragment
import ru.taltavia.faktura.multibank.ui.fragment.PinCodeFragment
import ru.taltavia.faktura.multibank.ui.fragment.PushActivateFragment
import ru.taltavia.faktura.multibank.ui.fragment.TestFragment
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.PermissionUtils
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.FakturaLog

/**
 * Фрагмент для отображения формы авторизации пользователя в приложении
 */
open class LoginFragment : EntryFragment() {

    /**
     * Kept so the forever-observer attached in initUi can be detached later, both when initUi runs
     * again and in onDestroy.
     */
    private lateinit var responseLiveData: LiveData<Unit>
    /**
     * Resolved lazily through Koin on first access; protected so subclasses overriding
     * initLoginControl can still reach it.
     */
    protected val loginFragmentViewModel: ILoginFragmentViewModel by inject()

    /**
     * Подписка на момент получения ответа сервера, в момент получения ответа сервера, выводит лог
     */
    private val responseObserver = Observer<Unit> {
        // Only logs; it is attached with observeForever, so it fires whatever the view's lifecycle
        // state until it is removed.
        FakturaLog.d("OkHttp", "response was received")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login_sex, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        // Requests location permission each time the view is created; onRequestPermissionsResult
        // calls requestLocation again after handling the answer.
        PermissionUtils.requestLocation(lifecycleActivity)
    }

    /**
     * Конфигурация UI
     */
    private fun initUi() {

        sign_in.setOnClickListener { signIn() }
        // Hidden here; a click would push TestFragment, passing the fragment tagged
        // EnterModeFragment to addToBackStack.
        loginTestButton.visibility = View.GONE
        loginTestButton.setOnClickListener { lifecycleActivity?.apply { addToBackStack(TestFragment(), supportFragmentManager.findFragmentByTag("EnterModeFragment")) } }
        initLoginControl()
        password.showPasswordBtn()
        // Every edit mirrors the password into the view model; passwordData below echoes
        // view-model values back into the field.
        password.editText.addTextWatcher { text, _, _, _ ->
            loginFragmentViewModel.passwordChange(text.toString())
        }
        // The keyboard Send action runs the same validation as the sign-in button; returning false
        // lets default editor-action handling continue too.
        password.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                signIn()
            }
            false
        }
        password.setLeftDrawable(R.drawable.ic_login_password, R.color.accent_color)
        // Observed with the fragment itself as lifecycle owner, unlike networkData and
        // loginResponseData, which use viewLifecycleOwner.
        loginFragmentViewModel.passwordData().observe(this, Observer {
            // We must not reset the text if text that we tried to set in VM equals to text
            // that is already set because resetting text to the any field will lead to
            // the loss of the cursor position.
            if (it != null && it != password.text.toString()) {
                password.setText(it)
            }
        })
        loginFragmentViewModel.isLoginButtonEnable().observe(this, Observer { sign_in.isEnabled = it })
        // Pre-fills the saved login only when this FakturaApp check returns false;
        // loginForSetInField may be null when nothing was stored.
        if (!FakturaApp.isNordea()) {
            login.setText(loginForSetInField)
        }
        // true shows the progress overlay through viewState, false hides it.
        loginFragmentViewModel.progressData().observe(this, Observer { if (it) viewState.setProgressAdd() else viewState.progressHide() })
        // Request code 1 ties this dialog's positive button to onPositiveButtonClicked, which
        // retries login(null).
        loginFragmentViewModel.networkData().observe(viewLifecycleOwner, Observer { if (it) showRequestErrorDialog(getString(R.string.error_no_network), 1) })
        // Without this check a second initUi call, such as after the view is recreated, would
        // leave the earlier forever-observer attached.
        if (::responseLiveData.isInitialized) {
            responseLiveData.removeObserver(responseObserver)
        }
        responseLiveData = loginFragmentViewModel.response()
        responseLiveData.observeForever(responseObserver)
        loginFragmentViewModel.loginResponseData().observe(viewLifecycleOwner, Observer {
            FakturaLog.d("OkHttp", "login to application was successful")
            // Clears the greetings flag, then hands the response and whether a PIN must be
            // configured to the activity; the cast throws if the host is not a BaseActivity.
            prefs.edit().putBoolean("greetings_fragment_show_greetings_page", false).apply()
            (lifecycleActivity as BaseActivity).onLogin(it, PinCodeFragment.isNeedConfigurePin())
        })
    }

    /**
     * Клиентский логин
     * @return - Если имя пользователя не установлено, возвращает null
     */
    open val loginForSetInField: String?
        get() = prefs.getString(LOGIN_KEY, null)

    /**
     * Настройка поля логина
     */
    protected open fun initLoginControl() {
        // Same mirroring as the password field; loginData below echoes view-model values back.
        login.editText.addTextWatcher { text, _, _, _ ->
            loginFragmentViewModel.loginChange(text.toString())
        }
        login.setLeftDrawable(R.drawable.ic_login_contact, R.color.accent_color)
        // Error routing is wired here, so an override of initLoginControl that skips super loses
        // it. Each error builds a fresh LoginRequest from the current field values.
        loginFragmentViewModel.customErrorData().observe(viewLifecycleOwner, Observer {
            showCustomErrorDialog(it, LoginRequest.login(login.value, password.text.toString()), 0)
        })
        loginFragmentViewModel.loginData().observe(this, Observer {
            // We must not reset the text if text that we tried to set in VM equals to text
            // that is already set because resetting text to the any field will lead to
            // the loss of the cursor position.
            if (it != null && it != login.text.toString()) {
                login.setText(it)
            }
        })
    }

    /**
     * Starts login without a confirmation code, unlike onReconfirmClicked, which passes one.
     */
    override fun action() {
        loginFragmentViewModel.login(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Grant results are reported to analytics before PermissionUtils handles them.
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, analyticsFragmentName)

        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults)
        PermissionUtils.requestLocation(lifecycleActivity)
    }


    /**
     * Returns true when the error is handled here. Unmatched codes fall through to the base
     * implementation, including -101 messages without a link.
     */
    override fun showCustomErrorDialog(ex: CustomRequestException, request: ru.taltavia.faktura.network.request.Request, typeListener: Int): Boolean {
        val errorCode = ex.errorCode
        // For -99 the stored instance id is cleared and login restarts at once, with no dialog.
        if (errorCode == -99) {
            Session.clearInstanceId()
            action()
            return true
        }
        if (ex.errorCode == 11 || ex.errorCode == 12) {
            // For 11 or 12 the details bundle may hold a LoginResponse under saved_bundle_data; if
            // the FakturaApp flag checked here is set and it is present, the user is logged in
            // directly.
            val loginResponse = ex.details?.getParcelable<LoginResponse>("saved_bundle_data")
            if (FakturaApp.isAppGallery && loginResponse != null) {
                (lifecycleActivity as BaseActivity).onLogin(loginResponse,
                    PinCodeFragment.isNeedConfigurePin())
            } else {
                // Otherwise the password is cleared and PushActivateFragment is pushed with the
                // error details.
                password.setText("")
                val entry = lifecycleActivity
                if (entry != null) {
                    addToBackStack(PushActivateFragment.newInstance(ex.details),
                        entry.supportFragmentManager.findFragmentByTag("EnterModeFragment"))
                }
            }
            return true
        }
        if (ex.errorCode == 9) {
            (lifecycleActivity as BaseActivity).innerClick(ChangePasswordFragment.fromLogin(), null)
            return true
        }
        if (ex.errorCode == 5) {
            val warnings = ex.details.getParcelableArrayList<Warning>("warnings")
            if (warnings != null && !warnings.isEmpty()) {
                // Only the first warning decides the dialog type: a link in its message selects
                // the clickable-link dialog, otherwise WarningDialogFragment is used. Either
                // dialog gets the whole list and the request.
                val warning = warnings[0]
                if (UiUtils.isHaveLinkInString(warning.message)) {
                    lifecycleActivity?.apply {
                        val clickableDialog = DialogWithClickableLink.newInstance(warnings, request, supportFragmentManager.findFragmentByTag("EnterModeFragment"))
                        showDialog(clickableDialog)
                    }
                } else {
                    lifecycleActivity?.apply {
                        showDialog(WarningDialogFragment.newInstance(warnings, request, supportFragmentManager.findFragmentByTag("EnterModeFragment")))
                    }
                }
            } else {
                // An empty or missing warning list falls back to a generic message for a server
                // error without a code.
                SimpleDialogFragment.createBuilder(this)
                    .setMessage(R.string.server_error_no_code)
                    .show()
            }
            return true
        }
        if (errorCode == -101) {
            // For -101 only a message containing a link is handled here; a null message is
            // replaced by the empty_string resource.
            if (UiUtils.isHaveLinkInString(ex.message)) {
                lifecycleActivity?.apply {
                    val dialogFragment = DialogWithClickableLink.newInstance(
                        ex.message ?: getString(R.string.empty_string),
                        supportFragmentManager.findFragmentByTag("EnterModeFragment")
                    )
                    showDialog(dialogFragment)
                }
                return true
            }
        }
        return super.showCustomErrorDialog(ex, request, typeListener)
    }

    override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
        // Code 1 comes from the no-network dialog and retries login; CONTACT_BTN opens the
        // contacts screen; other codes go to the base class.
        return when (requestCode) {
            1 -> {
                loginFragmentViewModel.login(null)
                true
            }
            CONTACT_BTN -> {
                innerClick(ContactsFragment())
                true
            }
            else -> super.onPositiveButtonClicked(requestCode, data)
        }
    }

    override fun onReconfirmClicked(code: String?, verifiedRequest: ru.taltavia.faktura.network.request.Request?) {
        // The code from the reconfirmation dialog is passed to login; verifiedRequest is not used
        // here.
        loginFragmentViewModel.login(code)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the forever-observer attached in initUi, which runs from onViewCreated.
        responseLiveData.removeObserver(responseObserver)
    }

    private fun signIn() {
        // Empty checks run in order. For example, login "a" with an empty password gives
        // password_alert_hint, both empty gives no_login_and_password, and 0 means both are
        // filled.
        val errorMessage = when {
            login.text.isEmpty() && password.text.isEmpty() -> R.string.no_login_and_password
            login.text.isEmpty() -> R.string.login_alert_hint
            password.text.isEmpty() -> R.string.password_alert_hint
            else -> 0
        }
        if (errorMessage != 0) {
            lifecycleActivity?.apply {
                SimpleDialogFragment.createBuilder(this)
                    .setTitle(R.string.ab_title)
                    .setMessage(errorMessage)
                    .show()
            }
            return
        }
        // The login is saved before safeCalledAction runs, so it is stored whatever the outcome of
        // the request.
        prefs.edit()
            .putString(LOGIN_KEY, loginForSave)
            .apply()
        UiUtils.hideKeyboard(lifecycleActivity)
        PermissionUtils.safeCalledAction(this)
    }

    /**
     * Логин клиента для сохранения в настройках
     * @return - строка из поля логин
     */
    open val loginForSave: String
        get() = login.text.toString()

    /**
     * Сброс фрагмента при возобновлении с истёкшей сессией не нужен
     * @return - true
     */
    override fun noNeedResetWhenResumeAndSessionExpired(): Boolean = true

    companion object {

        /**
         * Prefs key written by signIn, read by loginForSetInField and cleared by removeLogin.
         */
        const val LOGIN_KEY = "fragment_login"
        /**
         * Request code matched in onPositiveButtonClicked to open ContactsFragment.
         */
        const val CONTACT_BTN = 43210

        fun newInstance() = LoginFragment()

        @JvmStatic
        fun removeLogin() {
            // Removes the saved login, so the field is no longer pre-filled on later screens.
            FakturaApp.getPrefs().edit().remove(LOGIN_KEY).apply()
        }
    }
}
