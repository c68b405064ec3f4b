/*
 * Shows the screen for binding a phone number to one of the user's cards, changing that card, or
 * removing the binding. initUi clears the selection state, sets up the phone and account controls,
 * and subscribes to the view model's LiveData, which drive the buttons, info texts, phone value
 * and active card. It then asks the view model to load the alias, and the content appears once
 * alias data arrives. Set and delete are sent through sendRequest, and their listeners run initUi
 * again on success. cardId and activeCardId carry the chosen card and the currently bound card
 * between the account callback and the button handlers.
 */
package ru.taltavia.faktura.multibank.ui.fragment.transfer_by_phone.alias_fragment

import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.DeleteAliasRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.SetAliasRequest
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.AccountsControl
import ru.taltavia.faktura.multibank.model.forms.Callable
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.model.forms.MaskControl
import ru.taltavia.faktura.multibank.model.forms.ValidateControl
import ru.taltavia.faktura.multibank.ui.UrlClickableSpan
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.onboarding.OnBoardingDialog
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.setVisibility

class AliasFragment : DataDroidFragment() {

    /**
     * Injected through Koin; its onDestroy is called from the fragment's onDestroy.
     */
    private val aliasFragmentViewModel by inject<IAliasFragmentViewModel>()
    // One instance each, observed once, though initUi runs again after a set or delete.
    private val progressData by lazy { aliasFragmentViewModel.progressData() }
    private val customErrorData by lazy { aliasFragmentViewModel.customErrorData() }

    /**
     * Created in onCreateView, so every call goes through a safe call in case the view does not
     * exist yet.
     */
    private var viewState: ViewState? = null

    /**
     * Assigned only by the aliasPhoneData observer, and only when the phone is non-empty. The set
     * and delete requests read it, and reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumber: String

    /**
     * Card chosen in the account control, sent with SetAliasRequest. An empty string means no
     * choice; initUi resets it to that.
     */
    internal var cardId: String = ""
    /**
     * Card that aliasData reports as active. Cancel restores the selection to it, and the success
     * analytics event is computed from it.
     */
    private var activeCardId: String = ""

    override fun getViewState(): ViewStateInterface? = viewState

