/*
 * Provides the login screen with a phone number as the login field, built on LoginFragment. It
 * inflates its own layout and sets up the login control as a numeric field with a phone icon.
 * Every login value it pushes into the shared view model is the control's phone number rather than
 * its raw text. Custom request errors from the view model are shown in a dialog, together with a
 * LoginRequest rebuilt from the current field values.
 */
package ru.taltavia.faktura.multibank.ui.fragment.login_fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.fragment_login_by_phone_number.*

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest
import ru.taltavia.faktura.multibank.model.forms.InvisibleMaskPhoneControl.LoginPhoneNumber
import ru.taltavia.faktura.network.exception.CustomRequestException

class LoginByPhoneNumberFragment : LoginFragment(), LoginPhoneNumber {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_by_phone_number, container, false)
    }

    override fun initLoginControl() {
        login.setFragment(this)
        login.inputType = InputType.TYPE_CLASS_NUMBER
        login.setLeftDrawable(R.drawable.ic_phone_number, R.color.accent_color)
        // The request is built when the error arrives, so it reflects whatever the user has typed
        // by then, not what was sent.
        loginFragmentViewModel.customErrorData().observe(viewLifecycleOwner, Observer {
            val request = LoginRequest.login(login.getPhoneNumber(), password.text.toString())
            showCustomErrorDialog(
                it as CustomRequestException,
                request,
                0
            )
        })
    }

    override fun loginChange() {
        // The synthetic view can be null before the view is created or after it is destroyed, so
        // the check avoids calling getPhoneNumber on it.
        if (login != null) {
            loginFragmentViewModel.loginChange(login.getPhoneNumber())
        }
    }

    override val loginForSave: String
        get() = login.getPhoneNumber()

    /**
     * Every read of this getter also pushes the value into the view model, which keeps loginData
     * and the button state in step with the restored field. The local login shadows the view.
     */
    override val loginForSetInField: String?
        get() {
            val login = super.loginForSetInField
            // Both null and empty are sent as "", so the login stream always receives a value.
            if (login.isNullOrEmpty()) {
                loginFragmentViewModel.loginChange("")
            } else {
                loginFragmentViewModel.loginChange(login)
            }
            return login
        }
}
