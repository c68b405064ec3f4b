/*
 * Pays a subscription charge: it builds a form from the charge in formParams, asks for updated
 * form parameters and sends the pay request for the subscription chosen in the shared view model.
 * The toolbar, the form-params request and the pay request all read selectedSubscriptionNotes from
 * that view model and force-unwrap it or its subscriptionId, so a subscription must be selected
 * before they run. ChargeListener handles the result of a sent request: on success it pushes a
 * confirmation screen, and on a custom error it routes to showCustomErrorDialog. For error code 1,
 * that dialog lets the request be sent again with a code through onReconfirmClicked.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.koin.java.standalone.KoinJavaComponent
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.SubscriptionPayService
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.Order
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType
import ru.taltavia.faktura.multibank.model.forms.Field
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.ChargeSubscriptionAdapter
import ru.taltavia.faktura.multibank.ui.fragment.subscriptions.IChargeSubscriptionViewModel
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.TimeUtils
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.listener.RequestListener
import ru.taltavia.faktura.network.request.Request
import java.util.Date

/**
 * Фрагмент для оплаты начисления по подписке.
 */
class ChargePaymentFragment : PaymentFragment() {

    /**
     * Number of decimal places used when formatting the amount on the pay button.
     */
    private val ROUND = 2

    /**
     * Resolved from Koin when the fragment is constructed; holds the selected subscription that
     * the request builders read.
     */
    private val viewModel: IChargeSubscriptionViewModel = KoinJavaComponent.get(IChargeSubscriptionViewModel::class.java)

    /**
     * Tints the back-arrow drawable white and sets it as the up indicator; nothing is set when
     * lifecycleActivity is null or has no support action bar.
     */
    private fun changeArrowColor() {
        val upArrow = resources.getDrawable(R.drawable.ic_arrow_back)
        upArrow.setColorFilter(resources.getColor(R.color.chatui_white), PorterDuff.Mode.SRC_ATOP)

        (lifecycleActivity as AppCompatActivity?)?.supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    /**
     * Возвращает параметры тулбара с тектовыми полями.
     *
     * @return параметры тулбара
     */
    override fun getToolbarParams(): PaymentToolbarParams {
        // Title and subtitle may be null, but the image lookup force-unwraps
        // selectedSubscriptionNotes, so with no selection this throws.
        return PaymentToolbarParams(
            viewModel.selectedSubscriptionNotes?.name,
            viewModel.selectedSubscriptionNotes?.subscriptionTypeName,
            ChargeSubscriptionAdapter.getImageSubscription(viewModel.selectedSubscriptionNotes!!),
            android.R.color.white,
            R.color.charge_payment_fragment_appbar_background_color,
            false,
            null
        )
    }

    /**
     * Возвращает текст заголовка тулбара.
     *
     * @return текст заголовка тулбара
     */
    override fun getTitleName(): String = getString(R.string.empty)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        changeArrowColor()
    }

    /**
     * Формируем элементы формы для оплаты услуги.
     */
    override fun createForm() {
        // If formParams or its charge is null, no fields are added and only the empty state is
        // shown.
        val charge = formParams?.charge
        if (charge != null) {
            // The account to debit is the one combobox and is kept in fromAccountField; the rows
            // below show the charge's recipient, date, amount and commission.
            fromAccountField = formLayout.addAccountsControl(
                Field.newCombobox(
                    "from",
                    R.string.payment_write_off_with,
                    AccountComboboxType.P_B_ORG,
                    null,
                    false
                ), this
            )
            fromAccountField?.setBigTitle()

            formLayout.addTextbox(
                Field.newTextbox(null, R.string.payment_recipient, charge.name, true),
                this
            )
            // charge.date is wrapped in java.util.Date, so it is read as milliseconds since the
            // epoch before formatting.
            formLayout.addTextbox(
                Field.newTextbox(null, R.string.charge_data, TimeUtils.formatServerDate(Date(charge.date)), true),
                this
            )
            // The amount and commission rows are both marked as roubles, whatever the charge
            // holds.
            formLayout.addTextbox(
                Field.newTextbox(null, R.string.payment_sum, charge.amount.toString(), true),
                this
            ).currency = Currency.RUB
            formLayout.addTextbox(
                Field.newTextbox(null, R.string.commission_sum, charge.commission.toString(), true),
                this
            ).currency = Currency.RUB

            // The button text joins the pay label, the amount formatted to ROUND decimals and the
            // rouble symbol, separated by spaces.
            viewsState.setBtnText("${getString(R.string.btn_pay)} ${NumberUtils.formatAnySum(charge.amount, ROUND)} ${Currency.RUB.currencySymbol}")
        } else viewState?.emptyShow()
    }