    override fun onDestroy() {
        super.onDestroy()
        aliasFragmentViewModel.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.alias_fragment, container, false)
        viewState = ViewState(view, savedInstanceState, true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    /**
     * Runs from onViewCreated and again through getAlias after a successful set or delete, or
     * after the success dialog closes. It therefore first resets the checkbox, the selected card
     * and both card ids, so a re-run starts without stale choices.
     */
    private fun initUi() {
        // Content stays hidden until the aliasData observer calls contentShow.
        viewState?.contentHide()

        aliasFragmentViewModel.changeCheckboxValue(false)
        aliasFragmentViewModel.selectCard("")
        requireView().findViewById<CheckBox>(R.id.aliasFragmentCheckBox).isChecked = false
        cardId = ""
        activeCardId = ""

        // Captured once per run; the account callback reads its current value at the moment of
        // selection.
        val editableScenarioData = aliasFragmentViewModel.isEditableScenarioData()
        // handler holds at most one pending card.edit event. isStart is local, so each run of
        // initUi suppresses its own first selection again.
        val handler = Handler()
        var isStart = true

        requireView().findViewById<MaskControl>(R.id.aliasFragmentPhoneField)
            .setField(
                Field.newPhone(
                    "phone",
                    R.string.alias_phone_description,
                    false
                )
            )
        requireView().findViewById<MaskControl>(R.id.aliasFragmentPhoneField).setSimpleMode()
        requireView().findViewById<MaskControl>(R.id.aliasFragmentPhoneField)
            .setMarginContainer(ValidateControl.WITHOUT_CHANE_MARGIN, 0, 0, ValidateControl.WITHOUT_CHANE_MARGIN)
        // Looks up another fragment by tag and hands it to AccountsControl; the result is null if
        // that fragment is absent.
        val fragment = lifecycleActivity
            ?.supportFragmentManager
            ?.findFragmentByTag("TransferByPhoneSettingsFragment") as DataDroidFragment?
        requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
            .setFragment(fragment)
            .setField(
                Field.newCombobox(
                    "",
                    R.string.payment_to,
                    AccountComboboxType.OWN_ACC_WRITE_ON,
                    "",
                    true,
                    false
                )
            )
        // Observed with the fragment as owner rather than the view. The account picker can be
        // clicked only when the product list is non-empty.
        aliasFragmentViewModel.aliasProductListData().observe(this) { aliasProductList ->
            requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount).apply {
                setCanClick(aliasProductList.products.isNotEmpty())
            }.setAccountsInfo(aliasProductList)
        }
        requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount).setAlias(true)
        // Whenever AccountsControl invokes methodToPass, this reads the control's current
        // payProduct and updates cardId and the view model's selected card from it.
        requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount).setCallable(object : Callable {
            override fun methodToPass() {
                val aliasFragmentAccount = requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
                val payProduct = aliasFragmentAccount.payProduct
                payProduct?.let {
                    cardId = it.productId
                    if (payProduct.productId != null) {
                        aliasFragmentViewModel.selectCard(payProduct.productId)
                        // In the non-editable scenario, while the fragment is resumed, card.edit
                        // is debounced. Each selection clears the pending event and posts a new
                        // one 500 ms later, so selections at 0 ms and 200 ms yield one event at
                        // 700 ms.
                        if (editableScenarioData.value == false &&
                            lifecycle.currentState === Lifecycle.State.RESUMED
                        ) {
                            handler.removeCallbacksAndMessages(null)
                            handler.postDelayed({
                                Analytics.mapLogEvent(
                                    "vads",
                                    "card.edit", Analytics.ACTION.BUTTON_CLICK)
                            }, DELAY_SEND_ANALYTICS_EDIT)
                            // The 400 ms clear runs before the 500 ms post fires, so it cancels
                            // whatever is pending at that moment. For example, a first selection
                            // at 0 ms and another at 100 ms (posted for 600 ms) are both cleared
                            // at 400 ms.
                            if (isStart) {
                                // Drops the edit event caused by the first selection
                                Handler().postDelayed(
                                    {
                                         handler.removeCallbacksAndMessages(null)
                                    },
                                    START_DELAY_SEND_ANALYTICS_EDIT,
                                )
                                isStart = false
                            }
                        }

                    }
                }
                // With no product selected, the view model receives the R.string.empty resource as
                // the card.
                payProduct ?: aliasFragmentViewModel.selectCard(getString(R.string.empty))
                // The second margin argument is medium_indent when a product is chosen and 0 when
                // none is.
                val margin = payProduct?.let {
                    resources.getDimension(R.dimen.medium_indent).toInt()
                } ?: 0

                requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
                    .setMarginContainer(
                        ValidateControl.WITHOUT_CHANE_MARGIN,
                        margin,
                        ValidateControl.WITHOUT_CHANE_MARGIN,
                        ValidateControl.WITHOUT_CHANE_MARGIN
                    )
            }
        })
        // A clickable control is editable and gets its click listeners re-attached; a
        // non-clickable one becomes read-only.
        aliasFragmentViewModel.accountCanClickable().observe(viewLifecycleOwner) {
            val aliasFragmentAccount = requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
            aliasFragmentAccount.setCanClick(it)
            aliasFragmentAccount.setReadOnly(!it)
            if (it) {
                aliasFragmentAccount.refreshClickListeners()
            }
        }
        aliasFragmentViewModel.aliasButtonEnable().observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatButton>(R.id.aliasFragmentButton).isEnabled = it
        }
        aliasFragmentViewModel.aliasButtonVisibility().observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatButton>(R.id.aliasFragmentButton).setVisibility(it)
        }
        aliasFragmentViewModel.aliasCancelButtonVisibility().observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatButton>(R.id.aliasFragmentCancelButton).setVisibility(it)
        }
        aliasFragmentViewModel.aliasDisableButtonVisibility().observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatButton>(R.id.aliasFragmentDisableButton).setVisibility(it)
        }
        // A null or empty block leaves the previous text in place instead of blanking it.
        aliasFragmentViewModel.infoBlockData().observe(viewLifecycleOwner) {
            it?.let {
                it.topInfoBlock?.takeIf { it.isNotEmpty() }?.let {
                    requireView().findViewById<TextView>(R.id.aliasFragmentTopInfoBlock).text = it
                }
                it.bottomInfoBlock?.takeIf { it.isNotEmpty() }?.let {
                    requireView().findViewById<TextView>(R.id.aliasFragmentBottomInfoBlock).text = it
                }
            }
        }
        // Empty phone values are ignored, so phoneNumber keeps its last non-empty value.
        aliasFragmentViewModel.aliasPhoneData().observe(viewLifecycleOwner) {
            it?.takeIf { it.isNotEmpty() }?.let {
                phoneNumber = it
                requireView().findViewById<MaskControl>(R.id.aliasFragmentPhoneField).setValue(it)
            }
        }
        aliasFragmentViewModel.agreementBlockVisibility().observe(viewLifecycleOwner) {
            requireView().findViewById<ConstraintLayout>(R.id.aliasFragmentAgreementBlock).setVisibility(it)
        }
        // Editable mode shows the spinner arrow; otherwise the account shows the edit icon.
        editableScenarioData.observe(viewLifecycleOwner) {
            if(it) {
                requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
                    .changeDrawableForSpinner(R.drawable.abc_spinner_mtrl_am_alpha)
            } else {
                requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
                    .changeDrawableForSpinner(R.drawable.ic_edit_account)
            }
        }
        // This is where content becomes visible after initUi hid it. activeCardId changes only for
        // a non-null activeCard, but setDefValue receives the value even when it is null. The
        // agreement is rendered only when non-empty.
        aliasFragmentViewModel.aliasData().observe(viewLifecycleOwner) {
            it?.let {
                it.activeCard?.let {
                    activeCardId = it
                }
                requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount)
                    .setDefValue(it.activeCard)
                it.agreement?.let {
                    if (it.isNotEmpty()) {
                        createAgreementText(it)
                    }
                }
                viewState?.contentShow()
            }
        }
        // Because the LiveData instances are cached lazily and re-runs of initUi skip them once
        // observed, each progress or error emission is handled by a single observer.
        if (!progressData.hasObservers()) progressData.observe(this) {
            if (it) {
                viewState?.progressShow()
            } else {
                viewState?.progressHide()
            }
        }
        if (!customErrorData.hasObservers()) customErrorData.observe(this) {
            viewState?.progressHide()
            // Error code -505 opens a retry dialog tied to ALIAS_REQUEST_CODE, whose buttons are
            // handled by onPositiveButtonClicked and onCancelButtonClicked. Any other error shows
            // the error view with its message and no repeat button.
            if (it.errorCode == -505) {
                SimpleDialogFragment.createBuilder(this@AliasFragment)
                    .setPositiveButtonText(R.string.action_replay)
                    .setTargetFragment(this@AliasFragment, ALIAS_REQUEST_CODE)
                    .setMessage(R.string.server_error_code_1)
                    .show()
            } else {
                viewState?.setEmptyImage(R.drawable.ic_disable_alias)
                viewState?.setErrorShow(it.message)
                viewState?.hideRepeatButton()
            }
        }
        // Called after all observers are attached, so the loaded data reaches them.
        aliasFragmentViewModel.getAlias()

        requireView().findViewById<CheckBox>(R.id.aliasFragmentCheckBox).setOnCheckedChangeListener { _, isChecked ->
            aliasFragmentViewModel.changeCheckboxValue(isChecked)
        }
        // Built once per initUi run. Confirming logs card.delete CONFIRM and sends
        // DeleteAliasRequest for phoneNumber; on success the listener reloads through getAlias.
        val disableAliasOnBoardingDialog = OnBoardingDialog.newInstance(
            R.drawable.ic_disable_alias,
            R.string.disable_alias_onboarding_title,
            R.string.disable_alias_onboarding_description,
            R.string.disable_alias_onboarding_button_text,
            object : OnBoardingDialog.Callback {
                override fun clickButton() {
                    Analytics.mapLogEvent(
                        "vads",
                        "card.delete", Analytics.ACTION.CONFIRM)
                    val request = DeleteAliasRequest(phoneNumber)
                    request.addListener(DeleteAliasRequestListener(this@AliasFragment))
                    sendRequest(request)
                }
            }
        )
        // The set button is disabled while the delete dialog is open. Only a later
        // aliasButtonEnable emission turns it back on.
        requireView().findViewById<AppCompatButton>(R.id.aliasFragmentDisableButton).setOnClickListener {
            Analytics.mapLogEvent(
                "vads",
                "card.delete", Analytics.ACTION.BUTTON_CLICK)
            fragmentManager?.let {
                disableAliasOnBoardingDialog.show(it, "disable_alias")
            }

            requireView().findViewById<AppCompatButton>(R.id.aliasFragmentButton).isEnabled = false
        }
        // Cancel reverts the control, the view model's selection and cardId to the active card,
        // and clears the view model's checkbox value.
        requireView().findViewById<AppCompatButton>(R.id.aliasFragmentCancelButton).setOnClickListener {
            requireView().findViewById<AccountsControl>(R.id.aliasFragmentAccount).setDefValue(activeCardId)
            aliasFragmentViewModel.selectCard(activeCardId)
            aliasFragmentViewModel.changeCheckboxValue(false)
            cardId = activeCardId
        }
        // Sends the current phoneNumber and cardId. On success the listener shows the success
        // dialog rather than reloading at once.
        requireView().findViewById<AppCompatButton>(R.id.aliasFragmentButton).setOnClickListener {
            Analytics.mapLogEvent(
                "vads",
                "card.activate", Analytics.ACTION.BUTTON_CLICK)
            val request = SetAliasRequest(phoneNumber, cardId)
            request.addListener(SetAliasRequestListener(this@AliasFragment))
            sendRequest(request)
        }
    }

    /**
     * Retry from the -505 dialog shows progress and reloads the alias without re-running initUi.
     * Other request codes are passed on by returning false.
     */
    override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
        if (requestCode != ALIAS_REQUEST_CODE) {
            return false
        }
        viewState?.progressShow()
        aliasFragmentViewModel.getAlias()
        return true
    }

    /**
     * Cancelling the -505 dialog leaves the screen; other request codes return false.
     */
    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        if (requestCode != ALIAS_REQUEST_CODE) {
            return false
        }
        onBackPressed()
        return true
    }

    /**
     * Renders the agreement HTML and replaces each URL span with a UrlClickableSpan over the same
     * range and flags. LinkMovementMethod is set so those spans receive clicks.
     */
    private fun createAgreementText(agreement: String) {
        requireView().findViewById<TextView>(R.id.aliasAgreementText).text =
            UiUtils.getHtmlFromString(agreement)
        requireView().findViewById<TextView>(R.id.aliasAgreementText).movementMethod =
            LinkMovementMethod.getInstance()

        // Spans can be swapped only when the rendered text is Spannable; otherwise the links are
        // left as rendered.
        if (requireView().findViewById<TextView>(R.id.aliasAgreementText).text is Spannable) {
            val s = requireView().findViewById<TextView>(R.id.aliasAgreementText).text as Spannable
            val spans = requireView().findViewById<TextView>(R.id.aliasAgreementText).urls
            for (span in spans) {
                val url = span.url
                s.setSpan(
                    UrlClickableSpan(url),
                    s.getSpanStart(span),
                    s.getSpanEnd(span),
                    s.getSpanFlags(span)
                )
                // Removing the original span leaves only UrlClickableSpan to handle a tap on that
                // range.
                s.removeSpan(span)
            }
        }
    }

    /**
     * On a successful SetAliasRequest, the fragment shows the success dialog.
     */
    private class SetAliasRequestListener(fragment: AliasFragment) :
        OverContentRequestListener<AliasFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {
            fragment.showSuccessOnBoardingDialog()
        }
    }

    /**
     * On a successful DeleteAliasRequest, the fragment reloads through getAlias.
     */
    private class DeleteAliasRequestListener(fragment: AliasFragment) :
        OverContentRequestListener<AliasFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {
            fragment.getAlias()
        }
    }

    /**
     * Shows progress, then runs initUi in full, which resets the selection and requests the alias
     * again.
     */
    private fun getAlias() {
        viewState?.progressShow()
        initUi()
    }

    private fun showSuccessOnBoardingDialog() {
        val dialog = OnBoardingDialog.newInstance(
            R.drawable.ic_good_status,
            R.string.success_set_alias_onboarding_title,
            R.string.success_set_alias_onboarding_description,
            R.string.success_set_alias_onboarding_button_text,
            object : OnBoardingDialog.Callback {
                override fun clickButton() {
                    getAlias()
                }
            }
        )
        // Cancelling the success dialog also reloads, the same as pressing its button; returning
        // true reports the cancel as handled.
        dialog.onCanceledListener {
            getAlias()
            true
        }
        // The activation event is logged only when a fragment manager exists, with an action the
        // view model derives from activeCardId. That is still the card active before the reload.
        fragmentManager?.let {
            Analytics.mapLogEvent(
                "vads",
                "card.activate", aliasFragmentViewModel.getAnalyticsActionCardActivate(activeCardId))
            dialog.show(it, "success_set_alias")
        }
    }

    private fun showSimpleDialog(text: Int) {
        SimpleDialogFragment.createBuilder(this)
            .setMessage(text)
            .setNegativeButtonText(0)
            .show()
    }

    companion object {
        /**
         * Delay in milliseconds before card.edit is logged after a selection.
         */
        const val DELAY_SEND_ANALYTICS_EDIT = 500L
        /**
         * Kept below DELAY_SEND_ANALYTICS_EDIT so the clear runs before the first selection's
         * event fires.
         */
        const val START_DELAY_SEND_ANALYTICS_EDIT = 400L
        /**
         * Identifies the -505 retry dialog in the positive and cancel callbacks.
         */
        const val ALIAS_REQUEST_CODE = 2223
    }
}
