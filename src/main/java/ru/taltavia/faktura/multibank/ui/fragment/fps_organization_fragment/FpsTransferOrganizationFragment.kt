/*
 * Builds the payment form for a faster-payments transfer to an organization and sends it, on top
 * of PaymentFragment. createForm copies the recipient names, amount, commission, source account
 * and an optional comment from orderForm into formLayout. createRequest then packs the two stored
 * names, formLayout, the template id and the category code into an FpsTransferOrgRequest, so the
 * name fields are null until createForm has run. Verification results reach
 * FpsTransferOrgRequestListener. Custom errors go to showCustomErrorDialog, and a success opens
 * ConfirmedPaymentFragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.FpsTransferOrgRequest
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException
import ru.taltavia.faktura.multibank.model.FormParams
import ru.taltavia.faktura.multibank.model.Order
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.model.forms.Validator
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.payments_with_templates.PaymentsWithTemplatesFragment
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.Metrics
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.listener.RequestListener
import ru.taltavia.faktura.network.request.Request

class FpsTransferOrganizationFragment : PaymentFragment() {
    /**
     * Set from orderForm in createForm, shown as a text line and sent again by createRequest; it
     * stays null when there is no orderForm.
     */
    private var toNameValue: String? = null
    private var toTSCNameValue: String? = null

    override fun getToolbarParams(): PaymentToolbarParams {
        return PaymentToolbarParams(
            resources.getString(R.string.fps_menu_title),
            resources.getString(R.string.transfer_to_organization),
            R.drawable.ic_sbp,
            android.R.color.white,
            R.color.fps_main_color,
            false,
            null
        )
    }

    override fun getTitleName(): String {
        return getString(R.string.transfer_to_organization)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that the host activity's action bar can be re-tinted once the view
        // exists.
        changeArrowColor()
    }

    @Throws(NoPayAccountsException::class)
    override fun createForm() {
        // When orderForm is null these lets do nothing, so both names keep their earlier values.
        // This also holds after error 6 has replaced orderForm with a null one.
        orderForm?.let { toNameValue = it.toName }
        orderForm?.let { toTSCNameValue = it.toTSCName }
        val tvTSCName = formLayout.addText(toTSCNameValue, R.style.PrimaryText)
        // The medium typeface is looked up by the family name stored in a string resource.
        tvTSCName.typeface = Typeface.create(FakturaApp.getInstance().getString(R.string.roboto_medium), Typeface.NORMAL)

        val tvName = formLayout.addText(toNameValue, R.style.balance_android_body_2_fpr_org)
        // Removes the top padding and adds EDGE_MARGIN to the bottom, separating the name from the
        // amount field below.
        tvName.setPadding(
            tvName.paddingLeft, 0,
            tvName.paddingRight, tvName.paddingBottom + Metrics.EDGE_MARGIN
        )

        val amount = orderForm?.sumS
        // Field "amount" is pre-filled with orderForm's sumS, or empty when there is no orderForm.
        val textboxAmount = formLayout.addTextbox(
            Field.newTextbox(
                "amount",
                R.string.payment_sum,
                R.string.empty,
                amount,
                true,
                true,
                true
            ), this
        )
        textboxAmount.addValidator(Validator.SUM_VALIDATOR)
        // Read-only only when orderForm says so; a missing orderForm leaves the sum editable.
        textboxAmount.setReadOnly(orderForm?.isReadOnlySum ?: false)
        val commission = orderForm?.commission
        // Commission rows appear only for a present, filled commission. An exact 0.0 gives a
        // keyless row that reads "not charged". Any other value, e.g. 15.0, gives a
        // "commissionAmount" row showing "15.0" with its currency.
        if (commission != null && commission.isFilled) {
            if (commission.commissionAmount == .0) {
                val commissionAmount = formLayout.addTextbox(
                    Field.newTextbox(
                        null,
                        R.string.commission_sum,
                        R.string.empty,
                        null,
                        false,
                        disabled = false,
                        editable = false
                    ), this
                )
                commissionAmount.setNewDefValue(getString(R.string.pay_commission_is_not_charged))
                commissionAmount.setReadOnly(true)
            } else {
                val commissionAmount = formLayout.addTextbox(
                    Field.newTextbox(
                        "commissionAmount",
                        R.string.commission_sum,
                        R.string.empty,
                        null,
                        true,
                        disabled = true,
                        editable = false
                    ), this
                )
                commissionAmount.setNewDefValue(commission.commissionAmount.toString())
                commissionAmount.setCurrency(commission.commissionCurrency)
                commissionAmount.setReadOnly(true)
            }
            // Total sum stays hidden unless the commission carries a non-zero total
            val totalSum = formLayout.addTextbox(
                Field.newTextbox(
                    null, R.string.total_sum, R.string.empty, null, true,
                    disabled = true, editable = false
                ).setReadOnly(true)
            )
            // The total row starts hidden and is shown only for a non-zero totalAmount, e.g.
            // 1015.0 displays "1015.0" in totalCurrency; the safe calls cover a null return from
            // addTextbox.
            totalSum?.visibility = View.GONE
            totalSum?.setReadOnly(true)
            if (commission.totalAmount != .0) {
                totalSum?.setNewDefValue(commission.totalAmount.toString())
                totalSum?.setCurrency(commission.totalCurrency)
                totalSum?.visibility = View.VISIBLE
            }
        }
        // Adds an empty text line between the commission block and the account selector.
        formLayout.addText("")

        val from = orderForm?.from
        // Account combobox "from" is preselected with orderForm's from value; its last flag is
        // true exactly when order is non-null.
        fromAccountField = formLayout.addAccountsControl(
            Field.newCombobox(
                "from",
                R.string.write_off_with,
                AccountComboboxType.FPS_ORGANIZATION,
                from,
                order != null
            ), this
        )
        fromAccountField?.setBigTitle()
        fromAccountField?.hideLogoAllProducts()

        val additionalComment = orderForm?.additionalComment
        // The comment field is added only for a non-empty comment, pre-filled with that text.
        if (!additionalComment.isNullOrEmpty()) {
            formLayout.addTextbox(
                Field.newTextbox(
                    "additionalComment",
                    R.string.detail_additional_comment,
                    additionalComment, true
                )
            )
        }

        viewsState.setBtnText(R.string.btn_pay)
    }

    override fun createRequest(): Request {
        // Argument order matters here: the TSC name comes before the recipient name.
        return FpsTransferOrgRequest(
            toTSCNameValue,
            toNameValue,
            formLayout,
            getTemplateId(),
            pfmCategoryCode
        )
    }

    override fun getOrderType() = Order.Type.FPS_TRANSFER_ORG

    override fun showCustomErrorDialog(
        ex: CustomRequestException,
        request: Request,
        typeListener: Int
    ): Boolean {
        // Returning true marks the error as handled here; unlisted codes fall through to the
        // parent class.
        return when (ex.errorCode) {
            6 -> {
                // Code 6 replaces orderForm with the params returned under "json/fpsTransferOrg";
                // if they are absent, orderForm becomes null. The form is then cleared, the
                // keyboard hidden, a toast shown, and checkForm called.
                val data = ex.details.getParcelable<FormParams>("json/fpsTransferOrg")
                orderForm = data?.orderForm
                formLayout.clearForm()
                UiUtils.hideKeyboard(lifecycleActivity as Activity)
                UiUtils.showCenterToast(context, R.string.data_from_changed)
                checkForm()
                true
            }
            1 -> {
                val message = ex.message
                // Code 1 opens a confirmation dialog whose result returns to this fragment with
                // request code 1.
                val dialog = ConfirmDialog.createBuilder(this)
                    .setTargetFragment(this, 1)
                // The server message is used only when it is non-empty and SSL validation is off;
                // otherwise the request's own confirm message is used, and with neither the dialog
                // gets no message.
                if (!TextUtils.isEmpty(message) && !Request.isSslValidationEnabled()) {
                    dialog.setMessage(message)
                } else if (request.confirmDialogMessage != null) {
                    dialog.setMessage(request.confirmDialogMessage)
                }

                var otpMessage: OtpMessage? = null
                // The cast assumes "otp_key", when present, holds an OtpMessage; any other
                // Parcelable there throws ClassCastException. A null value leaves otpMessage
                // null.
                request.bundle?.let { otpMessage = it.getParcelable<Parcelable>("otp_key") as OtpMessage? }
                // otpMessage stays null when the request has no bundle, and is passed to the
                // dialog as is.
                dialog.setOtpMessage(otpMessage)
                dialog.show()
                    .setVerifiedRequest(request)
                true
            }
            else -> {
                super.showCustomErrorDialog(ex, request, typeListener)
            }
        }
    }

    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        // Cancel codes -300 and 17 swap this screen for PaymentsWithTemplatesFragment and report
        // the click as handled.
        when (requestCode) {
            -300, 17 -> {
                replaceLastFragment(PaymentsWithTemplatesFragment())
                return true
            }
            else -> return super.onCancelButtonClicked(requestCode)
        }
    }

    override fun getVerifyListener(): RequestListener {
        return FpsTransferOrgRequestListener(this)
    }

    private fun changeArrowColor() {
        // Tints the back arrow white with SRC_ATOP. If no activity is attached or it has no
        // support action bar, nothing is set.
        val upArrow = resources.getDrawable(R.drawable.ic_arrow_back)
        upArrow.setColorFilter(
            resources.getColor(R.color.chatui_white), PorterDuff.Mode.SRC_ATOP
        )
        val activity = lifecycleActivity as AppCompatActivity?
        activity?.supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    /**
     * Routes this request's verification callbacks back into the fragment.
     */
    private class FpsTransferOrgRequestListener(fragment: FpsTransferOrganizationFragment) :
        OverContentRequestListener<FpsTransferOrganizationFragment>(fragment) {

        override fun onRequestCustomError(request: Request, ex: CustomRequestException) {
            // Only requests still in requestList are handled, and each is removed first, so a
            // second error for the same request is ignored.
            if (requestList!!.contains(request)) {
                requestList!!.remove(request)
                // Progress stays visible for error code 17; every other code hides it before the
                // dialog logic runs.
                if (viewState != null && ex.errorCode != 17) {
                    viewState!!.progressHide()
                }
                fragment.showCustomErrorDialog(ex, request, type)
            }
        }

        override fun setBundle(resultData: Bundle) {

            // The one_more_back_stack flag is added to the result bundle before it is handed to
            // the confirmation screen pushed onto the back stack.
            resultData.putBoolean("one_more_back_stack", fragment.isNeedOneMoreBackStack)
            fragment.addToBackStack(
                ConfirmedPaymentFragment.newInstance(resultData, fragment, true),
                null
            )
        }
    }

    /**
     * Analytics report this screen under the "transfers" category.
     */
    override fun getAnalyticsCategory(): String? = "transfers"

    override fun getAnalyticsScreenName(): String? = "screen_fps_transfer_organization"
}
