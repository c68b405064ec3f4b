/*
 * Lets the user request money from another bank: an injected view model loads a form, and the
 * fragment sends a Me2MeRequest built from the chosen bank, the amount and the message.
 * onCreateView creates the ViewState, and onViewCreated sets up the message field before initUi
 * registers observers, click handlers and finally the form load. The content stays hidden until
 * fpsFormData delivers a non-null form. payerBankId is written by the selected-bank observer and
 * read when the send button is pressed. A -505 error opens a retry dialog whose buttons come back
 * through onPositiveButtonClicked and onCancelButtonClicked using ME2ME_REQUEST_CODE.
 */
package ru.taltavia.faktura.multibank.ui.fragment.me2me_fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.Me2MeRequest
import ru.taltavia.faktura.multibank.ext.addTextWatcher
import ru.taltavia.faktura.multibank.model.BankSelectItem
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.forms.TextboxControl
import ru.taltavia.faktura.multibank.model.forms.Validator
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.search_bank_fragment.SearchBankFragment
import ru.taltavia.faktura.multibank.ui.view.HideEmptyTextView
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.image.ImageWorker
import ru.taltavia.faktura.network.listener.RequestListener

/**
 * Класс фрагмента отправки запроса денежных средств клиента
 */
class Me2MeRequestMoneyFragment : DataDroidFragment() {

    /**
     * Injected lazily through Koin on first access; its onDestroy is called from the fragment's
     * onDestroy, not when the view is destroyed.
     */
    private val me2MeRequestFragmentViewModel: IMe2MeRequestFragmentViewModel by inject()
    /**
     * Passed into setBankIcon and replaced by its return value, so one worker can carry over from
     * one bank selection to the next.
     */
    private var imageWorker: ImageWorker? = null
    /**
     * Attached to each Me2MeRequest in the send handler before the request is sent, so the server
     * response goes to ConfirmPaymentListener.
     */
    override fun getVerifyListener(): RequestListener {
        return PaymentFragment.ConfirmPaymentListener(this)
    }

    /**
     * Null until the selected-bank observer fires, and read as it is when the request is built.
     */
    private var payerBankId: String? = null

    /**
     * Null before onCreateView, so every use goes through a safe call.
     */
    private var viewState: ViewState? = null

