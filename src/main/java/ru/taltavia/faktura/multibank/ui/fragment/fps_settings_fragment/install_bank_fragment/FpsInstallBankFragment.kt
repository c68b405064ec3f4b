/*
 * Shows the client's phone number and a button that sends a request to set this bank as the
 * default for faster payments, using that number. Two LiveData sources from the view model drive
 * the screen. The phone number fills the props block and is kept in a field. The empty-accounts
 * flag swaps the description and blocks the button. The button is enabled only while a non-empty
 * phone number is known and the account observer has not reported an empty list. The click handler
 * sends the last phone number stored.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.install_bank_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.ConfirmationRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.FpsSetDefaultBankRequest
import ru.taltavia.faktura.multibank.ui.PropsHelper
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

/**
 * The faster payments page "bank by default": the client's phone number and the button that makes
 * this bank the one transfers to that number arrive at. It needs an account connected to the
 * system first.
 */
class FpsInstallBankFragment : DataDroidFragment() {

    private val fpsInstallBankViewModel: IFpsInstallBankFragmentViewModel by inject()
    /**
     * Created in onCreateView, so it is null before the view exists.
     */
    private var viewState: ViewState? = null
    /**
     * The latest number from the view model; both the click handler and the account observer read
     * it.
     */
    private var phoneNumber: String? = null

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.frag_product_action, container, false)
        viewState = ViewState(rootView, savedInstanceState, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val description = view.findViewById<TextView>(R.id.frag_action_description)
        val button = view.findViewById<TextView>(R.id.frag_action_button)
        description.setText(R.string.fps_install_bank_description)
        button.setText(R.string.fps_install_bank_button)
        // The button stays disabled until an observer enables it.
        button.isEnabled = false
        button.setOnClickListener {
            // Sends the number stored at the moment of the click, not the one shown when the view
            // was built.
            sendRequest(FpsSetDefaultBankRequest(phoneNumber).addListener(ConfirmationRequestListener(this)))
        }

        fpsInstallBankViewModel.fpsPhoneNumberData().observe(viewLifecycleOwner, Observer {
            phoneNumber = it
            val props = view.findViewById<LinearLayout>(R.id.props)
            // Old rows are removed first, so each new number replaces the shown row instead of
            // adding another one.
            props.removeAllViews()
            PropsHelper(props).addPropsView(R.string.fps_install_bank_phone, it)
            button.isEnabled = !it.isNullOrEmpty()
        })
        fpsInstallBankViewModel.isFpsAccountListEmpty().observe(viewLifecycleOwner, Observer { empty ->
            // Transfers need an account to land on, so the bank cannot be chosen without one.
            if (empty) {
                description.setText(R.string.fps_install_bank_no_account)
                button.isEnabled = false
            } else {
                description.setText(R.string.fps_install_bank_description)
                // Without a known phone number the button stays disabled even when accounts exist.
                button.isEnabled = !phoneNumber.isNullOrEmpty()
            }
        })
        // Content is shown at once, without waiting for either LiveData to emit.
        viewState?.setContentShow()
    }
}
