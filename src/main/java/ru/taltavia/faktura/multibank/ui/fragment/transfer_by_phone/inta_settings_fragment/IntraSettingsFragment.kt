/*
 * Lets the user choose which of their own accounts or cards receives intra transfers by phone, and
 * saves that choice. On view creation it sends a finances request. That request's listener stores
 * the accounts in the view model and only then sends the form request, whose result supplies the
 * intra account ids and the current default. The view model merges these into LiveData that the
 * fragment observes. A non-empty list fills the account picker; an empty one shows a no-accounts
 * block. Picking a product enables the button, which sends the set-default request, and its reply
 * becomes a toast or a dialog.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.inta_settings_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.GetIntraSetDefAccForm
import ru.taltavia.faktura.multibank.api.datadroid.request.IntraSetDefAccRequest
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.Account
import ru.taltavia.faktura.multibank.model.ProductsInfo
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.AccountsControl
import ru.taltavia.faktura.multibank.model.forms.Callable
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class IntraSettingsFragment : DataDroidFragment() {

    private val iIntraSettingsViewModel: IIntraSettingsViewModel by inject()
    /**
     * Product id taken from the picker callback, which also enables the save button; stays ""
     * until a product is picked.
     */
    private var cardAux: String = ""
    private var viewState: ViewState? = null

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_intra_settings, container, false)
        viewState = ViewState(rootView, savedInstanceState, true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The finances request goes first because its listener triggers createRequest, so the
        // account list is stored before the form data arrives.
        createGetFinancesRequest()
        initUi()
    }

    override fun setTitle() {
        setTitle(R.string.intra_settings_title)
    }

    private fun initUi() {
        // The view model emits only after both the account list and the intra id list have a
        // value. An empty result hides the save button, and the observer below relies on that.
        iIntraSettingsViewModel.intraProductListData().observe(viewLifecycleOwner, Observer {
            if (it.products.isNotEmpty()) {
                requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).canClick = true
                requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).accountsInfo = it
            } else {
                val settings = BanksHelper.getSelectedBankSettings()
                requireView().findViewById<ConstraintLayout>(R.id.noIntraAccountBlock).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.intraSettingsButton).visibility = View.GONE
                // With no bank settings, the description keeps its layout text.
                settings?.run {
                    when {
                        // Both flags are tested first so the combined text wins. For example,
                        // open-account true and card-issue false falls through to the second
                        // branch.
                        isOpenAccountEnabled() && isCardIssueEnabled() -> {
                            requireView().findViewById<TextView>(R.id.intraInstallNoAccountDescription).setText(R.string.fps_no_accounts_or_cards_bank_allow_open_accounts_and_cards)
                        }
                        isOpenAccountEnabled() -> {
                            requireView().findViewById<TextView>(R.id.intraInstallNoAccountDescription).setText(R.string.fps_no_accounts_or_cards_bank_allow_open_accounts)
                        }
                        isCardIssueEnabled() -> {
                            requireView().findViewById<TextView>(R.id.intraInstallNoAccountDescription).setText(R.string.fps_no_accounts_or_cards_bank_allow_open_cards)
                        }
                        else -> {
                            requireView().findViewById<TextView>(R.id.intraInstallNoAccountDescription).setText(R.string.fps_no_accounts_or_cards_bank)
                        }
                    }
                }
            }
        })

        // The default is applied only while the save button is visible, so it is skipped once an
        // empty product list has hidden it.
        iIntraSettingsViewModel.intraDefaultAccountData().observe(viewLifecycleOwner, Observer {
            val button = requireView().findViewById<AppCompatButton>(R.id.intraSettingsButton)
            if (button.visibility == View.VISIBLE) {
                requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).setDefValue(it)
            }
        })

        requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).isFps = true
        // Passes the fragment found under that tag, or null when none is registered.
        requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).setFragment(lifecycleActivity?.supportFragmentManager?.findFragmentByTag("TransferByPhoneSettingsFragment") as DataDroidFragment?)
                .setField(Field.newCombobox("",
                        R.string.payment_to,
                        AccountComboboxType.OWN_ACC_WRITE_ON,
                        "",
                        true))
        requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).hideLogoAllProducts()
        // Runs when the control calls back; if it has no payProduct, neither cardAux nor the
        // button changes.
        requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).setCallable(object : Callable {
            override fun methodToPass() {
                requireView().findViewById<AccountsControl>(R.id.intraSettingsAccount).payProduct?.let { selectedPayProduct ->
                    cardAux = selectedPayProduct.productId
                    requireView().findViewById<AppCompatButton>(R.id.intraSettingsButton).isEnabled = true
                }
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.intraSettingsButton).setOnClickListener {
            // Sends whatever id cardAux held when the button was clicked.
            IntraSetDefAccRequest(cardAux).apply { addListener(IntraSetDefAccRequestListener(this@IntraSettingsFragment)) }.let {
                sendRequest(it)
            }
        }
    }

    private fun createGetFinancesRequest() {
        // Asks only for accounts; the view model later splits them into accounts and cards.
        GetFinancesRequest(ru.taltavia.faktura.multibank.model.ProductsInfo.TypeMode.ACCOUNTS)
                .apply { addListener(GetFinancesRequestListener(this@IntraSettingsFragment)) }.let { sendRequest(it) }
    }

    private fun createRequest() {
        GetIntraSetDefAccForm().apply { addListener(GetIntraSetDefAccFormRequestListener(this@IntraSettingsFragment)) }.let { sendRequest(it) }
    }

    /**
     * Each listener keeps the fragment through its base class and forwards the result bundle to
     * one private handler.
     */
    private class GetIntraSetDefAccFormRequestListener constructor(fragment: IntraSettingsFragment) : OverContentRequestListener<IntraSettingsFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {
            fragment.setData(resultData)
        }
    }

    private class IntraSetDefAccRequestListener constructor(fragment: IntraSettingsFragment) : OverContentRequestListener<IntraSettingsFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {
            // A null or empty string here is treated by showMessage as success.
            fragment.showMessage(resultData.getString("json/intraSetDefAcc"))
        }
    }

    private class GetFinancesRequestListener : OverContentRequestListener<IntraSettingsFragment> {
        constructor(fragment: IntraSettingsFragment) : super(fragment)
        override fun setBundle(resultData: Bundle) {
            fragment.setFinancesData(resultData)
        }
    }

    private fun setData(resultData: Bundle) {
        // If the bundle has no accountList, neither the id list nor the default is updated.
        resultData.getStringArrayList("accountList")?.let {
            iIntraSettingsViewModel.updateIntraAccountList(it.toList())
            // The default falls back to "" when the key is missing.
            val defaultAccount = resultData.getString("defAccount", "")
            iIntraSettingsViewModel.updateIntraDefaultAccount(defaultAccount)
        }
    }

    private fun setFinancesData(resultData: Bundle?) {
        iIntraSettingsViewModel.updateAccountsData(
                resultData?.getParcelable<ProductsInfo>("com.ftc.faktura.extra.productResponse")?.accounts as ArrayList<Account>)
        // Chaining the form request here is what orders the two requests.
        createRequest()
    }

    private fun showMessage(message: String?) {
        // No message means success and shows a toast; any text is shown in a dialog titled with
        // ab_title.
        if (message.isNullOrEmpty()) {
            Toast.makeText(context, getString(R.string.fps_success_set_default_account), Toast.LENGTH_LONG).show()
        } else {
            SimpleDialogFragment.createBuilder(this@IntraSettingsFragment)
                    .setTitle(R.string.ab_title)
                    .setMessage(message).show()
        }
    }
}