    /**
     * Возвращает запрос для получения обновленной формы.
     *
     * @return запрос для получения обновленной формы
     */
    override fun getFormParamsRequest(): Request = FormParamsRequest.fromSubscription(
        viewModel.selectedSubscriptionNotes?.uin,
        viewModel.selectedSubscriptionNotes?.subscriptionId!!,
        false
    )

    /**
     * Создает запрос на оплату услуги.
     *
     * @return запрос на оплату услуги или null, если список запросов не пуст
     */
    override fun createRequest(): Request? {
        // A pay request is built only while requestList is empty; while another request is
        // tracked, this returns null instead of a second payment.
        return if (requestList.isEmpty()) {
            SubscriptionPayService.pay(
                formLayout.accountsControl.value,
                viewModel.selectedSubscriptionNotes?.subscriptionId!!,
                viewModel.selectedSubscriptionNotes?.uin,
                false
            )
        } else null
    }

    /**
     * Result listener for the pay request, acting on the fragment it wraps.
     */
    private class ChargeListener(
        fragment: ChargePaymentFragment
    ) : OverContentRequestListener<ChargePaymentFragment>(fragment) {

        /**
         * On success it stores whether one more back-stack step is needed in the result bundle,
         * then pushes ConfirmedPaymentFragment built from that bundle.
         */
        override fun setBundle(resultData: Bundle) {
            resultData.putBoolean("one_more_back_stack", fragment.isNeedOneMoreBackStack)
            fragment.addToBackStack(ConfirmedPaymentFragment
                .newInstance(resultData, fragment, true), null)
        }


        override fun onRequestCustomError(request: Request, ex: CustomRequestException) {
            // Only requests still in requestList are handled; removing the request first means a
            // repeated error for it is ignored.
            if (requestList.contains(request)) {
                requestList.remove(request)
                viewState?.let {
                    // For error code 17 the progress indicator stays visible; for any other code
                    // it is hidden.
                    if(ex.errorCode != 17) it.progressHide()
                }
                fragment.showCustomErrorDialog(ex, request, type)
            }
        }
    }

    /**
     * @return созданный лисенер подтверждения запроса
     */
    override fun getVerifyListener(): RequestListener = ChargeListener(this)


    override fun onReconfirmClicked(code: String?, verifiedRequest: Request) {
        // The entered code is set on the same request object, which is then sent again unchanged
        // otherwise.
        verifiedRequest.verificationCode = code
        sendRequest(verifiedRequest)
    }

    override fun getOrderType(): Order.Type =
        Order.Type.SUBSCRIPTION_PAYMENT

    override fun getAnalyticsCategory(): String =
        "payments"

    override fun getAnalyticsScreenName(): String =
        "screen_charge_payment"

    override fun getLayout(): Int =
        R.layout.fragment_pay_subscription

    /**
     * Отоброжение кастомных ошибок.
     *
     * @param ex     полученная ошибка с сервера
     * @param request отправленный запрос
     * @param typeListener тип листнера ошибки
     * @return True - если ошибка отоброжена, False - иначе
     */
    override fun showCustomErrorDialog(ex: CustomRequestException, request: Request, typeListener: Int): Boolean =
        if (ex.errorCode == 1) {
            // Only error code 1 opens the confirm dialog, targeted at this fragment with request
            // code 1; any other code is passed to the base implementation.
            val message: String? = ex.message
            val builder: ConfirmDialog.Builder = ConfirmDialog.createBuilder(this)
                    .setTargetFragment(this@ChargePaymentFragment, 1)
            // The server message is shown only when it is non-empty and SSL validation is off;
            // otherwise the request's own confirm message is used if set, else no message is set.
            if (!TextUtils.isEmpty(message) && !Request.isSslValidationEnabled()) {
                builder.setMessage(message)
            } else if (request.confirmDialogMessage != null) {
                builder.setMessage(request.confirmDialogMessage)
            }
            // Passes null if the bundle is null or "otp_key" holds no OtpMessage.
            builder.setOtpMessage(request.bundle?.let { it.getParcelable<Parcelable>("otp_key") as? OtpMessage })
            // The shown dialog gets the request as its verified request.
            builder.show()
                    .setVerifiedRequest(request)
            // Returning true reports that the error was displayed.
            true
        } else {
            super.showCustomErrorDialog(ex, request, typeListener)
        }
}
