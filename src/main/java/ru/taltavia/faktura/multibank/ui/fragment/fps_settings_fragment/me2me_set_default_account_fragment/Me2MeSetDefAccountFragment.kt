/*
 * A screen for choosing the banks and the account to use for me2me transfers. It shows an account
 * combobox, an overlapping strip of selected bank logos and two HTML info blocks, all fed by
 * LiveData from an injected view model. initUi attaches every observer and then calls getForm. The
 * observers write to the shared accountId and selectedBanksList, which sendRequestOrShowError
 * later reads to build a Me2MeSetDefAccRequest. Me2MeSetDefAccountListener receives the result and
 * hands its message to showMessage.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_settings_fragment.me2me_set_default_account_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.me2me_set_default_account_fragment.view.*

import org.koin.android.ext.android.inject

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.Me2MeSetDefAccRequest
import ru.taltavia.faktura.multibank.datamanager.AccountsListsHelper
import ru.taltavia.faktura.multibank.ext.setVisibility
import ru.taltavia.faktura.multibank.model.AccountsInfo
import ru.taltavia.faktura.multibank.model.BankSelectItem
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.Callable
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.model.forms.SelectItem
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog
import ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment.SearchBankFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface

class Me2MeSetDefAccountFragment : DataDroidFragment() {

    /**
     * Injected lazily through Koin. Its own onDestroy is called from this fragment's onDestroy.
     */
    internal val me2MeSetDefAccountFragmentViewModel: IMe2MeSetDefAccountFragmentViewModel by inject()

    /**
     * Set from the form's selectedAccount, from the combobox Callable, and cleared when the bank
     * list becomes empty. While banks are selected, sending is blocked if this is null or empty.
     */
    private var accountId: String? = null
    private var viewState: ViewState? = null
    private lateinit var horizontalBankLogoAdapter: HorizontalBankLogoAdapter
    /**
     * Local copy of the selected banks. Each selectedBanksData emission replaces it, and the
     * onboarding dialog button appends to it. It is passed to SearchBankFragment and mapped to ids
     * for the request.
     */
    var selectedBanksList = arrayListOf<SelectItem>()

    /**
     * Tapping any logo opens the bank search. The tapped item passed in is not used.
     */
    private val callback = object : HorizontalBankLogoAdapter.Callback {
        override fun selectItem(selectItem: SelectItem) {
            showSelectedBankFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        me2MeSetDefAccountFragmentViewModel.onDestroy()
    }

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.me2me_set_default_account_fragment,
            container,
            false
        )

        // The ViewState is created here so getViewState can hand it to the base class for
        // switching between progress, content and error.
        viewState = ViewState(rootView, savedInstanceState, true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    /**
     * Handles the retry button of the dialog built in the customErrorData observer, which targets
     * this fragment with this request code. It shows progress and reloads the form.
     */
    override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
        return when (requestCode) {
            ME2ME_SET_DEF_ACCOUNT_REQUEST_CODE -> {
                viewState?.progressShow()
                me2MeSetDefAccountFragmentViewModel.getForm()
                true
            }
            else -> false
        }
    }

    /**
     * Cancel on that same dialog leaves the screen. Other codes return false and are left to the
     * base class.
     */
    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        return when (requestCode) {
            ME2ME_SET_DEF_ACCOUNT_REQUEST_CODE -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }

    private fun initUi() {
        // Reset on each view creation, so no old id survives until the form arrives.
        accountId = null
        initRecyclerView()

        // The settings fragment is looked up by tag and cast to a nullable type, so it is null
        // when absent. It is then given to the account view through setFragment.
        val mRootFragment =
            lifecycleActivity?.supportFragmentManager?.findFragmentByTag("FpsSettingsFragment") as DataDroidFragment?
        requireView().me2MeSetDefAccountFragmentFragmentAccount.isFps = true
        requireView().me2MeSetDefAccountFragmentFragmentAccount
            .setFragment(mRootFragment)
            .setField(
                Field.newCombobox(
                    "",
                    R.string.detail_write_off,
                    AccountComboboxType.FPS_ME2ME,
                    "",
                    true,
                    false
                )
            )

        // The account stays unclickable until at least one bank is selected. The selectedBanksData
        // observer toggles this.
        requireView().me2MeSetDefAccountFragmentFragmentAccount.setCanClick(false)

        me2MeSetDefAccountFragmentViewModel.accountsData().observe(viewLifecycleOwner, Observer {
            // Each emission is copied into a new ArrayList and passed through AccountsListsHelper
            // for FPS_ME2ME before reaching the combobox.
            val accountsInfo =
                AccountsListsHelper.validateAccountsInfo(
                    AccountsInfo(ArrayList(it)),
                    AccountComboboxType.FPS_ME2ME, null,
                    false,
                    null
                )
            requireView().me2MeSetDefAccountFragmentFragmentAccount.setAccountsInfo(accountsInfo)
        })

        // When the combobox invokes this, it copies the productId of the current payProduct into
        // accountId. A null payProduct leaves accountId unchanged.
        requireView().me2MeSetDefAccountFragmentFragmentAccount.setCallable(object : Callable {
            override fun methodToPass() {
                requireView().me2MeSetDefAccountFragmentFragmentAccount.payProduct?.let {
                    accountId = it.productId
                }
            }
        })

        // Null emissions are ignored. A selectedAccount is applied to both the combobox and
        // accountId. Content is shown even when no account was preselected.
        me2MeSetDefAccountFragmentViewModel.formData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.selectedAccount != null) {
                    requireView().me2MeSetDefAccountFragmentFragmentAccount.setDefValue(it.selectedAccount)
                    accountId = it.selectedAccount
                }
                viewState?.contentShow()
            }
        })

        me2MeSetDefAccountFragmentViewModel.showDialogData().observe(viewLifecycleOwner, Observer {
            // Only a BankSelectItem with a non-empty id opens the onboarding dialog. Any other
            // value does nothing.
            if (it is BankSelectItem) {
                if (it.id != "") {
                    val dialog = OnBoardingDialog.newInstance(it, R.string.me2me_set_def_account_onboarding_description, R.string.me2me_set_def_account_onboarding_button_text, object : OnBoardingDialog.Callback {
                        // The view model is updated first, then the bank is added locally without
                        // duplicates, then the request is sent. Because of this order, the request
                        // already includes the new bank before selectedBanksData emits.
                        override fun clickButton() {
                            me2MeSetDefAccountFragmentViewModel.updateSelectedBanks(it)
                            me2MeSetDefAccountFragmentViewModel.clearMemberId()
                            if (!selectedBanksList.contains(it)) {
                                selectedBanksList.add(it)
                            }
                            sendRequestOrShowError()
                        }
                    })
                    // Dismissing the dialog only clears the member id and reports the cancel as
                    // handled.
                    dialog.onCanceledListener {
                        me2MeSetDefAccountFragmentViewModel.clearMemberId()
                        true
                    }
                    val manager = fragmentManager
                    // avoid stacking a second onboarding dialog on top of an open one
                    if (manager != null && manager.fragments[manager.fragments.size - 1] !is OnBoardingDialog) {
                        dialog.show(manager, "add_me2me_bank")
                    }
                }
            }
        })

        // Each block is updated only when its text is non-empty. An empty or null block keeps its
        // previous text.
        me2MeSetDefAccountFragmentViewModel.infoBlockData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (!it.topInfoBlock.isNullOrEmpty()) {
                    requireView().me2MeSetDefAccountFragmentTopInfoBlock.setHtmlText(
                        it.topInfoBlock,
                        null,
                        false
                    )
                }
                if (!it.bottomInfoBlock.isNullOrEmpty()) {
                    requireView().me2MeSetDefAccountFragmentBottomInfoBlock.setHtmlText(
                        it.bottomInfoBlock,
                        null,
                        false
                    )
                }
            }
        })

        me2MeSetDefAccountFragmentViewModel.progressData().observe(this, Observer {
            if (it) {
                viewState?.progressShow()
            } else {
                viewState?.progressHide()
            }
        })

        // Non-empty list: the account is enabled and the strip scrolls to the last index. Empty
        // list: the account is disabled, the error is hidden, and both the shown value and
        // accountId are cleared. The local list is then replaced by a copy.
        me2MeSetDefAccountFragmentViewModel.selectedBanksData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                showData(it)
                if (it.isNotEmpty()) {
                    requireView().me2MeSetDefAccountFragmentFragmentAccount.setCanClick(true)
                    requireView().me2MeSetDefAccountFragmentBanksList.scrollToPosition(it.lastIndex)
                } else {
                    requireView().me2MeSetDefAccountFragmentFragmentAccount.setCanClick(false)
                    requireView().me2MeSetDefAccountFragmentAccountError.visibility = View.GONE
                    requireView().me2MeSetDefAccountFragmentFragmentAccount.setDefValue(getString(R.string.empty_string))
                    accountId = null
                }
                selectedBanksList = ArrayList(it)
            }
        })

        // One boolean drives the visibility of both the bank strip and the edit button.
        me2MeSetDefAccountFragmentViewModel.listVisibility().observe(this, Observer {
            requireView().me2MeSetDefAccountFragmentBanksList.setVisibility(it, false)
            requireView().me2MeSetDefAccountFragmentEdit.setVisibility(it)
        })

        me2MeSetDefAccountFragmentViewModel.customErrorData().observe(viewLifecycleOwner, Observer { error ->
            viewState?.progressHide()
            // this error code gets a dialog with a retry button instead of the error screen
            if (error.errorCode == -505) {
                SimpleDialogFragment.createBuilder(this)
                    .setPositiveButtonText(R.string.action_replay)
                    .setTargetFragment(this, ME2ME_SET_DEF_ACCOUNT_REQUEST_CODE)
                    .setMessage(R.string.server_error_code_1)
                    .show()
            } else {
                // Any other error replaces the screen with an error state that has no retry
                // button. A null message falls back to a generic string.
                viewState?.setEmptyImage(R.drawable.ic_disable_alias)
                viewState?.setErrorShow(error.message ?: getString(R.string.server_error_no_code))
                viewState?.hideRepeatButton()
            }
        })

        requireView().me2MeSetDefAccountFragmentEdit.setOnClickListener {
            showSelectedBankFragment()
        }

        requireView().me2MeSetDefAccountFragmentFragmentPlus.setOnClickListener {
            showSelectedBankFragment()
        }

        requireView().me2MeSetDefAccountFragmentButton.setOnClickListener {
            sendRequestOrShowError()
        }
        // The form is loaded only after every observer is attached, so its first results are not
        // missed.
        me2MeSetDefAccountFragmentViewModel.getForm()
    }

    /**
     * An account is required only while banks are selected. For example, two banks with no account
     * shows the error and sends nothing. Zero banks sends the request with the current accountId,
     * which is null once the list has been emptied, and an empty id list.
     */
    internal fun sendRequestOrShowError() {
        if (selectedBanksList.isNotEmpty() && accountId.isNullOrEmpty()) {
            requireView().me2MeSetDefAccountFragmentAccountError.visibility = View.VISIBLE
        } else {
            requireView().me2MeSetDefAccountFragmentAccountError.visibility = View.GONE
            // The bank ids are copied into a new ArrayList. The listener receives the result for
            // this fragment.
            val request = Me2MeSetDefAccRequest(accountId, ArrayList(selectedBanksList.map { it.id }))
            request.addListener(Me2MeSetDefAccountListener(this))
            sendRequest(request)
        }
    }

    /**
     * The layout is horizontal with reverseLayout and stackFromEnd both true.
     * canScrollHorizontally returns false, and OverlapDecoration makes the logos overlap by
     * padding_medium. If context is null, no layout manager is set.
     */
    private fun initRecyclerView() {
        horizontalBankLogoAdapter = HorizontalBankLogoAdapter(callback)
        requireView().me2MeSetDefAccountFragmentBanksList.adapter = horizontalBankLogoAdapter
        context?.let {
            val mLayoutManager = object : LinearLayoutManager(
                it,
                LinearLayoutManager.HORIZONTAL,
                true
            ) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
            mLayoutManager.stackFromEnd = true
            requireView().me2MeSetDefAccountFragmentBanksList.layoutManager = mLayoutManager
            requireView().me2MeSetDefAccountFragmentBanksList.addItemDecoration(HorizontalBankLogoAdapter.OverlapDecoration(requireContext(), R.dimen.padding_medium))
        }
    }

    private fun showData(selectedItemsData: List<SelectItem>) {
        // The list is copied, so the adapter does not share the observer's list.
        horizontalBankLogoAdapter.items = ArrayList(selectedItemsData)

    }

    private fun showSelectedBankFragment() {
        // The current selectedBanksList is passed to the search screen.
        innerClick(SearchBankFragment.newInstance(true, selectedBanksList))
    }

    /**
     * A null or empty message counts as success and shows a toast. Any other message is shown in a
     * titled dialog.
     */
    private fun showMessage(message: String?) {
        if (message.isNullOrEmpty()) {
            Toast.makeText(context, getString(R.string.me2me_success_set_default_account), Toast.LENGTH_LONG).show()
        } else {
            SimpleDialogFragment.createBuilder(this)
                    .setTitle(R.string.ab_title)
                    .setMessage(message)
                    .show()
        }
    }

    /**
     * Reads the "json/fpsSetDefAcc" string from the result bundle and passes it to showMessage,
     * which may receive null.
     */
    private class Me2MeSetDefAccountListener(fragment: Me2MeSetDefAccountFragment) : OverContentRequestListener<Me2MeSetDefAccountFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {

            val message = resultData.getString("json/fpsSetDefAcc")
            fragment.showMessage(message)
        }
    }

    companion object {
        /**
         * Shared by the retry dialog's target and the positive and cancel handlers, which check
         * for this value.
         */
        const val ME2ME_SET_DEF_ACCOUNT_REQUEST_CODE = 1133
    }

}
