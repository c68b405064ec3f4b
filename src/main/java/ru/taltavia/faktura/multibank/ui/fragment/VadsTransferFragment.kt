/*
 * Builds the payment form for a transfer by phone number to another bank and sends it as a
 * Card2CardTransferByPhoneNumberRequest. createForm adds four fields in order: the write-off card,
 * the phone, the recipient memo and the amount. The phone and payee name come from the arguments
 * set by newInstance, and the phone falls back to orderForm.vadsTransferInfo when no argument is
 * given. createRequest reads the amount control and fromAccountField that createForm set.
 * send3Ds20request rebuilds and resends the request with the verify listener. Whether a phone
 * argument exists also sets how many back steps follow confirmation.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.request.Card2CardTransferByPhoneNumberRequest
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException
import ru.taltavia.faktura.multibank.model.Order
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.model.forms.TextboxControl
import ru.taltavia.faktura.multibank.model.forms.Validator
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.image.ImageWorker
import ru.taltavia.faktura.network.listener.RequestListener
import ru.taltavia.faktura.network.request.Request

class VadsTransferFragment : PaymentFragment() {

    /**
     * Kept so that createRequest can read the entered sum as a double.
     */
    private var amount: TextboxControl? = null

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
                view,
                savedInstanceState
        )
        // The logo loads only when vadsTransferInfo has an icon, with ic_inbox_two as the fallback
        // drawable.
        orderForm?.vadsTransferInfo?.icon?.let {
            ImageWorker.loadBankLogo(
                    null,
                    requireView().findViewById<ImageView>(R.id.icon_card_pay),
                    orderForm?.vadsTransferInfo?.icon,
                    R.drawable.ic_inbox_two
            )
        }
    }

    override fun getOrderType(): Order.Type {
        return Order.Type.CARD2CARD_PHONE
    }

    override fun getTitleName(): String {
        return getString(R.string.empty)
    }

    override fun getToolbarParams(): PaymentToolbarParams? {
        // The payee bank comes from vadsTransferInfo and is null when orderForm or its transfer
        // info is missing.
        return PaymentToolbarParams(
                orderForm?.vadsTransferInfo?.payeeBank,
                getString(R.string.by_fps_other_bank),
                R.drawable.ic_inbox_two_custom_color,
                R.color.white,
                R.color.vads_transfer_fragment_appbar_background_color,
                false,
                null
        )
    }

    /**
     * Each field is added to the shared formLayout in the order it appears on screen.
     */
    @Throws(NoPayAccountsException::class)
    override fun createForm() {
        val formLayout = formLayout

        // The result is stored in the inherited fromAccountField, which createRequest reads as the
        // source account. The combobox uses the card-only C2C write-off type.
        fromAccountField = formLayout.addAccountsControl(
                Field.newCombobox(
                        "from",
                        R.string.payment_write_off_with,
                        AccountComboboxType.C2C_OTHER_WRITE_OFF_ONLY_CARD,
                        orderForm?.from,
                        false
                ), this
        )?.apply {
            setBigTitle()
        }

        formLayout.addMaskedTextbox(
                Field.newPhone(
                        "phoneNumber",
                        R.string.payee_phone,
                        false
                ), this
        ).apply {
            // A phone passed through newInstance takes precedence over the one in orderForm.
            // createRequest applies the same precedence.
            value = (arguments?.getString(PHONE_NUMBER_KEY)) ?: orderForm?.vadsTransferInfo?.phoneNumber
            // The payee name exists only in the arguments, so it is null when the fragment was not
            // built through newInstance.
            personName.text = arguments?.getString(PAYEE_NAME_KEY)

            setSimpleMode()
        }

        formLayout.addTextbox(
                Field.newMemo(
                        "pam",
                        R.string.account_props_recipient,
                        0,
                        false,
                        orderForm?.vadsTransferInfo?.pam
                )
        ).run {
            setSimpleMode()
        }

        amount = formLayout.addTextbox(
                Field.newTextbox(
                        "amount",
                        R.string.payment_sum,
                        R.string.empty,
                        orderForm?.sumS, true, true, true
                ),
                this
        )?.apply {
            // The sum validator is attached only when addTextbox returned a control.
            addValidator(Validator.SUM_VALIDATOR)
        }

        viewsState.setBtnText(R.string.btn_transfer)
    }

    override fun createRequest(): Request? {
        // A new request is built only while requestList is empty. Otherwise the method returns
        // null.
        return if (requestList.isEmpty()) {
            // The phone, pam and payee bank come from the arguments and orderForm, not from the
            // form controls. The amount and source account are read from the controls, and the 3DS
            // values come from the inherited fields.
            Card2CardTransferByPhoneNumberRequest(
                    arguments?.getString(
                            PHONE_NUMBER_KEY
                    ) ?: orderForm?.vadsTransferInfo?.phoneNumber,
                    orderForm?.vadsTransferInfo?.pam,
                    orderForm?.vadsTransferInfo?.payeeBank,
                    amount?.doubleValue,
                    fromAccountField?.value,
                    isCode19isAlreadyTaken,
                    threeDsMethodCompId,
                    threeDSServerTransID,
                    threeDSThreeDSMethodURL
            )
        } else {
            null
        }
    }

    override fun onBtnClick() {
        Analytics.logEventPush(
                "vads",
                Analytics.ACTION.BUTTON_CLICK.value
        )
        super.onBtnClick()
    }

    override fun getVerifyListener(): RequestListener? {
        return VadsConfirmPaymentListener(this)
    }

    override fun send3Ds20request() {
        super.send3Ds20request()
        // Runs after the parent's 3DS 2.0 step and switches to the UI thread before building the
        // request.
        lifecycleActivity?.runOnUiThread {
            val request: Request = createRequest()!!
            // The listener is attached before sending, so the result reaches
            // VadsConfirmPaymentListener and its analytics event.
            request.addListener(getVerifyListener())
            sendRequest(request)
        }
    }

    override fun getBackStepCountAfterConfirm(): Int {
        // For example, a fragment opened through newInstance has PHONE_NUMBER_KEY, so it goes back
        // 2 steps after confirmation. A fragment without arguments goes back 1.
        return if (arguments != null && arguments!!.containsKey(PHONE_NUMBER_KEY)) 2 else 1
    }

    override fun getAnalyticsCategory(): String {
        return "payments"
    }

    override fun getAnalyticsScreenName(): String {
        return "screen_transfer_vads"
    }

    override fun isNeedOneMoreBackStackConfirm(): Boolean {
        return true
    }

    /**
     * Lets ConfirmPaymentListener process the result bundle first, then logs the result-screen
     * event for this transfer type.
     */
    protected class VadsConfirmPaymentListener(fragment: DataDroidFragment) : ConfirmPaymentListener(fragment) {
        override fun setBundle(resultData: Bundle) {
            super.setBundle(resultData)
            Analytics.mapLogEvent(
                    "vads",
                    Analytics.ACTION.RESULT_SCREEN.value
            )
        }
    }

    companion object {

        const val PHONE_NUMBER_KEY = "phoneNumberKey"

        const val PAYEE_NAME_KEY = "payeeNameKey"

        /**
         * Stores the phone and contact name under the keys that createForm, createRequest and
         * getBackStepCountAfterConfirm read.
         */
        @JvmStatic
        fun newInstance(
                phoneNumber: String,
                contactName: String
        ): VadsTransferFragment {
            return VadsTransferFragment().apply {
                arguments = Bundle().apply {
                    putString(
                            PHONE_NUMBER_KEY,
                            phoneNumber
                    )
                    putString(
                            PAYEE_NAME_KEY,
                            contactName
                    )
                }
            }
        }
    }
}
