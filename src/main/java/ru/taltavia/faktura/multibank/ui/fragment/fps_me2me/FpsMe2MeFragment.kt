/*
 * Shows an incoming me2me fast-payment request, identified by an sbp request id, and lets the user
 * accept or decline it. The base payment fragment fetches form params through
 * getFormParamsRequest, and createForm then builds read-only rows for the amount, payee bank,
 * message and agreement, plus a link and a decline button. Continue sends an accept request. If
 * the server answers with error 6, the commission and total fields are filled in, the source
 * account is locked and the button becomes a transfer button. Error 1 opens a one-time code
 * dialog, and a verified success opens ConfirmedPaymentFragment through the listener from
 * getVerifyListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_me2me

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.Me2meAcceptTransferRequest
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException
import ru.taltavia.faktura.multibank.model.FpsTransfer
import ru.taltavia.faktura.multibank.model.Order
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.model.forms.TextboxControl
import ru.taltavia.faktura.multibank.model.forms.Validator
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.setVisibility
import ru.taltavia.faktura.multibank.util.image.ImageWorker
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.listener.RequestListener
import ru.taltavia.faktura.network.request.Request

class FpsMe2MeFragment : PaymentFragment() {

    /**
     * Set only by newInstance, so it is null after the fragment is recreated. For that case
     * getFormParamsRequest falls back to the copy saved in the arguments.
     */
    private var sbpRequestId: String? = null
    private var appCompatButton: AppCompatButton? = null
    private var imageWorker: ImageWorker? = null
    /**
     * The amount, commission and total fields are kept as fields so that showCustomErrorDialog can
     * fill commission and total after createForm has run.
     */
    private var amount: TextboxControl? = null
    private var commissionAmount: TextboxControl? = null
    private var totalAmount: TextboxControl? = null

    override fun getToolbarParams(): PaymentToolbarParams {
        return PaymentToolbarParams(
            resources.getString(R.string.fps_menu_title),
            resources.getString(R.string.me2me_accept_request_title),
            R.drawable.ic_sbp,
            android.R.color.white,
            R.color.fps_main_color,
            false,
            null
        )
    }

    override fun getTitleName(): String = getString(R.string.transfer_to_organization)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeArrowColor()
    }

    override fun getFormParamsRequest(): Request {
        // The field value wins when present; otherwise the id is read from the arguments under
        // ARG_SBP_REQUEST_ID.
        return FormParamsRequest.fromMe2MePush(orderType, sbpRequestId ?: arguments?.getString(ARG_SBP_REQUEST_ID))
    }

    override fun createRequest(): Request {
        // The true flag marks acceptance; the decline button builds the same request with false.
        return Me2meAcceptTransferRequest(formLayout, templateId, pfmCategoryCode, true)
    }

    @Throws(NoPayAccountsException::class)
    override fun createForm() {
        fromAccountField = formLayout.addAccountsControl(
            Field.newCombobox("from", R.string.write_off_with, AccountComboboxType.FPS_ME2ME, null, order != null), this
        )
        fromAccountField?.setBigTitle()
        fromAccountField?.setFps(true)
        fromAccountField?.hideLogoAllProducts()

        // This is null when the form params or their me2me section are missing, and the amount
        // textbox then gets a null value.
        val amountValue = formParams?.me2meAcceptForm?.let { it.amount.toString() }
        amount = formLayout.addTextbox(
            Field.newTextbox(
                "amount", R.string.payment_sum, R.string.empty, amountValue,
                true, true, true
            ), this
        )
        // The sum validator still applies although the field is read-only, so the server amount is
        // checked before sending.
        amount?.addValidator(Validator.SUM_VALIDATOR)
        amount?.setReadOnly(true)

        // The bank row is added only when the form carries a payee bank; it has no field name, so
        // it is display-only.
        formParams?.me2meAcceptForm?.payeeBank?.let { payeeBank ->
            val textbox = formLayout.addTextbox(
                Field.newTextbox(null, R.string.me2me_bank, R.string.empty, payeeBank.getName(), false, false, false),
                this
            )
            textbox.setReadOnly(true)
            imageWorker = textbox.setBankIcon(imageWorker, payeeBank.getIcon())
        }

        // Commission and total start hidden and empty; they only become visible when error code 6
        // brings a recalculated transfer.
        commissionAmount = formLayout.addTextbox(
            Field.newTextbox(
                "commissionAmount", R.string.commission_sum, R.string.empty, null, true, true, false
            ), this
        )
        commissionAmount?.setReadOnly(true)
        commissionAmount?.setVisibility(View.GONE)

        totalAmount = formLayout.addTextbox(
            Field.newTextbox(
                "totalAmount", R.string.total_sum, R.string.empty, null, true, true, false
            ).setReadOnly(true)
        )
        totalAmount?.setVisibility(View.GONE)
        totalAmount?.setReadOnly(true)

        (formParams?.me2meAcceptForm?.message)?.let { message ->
            val textbox = formLayout.addTextbox(
                Field.newTextbox(null, R.string.me2me_message_hint, R.string.empty, message, false, false, false),
                this
            )
            textbox.setReadOnly(true)
        }

        // The checkbox keeps the server's text, initial value and read-only flag, and it is sent
        // under the name agreement.
        formParams?.me2meAcceptForm?.agreement?.let { agreement ->
            formLayout.addCheckbox(
                Field.newCheckbox("agreement", agreement.text, agreement.value, agreement.readOnly),
                this
            )
        }

        formLayout.addHtmlText(formParams?.me2meAcceptForm?.link, true)

        // Built in code as a borderless button so it sits centred under the form instead of in the
        // main action slot.
        appCompatButton = AppCompatButton(
            context,
            null,
            android.R.style.Widget_DeviceDefault_Button_Borderless
        )

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER

        appCompatButton?.layoutParams = params
        appCompatButton?.text = getString(R.string.me2me_text_cancel)
        appCompatButton?.setTextColor(resources.getColor(R.color.accent_color))
        appCompatButton?.setBackgroundResource(R.drawable.white_selectable_background)
        appCompatButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Declining the transfer sends the same request with the accept flag off
        appCompatButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val request = Me2meAcceptTransferRequest(
                    formLayout, templateId, pfmCategoryCode, false
                )
                // On success the cancel listener only navigates back; it does not open a
                // confirmation screen.
                request.addListener(Me2meCancelTransferRequestListener(this@FpsMe2MeFragment))
                sendRequest(request)
            }
        })
        formLayout.addToLayout(appCompatButton as View)
        // The main button starts as continue and is renamed to transfer after the server returns
        // the recalculated amounts.
        viewsState.setBtnText(R.string.continue_btn)
    }

    override fun getOrderType(): Order.Type = Order.Type.TRANSFER_OWN_OTHER_BANK_PHONE

    override fun showCustomErrorDialog(ex: CustomRequestException, request: Request, typeListener: Int): Boolean {
        var result = true
        appCompatButton?.let {
            // b is true only for error codes -1 and -101, so every other error, including 1 and 6,
            // passes false to the decline button's visibility.
            val b = ex.errorCode == -1 || ex.errorCode == -101
            it.setVisibility(b)
        }
        when (ex.errorCode) {
            // Confirmation by one-time code is required
            1 -> {
                val msg: String? = ex.message
                val builder = ConfirmDialog.createBuilder(this).setTargetFragment(this, 1)
                // The server text is used only when it is non-empty and SSL validation is off.
                // Otherwise the request's own confirm message is used, and if that is null the
                // builder keeps its default.
                if (!TextUtils.isEmpty(msg) && !Request.isSslValidationEnabled()) {
                    builder.setMessage(msg)
                } else if (request.getConfirmDialogMessage() != null) {
                    builder.setMessage(request.getConfirmDialogMessage())
                }
                val otpMessage: OtpMessage? = if (request.getBundle() != null) {
                    // The one-time code message comes from the request bundle under otp_key;
                    // without a bundle the dialog gets null.
                    request.getBundle().getParcelable("otp_key") as OtpMessage?
                } else null
                builder.setOtpMessage(otpMessage)
                // The failed request is handed to the dialog so it can be resent once the code is
                // verified, with the getVerifyListener listener handling the result.
                builder.show().setVerifiedRequest(request)
            }
            // Form data changed on the server: show the recalculated commission and total
            6 -> {
                UiUtils.hideKeyboard(lifecycleActivity)
                UiUtils.showCenterToast(context, R.string.data_from_changed)
                // The recalculated transfer is parsed from the error details. With no transfer or
                // no commission, only the toast, the account lock and the button rename happen.
                val transfer = ex.getDetails().getParcelable<FpsTransfer>("json/me2meAcceptTransfer")
                transfer?.commission?.let {
                    commissionAmount?.setNewDefValue(it.getCommissionAmount().toString())
                    commissionAmount?.setCurrency(it.getCommissionCurrency())
                    commissionAmount?.setVisibility(View.VISIBLE)
                    totalAmount?.setNewDefValue(it.getTotalAmount().toString())
                    totalAmount?.setCurrency(it.getTotalCurrency())
                    totalAmount?.setVisibility(View.VISIBLE)
                }
                // The source account is locked so the user cannot pick a different account after
                // the commission was calculated for this one.
                fromAccountField?.setReadOnly(true)
                viewsState.setBtnText(R.string.btn_transfer)
                // Codes 1 and 6 both report the error as handled; only other codes defer to the
                // base class result.
                result = true
            }
            else -> {
                result = super.showCustomErrorDialog(ex, request, typeListener)
            }
        }
        return result
    }

    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        // Cancelling a dialog with code -300 or 17 leaves the flow by replacing the last fragment
        // with the templates list.
        if (requestCode == -300 || requestCode == 17) {
            replaceLastFragment(PaymentsWithTemplatesFragment())
            return true
        }
        return super.onCancelButtonClicked(requestCode)
    }

    override fun onPositiveButtonClicked(requestCode: Int, data: Bundle?): Boolean {
        return when (requestCode) {
            // Positive button 2133 closes this screen; any other code goes to the base handling.
            ME2ME_REQUEST_CODE -> {
                onBackPressed()
                true
            }
            else -> super.onPositiveButtonClicked(requestCode, data)
        }
    }

    override fun getVerifyListener(): RequestListener {
        // A new listener is created for each call, bound to this fragment so success and errors
        // come back here.
        return Me2meAcceptTransferRequestListener(this@FpsMe2MeFragment)
    }

    private fun changeArrowColor() {
        val color = resources.getColor(R.color.chatui_white)
        val arrow = resources.getDrawable(R.drawable.ic_arrow_back)
        // SRC_ATOP tints every non-transparent pixel of the arrow with the white colour.
        arrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        // The cast tolerates a null activity, and the indicator is then left unchanged.
        val appCompatActivity = lifecycleActivity as AppCompatActivity?
        appCompatActivity?.supportActionBar?.setHomeAsUpIndicator(arrow)
    }

    override fun getAnalyticsCategory(): String {
        return "services"
    }

    override fun getAnalyticsScreenName(): String {
        return "screen_fps_me2me_transfer"
    }

    companion object {
        const val ME2ME_REQUEST_CODE = 2133
        private const val ARG_SBP_REQUEST_ID = "sbp_request_id"

        @JvmStatic
        fun newInstance(sbpRequestId: String): FpsMe2MeFragment {
            // The id is kept in a plain field and also saved in the arguments, so it survives
            // the fragment being recreated.
            val fragment = FpsMe2MeFragment()
            fragment.sbpRequestId = sbpRequestId
            // A freshly built fragment normally has no arguments, so a new Bundle is created for
            // the id.
            val args = fragment.arguments ?: Bundle()
            args.putString(ARG_SBP_REQUEST_ID, sbpRequestId)
            fragment.arguments = args
            return fragment
        }
    }

    private class Me2meCancelTransferRequestListener(fragment: FpsMe2MeFragment) :
        OverContentRequestListener<FpsMe2MeFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            // Any successful decline response just closes the screen; the result data is not read.
            fragment.onBackPressed()
        }
    }

    private class Me2meAcceptTransferRequestListener(fragment: FpsMe2MeFragment) :
        OverContentRequestListener<FpsMe2MeFragment>(fragment) {
        override fun setBundle(resultData: Bundle) {
            // The flag rides along in the result so the confirmation screen knows whether to pop
            // one more back stack entry.
            resultData.putBoolean("one_more_back_stack", fragment.isNeedOneMoreBackStack)
            val paymentSucceedFragment = ConfirmedPaymentFragment.newInstance(resultData, fragment, true)
            fragment.addToBackStack(paymentSucceedFragment, null)
        }

        override fun onRequestCustomError(request: Request, ex: CustomRequestException) {
            // Only requests this listener still tracks are handled, and removing one first means a
            // repeated callback for it is ignored.
            if (requestList.contains(request)) {
                requestList.remove(request)
                // Progress stays visible for error 17 and is hidden for all other codes, as long
                // as a view state exists.
                if (viewState != null && ex.getErrorCode() != 17) {
                    viewState?.progressHide()
                }
                fragment.showCustomErrorDialog(ex, request, getType())
            }
        }
    }
}
