/*
 * Lets the user pick which of their accounts is the default for FPS and save that choice.
 * onCreateView inflates the layout and builds the ViewState, then onViewCreated runs initUi before
 * showing the content. initUi sets up the account control, feeds it the product list and default
 * value from the view model, and registers a callback that stores the picked product id in cardAux
 * and enables the button. Pressing the button sends an FpsSetDefAccRequest carrying cardAux. Its
 * listener passes the reply text to showMessage.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.customization_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.FpsSetDefAccRequest
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.AccountsControl
import ru.taltavia.faktura.multibank.model.forms.Callable
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class FpsCustomizationFragment : DataDroidFragment() {
    private val fpsCustomizationViewModel: IFpsCustomizationFragmentViewModel by inject()
    private var viewState: ViewState? = null
    /**
     * Holds the productId from the last callback that found a non-null pay product. This is the
     * value the button click sends.
     */
    private var cardAux: String = ""
    override fun getViewState(): ViewStateInterface? = viewState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_fps_customization, container, false)
        viewState = ViewState(rootView, savedInstanceState, true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        viewState?.setContentShow()
    }

    private fun initUi() {
        // This is null when there is no activity or no fragment with this tag. In that case
        // setFragment receives null.
        val fragment = lifecycleActivity?.supportFragmentManager?.findFragmentByTag("FpsSettingsFragment") as DataDroidFragment?
        requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount)
                .setFps(true)
        requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount)
                .setFragment(fragment)
                .setField(Field.newCombobox(
                        "",
                        R.string.payment_to,
                        AccountComboboxType.OWN_ACC_WRITE_ON,
                        "",
                        true
                ))

        // On every emission the control is made clickable only if the filtered product list is
        // non-empty. The same list is then shown in it.
        fpsCustomizationViewModel.fpsProductListData().observe(this, Observer {
            requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount).apply {
                setCanClick(it.products.isNotEmpty())
                setAccountsInfo(it)
            }
        })
        fpsCustomizationViewModel.fpsDefaultAccountData().observe(this, Observer {
            requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount).setDefValue(it)
        })
        requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount).setCallable(Callable {
            // If nothing is selected, both cardAux and the button are left as they were.
            val payProduct = requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount).getPayProduct()
            if (payProduct != null) {
                cardAux = payProduct.productId
                requireView().findViewById<AppCompatButton>(R.id.fpsCustomizationButton).isEnabled = true
            }
        })
        requireView().findViewById<AccountsControl>(R.id.fpsCustomizationAccount).hideLogoAllProducts()

        requireView().findViewById<AppCompatButton>(R.id.fpsCustomizationButton).setOnClickListener {
            // Each click builds a new request with its own listener, so repeated clicks send
            // repeated requests.
            val request = FpsSetDefAccRequest(cardAux)
            request.addListener(FpsSetRequestListener(this))
            sendRequest(request)
        }
    }

    private fun showMessage(message: String?) {
        // A null or empty reply message counts as success and shows a toast. Any other text is
        // shown as-is in a dialog.
        if (message.isNullOrEmpty()) {
            Toast.makeText(this.context, this.getString(R.string.fps_success_set_default_account), Toast.LENGTH_LONG).show()
        } else {
            SimpleDialogFragment.createBuilder(this)
                    .setTitle(R.string.ab_title)
                    .setMessage(message)
                    .show()
        }
    }

    /**
     * Reads the reply string under the "json/fpsSetDefAcc" key of the result bundle and hands it
     * to the fragment's showMessage.
     */
    private class FpsSetRequestListener(fragment: FpsCustomizationFragment) : OverContentRequestListener<FpsCustomizationFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {
            val message = resultData.getString("json/fpsSetDefAcc")
            fragment.showMessage(message)
        }
    }
}