    override fun onDestroy() {
        super.onDestroy()
        me2MeRequestFragmentViewModel.onDestroy()
    }

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.me2me_request_fragment, container, false)
        // Wraps the inflated view and the saved state, and drives the progress, content and error
        // display used below.
        viewState = ViewState(view, savedInstanceState, true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Limits the message to 140 characters; the watcher below re-runs this check after every
        // edit.
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentMessage)
            .addValidator(
                Validator.maxLength(140)
            )
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentMessage)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The view model receives the text before validation, so it sees every change,
                    // including text over the limit.
                    me2MeRequestFragmentViewModel.messageChange(s.toString())
                    requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentMessage).validate()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            })
        // initUi runs here because it calls requireView, which throws before the view exists.
        initUi()
    }

    override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
        // Only the retry dialog created for error -505 uses this code, so its positive button
        // shows progress and reloads the form. Other codes return false, leaving them unhandled
        // here.
        if (requestCode == ME2ME_REQUEST_CODE) {
            viewState?.progressShow()
            me2MeRequestFragmentViewModel.getMe2MeRequestForm()
            return true
        }
        return false
    }

    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        // Cancelling the retry dialog leaves the screen instead of staying on an empty form.
        if (requestCode == ME2ME_REQUEST_CODE) {
            onBackPressed()
            return true
        }
        return false
    }

    private fun setToolbarParam() {
        val offsetChangedListener: AppBarLayout.OnOffsetChangedListener =
            object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // Maps the collapse offset to MotionLayout progress. For example, with
                    // totalScrollRange 200 an offset of -50 gives 0.25, and the fully collapsed
                    // offset of -200 gives 1.0.
                    val progress: Float = -verticalOffset.toFloat() / appBarLayout.totalScrollRange
                    val motionLayout = requireView().findViewById<MotionLayout>(R.id.me2MeRequestFragmentMotionLayout)
                    motionLayout.progress = progress
                }
            }
        requireView().findViewById<AppBarLayout>(R.id.me2MeRequestFragmentAppBar)
            .addOnOffsetChangedListener(offsetChangedListener)
    }

    private fun initUi() {
        // Stays hidden until fpsFormData emits a non-null form.
        viewState?.contentHide()
        setToolbarParam()
        // These observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed.
        me2MeRequestFragmentViewModel.selectedBankData().observe(viewLifecycleOwner,
            Observer { selectItem ->
                payerBankId = selectItem.id
                // The cast below throws ClassCastException if the view model emits a selection
                // that is not a BankSelectItem.
                requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentBanksSelect)
                    .setValue(selectItem.name)
                imageWorker = requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentBanksSelect)
                    .setBankIcon(imageWorker, (selectItem as BankSelectItem).icon)
            })

        me2MeRequestFragmentViewModel.progressData().observe(viewLifecycleOwner, { b ->
            if (b) {
                viewState?.progressShow()
            } else {
                viewState?.progressHide()
            }
        })
        me2MeRequestFragmentViewModel.customErrorData().observe(viewLifecycleOwner, { error ->
            viewState?.progressHide()
            // For -505, targeting this fragment with ME2ME_REQUEST_CODE routes the dialog's
            // buttons to the callbacks above. Any other code shows a full-screen error with its
            // message and no repeat button.
            if (error.errorCode == -505) {
                SimpleDialogFragment.createBuilder(this)
                    .setPositiveButtonText(R.string.action_replay)
                    .setTargetFragment(this, ME2ME_REQUEST_CODE)
                    .setMessage(R.string.server_error_code_1)
                    .show()
            } else {
                viewState?.setEmptyImage(R.drawable.ic_disable_alias)
                viewState?.setErrorShow(error.message)
                viewState?.hideRepeatButton()
            }
        })
        // The button's enabled state comes only from the view model, which is fed by messageChange
        // and amountChange.
        me2MeRequestFragmentViewModel.me2MeRequestFragmentButtonEnable().observe(viewLifecycleOwner, { b ->
            requireView().findViewById<AppCompatButton>(R.id.me2MeRequestFragmentFragmentButton)
                        .isEnabled = b
        })
        me2MeRequestFragmentViewModel.infoBlockData().observe(viewLifecycleOwner, { infoBlock ->
            if (infoBlock !== null) {
                // A null or empty bottom block leaves whatever text is already in the view.
                if (!infoBlock.bottomInfoBlock.isNullOrEmpty()) {
                    requireView().findViewById<HideEmptyTextView>(R.id.me2MeRequestFragmentFragmentBottomInfoBlock)
                        .setHtmlText(infoBlock.bottomInfoBlock, null, false)
                }
            }
        })
        me2MeRequestFragmentViewModel.fpsFormData().observe(viewLifecycleOwner, { fpsForm ->
            if (fpsForm !== null) {
                viewState?.contentShow()
            }
        })

        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentBanksSelect)
            .editText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val bankFragment = SearchBankFragment.newInstance()
                    // The request code given here is this fragment's own id property, not
                    // ME2ME_REQUEST_CODE.
                    bankFragment.setTargetFragment(this@Me2MeRequestMoneyFragment, id)
                    innerClick(bankFragment)
                }
            })
        // Turning off focus in touch mode makes a tap fire the click listener that opens the bank
        // search, instead of opening the keyboard.
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentBanksSelect).editText.isFocusableInTouchMode =
            false
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentBanksSelect).showFakeSpinnerArrow()
        // SUM_VALIDATOR is checked only when the send button is pressed, not on each keystroke.
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentAmount)
            .addValidator(Validator.SUM_VALIDATOR)
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentAmount)
            .setCurrency(Currency.RUB)
        // Every edit is passed to the view model as a string, which can update the button's
        // enabled state.
        requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentAmount)
            .editText.addTextWatcher { s, _, _, _ ->
                me2MeRequestFragmentViewModel.amountChange(s.toString())
            }
        requireView().findViewById<AppCompatButton>(R.id.me2MeRequestFragmentFragmentButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only the amount is validated here. The message was already checked by its
                    // watcher, and the request is not sent if the amount fails.
                    if (requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentAmount)
                            .validate()
                    ) {
                        // Logs only the message length, converted to a string, and not the text
                        // itself.
                        Analytics.logMessageLength(
                            "sending_message_with_payment",
                            this@Me2MeRequestMoneyFragment.javaClass.simpleName,
                            requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentMessage).text.length.toString()
                        )
                        // payerBankId may still be null if no bank has been selected.
                        val me2MeRequest = Me2MeRequest(
                            payerBankId,
                            requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentAmount).value,
                            requireView().findViewById<TextboxControl>(R.id.me2MeRequestFragmentFragmentMessage).value
                        )
                        me2MeRequest.addListener(verifyListener)
                        sendRequest(me2MeRequest)
                    }
                }
            })
        requireView().findViewById<ImageButton>(R.id.me2MeRequestFragmentBackButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })
        // Called last, after every observer is registered, so the form, info block and errors
        // reach them.
        me2MeRequestFragmentViewModel.getMe2MeRequestForm()
    }

    companion object {
        /**
         * Shared by the retry dialog and both button callbacks so each can recognise the dialog.
         */
        const val ME2ME_REQUEST_CODE = 7623
    }
}
