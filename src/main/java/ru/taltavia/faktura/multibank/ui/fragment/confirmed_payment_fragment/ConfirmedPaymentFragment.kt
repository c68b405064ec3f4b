/*
 * Shows the outcome of a payment from the CompletedOperation in the arguments under "op_inf". The
 * operation state chooses the icon and default message; amount, commission and cross-service rows
 * are shown only when present. The save-template and send-receipt buttons appear only when the
 * operation allows them and carries an order id. The target fragment links this screen to the
 * screen beneath it: Done may pop that screen too, and on a first successful display a SaveContact
 * target has its phone number saved. The rating prompt is shown at most once per screen, tracked
 * by a flag in the arguments.
 */
package ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.java.standalone.KoinJavaComponent
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.CompletedOperation
import ru.taltavia.faktura.multibank.ui.activity.MainActivity
import ru.taltavia.faktura.multibank.ui.adapter.CrossServiceAdapterOnCompletedScreen
import ru.taltavia.faktura.multibank.ui.dialog.CreateTemplateNameDialog
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.SaveContact
import ru.taltavia.faktura.multibank.ui.fragment.rate_application_fragment.RateApplicationFragment
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics

/**
 * The result of a payment: its state, sum and commission, the services it touched, and what can be
 * done next (save it as a template, send the receipt by e-mail, done). A successful transfer by
 * phone keeps the number among the recent recipients.
 */
class ConfirmedPaymentFragment : DataDroidFragment() {

    /**
     * The view model is fetched from Koin when the fragment is constructed, not when its view is
     * created.
     */
    private val viewModel: IConfirmedPaymentFragmentViewModel =
        KoinJavaComponent.get(IConfirmedPaymentFragmentViewModel::class.java)

    /**
     * Read again from the arguments on every access; null when newInstance's bundle lacked the
     * operation.
     */
    private val operation: CompletedOperation?
        get() = arguments?.getParcelable(OPERATION_KEY)

    /**
     * This screen has no view state to manage.
     */
    override fun getViewState(): ViewStateInterface? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_confirmed_payment_ui, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val op = operation
        // With no operation the state is UNKNOWN, which falls into the processing icon and message
        // below.
        val state = op?.state ?: CompletedOperation.State.UNKNOWN

        view.findViewById<ImageView>(R.id.confirmedPaymentState).setImageResource(
            when (state) {
                CompletedOperation.State.SUCCESSES -> R.drawable.ic_operation_success
                CompletedOperation.State.FAILED -> R.drawable.ic_operation_failed
                else -> R.drawable.ic_operation_processing
            }
        )
        view.findViewById<TextView>(R.id.confirmedPaymentMessage).text =
            if (!TextUtils.isEmpty(op?.message)) op?.message else getString(
                when (state) {
                    CompletedOperation.State.SUCCESSES -> R.string.operation_success
                    CompletedOperation.State.FAILED -> R.string.operation_failed
                    else -> R.string.operation_processing
                }
            )
        // Drops a null or empty type or payee and joins the rest line by line; a type "A" with a
        // null payee shows just "A".
        view.findViewById<TextView>(R.id.confirmedPaymentType).text =
            listOfNotNull(op?.type, op?.abonent).filter { it.isNotEmpty() }.joinToString("\n")

        val amount = view.findViewById<TextView>(R.id.confirmedPaymentAmount)
        // With no amount the text is set to null, so the field shows nothing.
        amount.text = op?.amount?.let { NumberUtils.formatSum(it) + " " + SumTextView.formatCurrency(op.currency, false) }
        val commission = view.findViewById<TextView>(R.id.confirmedPaymentCommission)
        val commissionValue = op?.commission
        commission.visibility = if (commissionValue == null) View.GONE else View.VISIBLE
        commission.text = commissionValue?.let {
            getString(R.string.operation_commission, NumberUtils.formatSum(it) + " " +
                    SumTextView.formatCurrency(op.currencyCommission ?: op.currency, false))
        }

        val crossServices = view.findViewById<RecyclerView>(R.id.confirmedPaymentCrossServices)
        val states = op?.crossServiceStates
        // A null or empty list hides the cross-service block entirely.
        if (states.isNullOrEmpty()) {
            crossServices.visibility = View.GONE
        } else {
            crossServices.layoutManager = LinearLayoutManager(context)
            // The adapter gets its own ArrayList copy of the states.
            crossServices.adapter = CrossServiceAdapterOnCompletedScreen().apply { items = ArrayList(states) }
        }

        val saveTemplate = view.findViewById<Button>(R.id.confirmedPaymentSaveTemplate)
        val orderId = op?.orderId
        saveTemplate.visibility = if (op?.isCanSaveTemplate == true && orderId != null) View.VISIBLE else View.GONE
        // The !! relies on the button being visible only when orderId is not null.
        saveTemplate.setOnClickListener { showDialog(CreateTemplateNameDialog.newInstance(orderId!!, this)) }

        val sendReceipt = view.findViewById<Button>(R.id.confirmedPaymentSendReceipt)
        sendReceipt.visibility = if (op?.isCanSendPrintedForm == true && orderId != null) View.VISIBLE else View.GONE
        sendReceipt.setOnClickListener { showDialog(SendPrintedFormByEmailDialog.newInstance("orderId", orderId)) }

        view.findViewById<Button>(R.id.confirmedPaymentDone).setOnClickListener {
            // a template saved from a payment's result lies over that result: done leaves both
            val under = targetFragment
            // The target is read before this screen is popped.
            onBackPressed()
            if (arguments?.getBoolean(FROM_PAYMENT_KEY) == false && under is ConfirmedPaymentFragment) under.onBackPressed()
        }

        // Both the phone save and the rating prompt run only on first creation with a successful
        // state; a recreated screen skips them.
        if (savedInstanceState == null && state == CompletedOperation.State.SUCCESSES) {
            val target = targetFragment
            // The phone number is saved only when the target is a SaveContact with a non-empty
            // number.
            if (target is SaveContact && !TextUtils.isEmpty(target.phoneNumber)) {
                viewModel.savePhoneNumber(target.phoneNumber)
            }
            viewModel.isRightRateScenarioData().observe(viewLifecycleOwner, Observer { rightScenario ->
                if (rightScenario == true && arguments?.getBoolean(RATE_SHOWN_KEY) != true) {
                    // The flag goes into the arguments, which are kept across recreation, so the
                    // rating screen opens at most once for this result.
                    arguments?.putBoolean(RATE_SHOWN_KEY, true)
                    (lifecycleActivity as? MainActivity)?.innerClick(RateApplicationFragment(), this)
                }
            })
        }
    }

    override fun setTitle() {
        setTitle(R.string.operation_result)
    }

    override fun onScreenView() {
        Analytics.onScreenView("screen_confirmed_payment", null)
    }

    companion object {
        private const val OPERATION_KEY = "op_inf"
        private const val FROM_PAYMENT_KEY = "confirmed_from_payment"
        private const val RATE_SHOWN_KEY = "confirmed_rate_shown"

        /**
         * @param resultData  the answer of the payment request (the completed operation under "op_inf")
         * @param target      the screen that made the payment
         * @param fromPayment whether the result comes right from a payment (not from saving a template)
         */
        @JvmStatic
        fun newInstance(resultData: Bundle, target: Fragment?, fromPayment: Boolean): ConfirmedPaymentFragment {
            val fragment = ConfirmedPaymentFragment()
            // The result bundle is copied, so adding the flag leaves the caller's bundle
            // unchanged.
            val args = Bundle(resultData)
            args.putBoolean(FROM_PAYMENT_KEY, fromPayment)
            fragment.arguments = args
            // A target without a fragment manager is not linked. The result then has no target: no
            // phone is saved, and Done pops only this screen.
            if (target != null && target.fragmentManager != null) {
                fragment.setTargetFragment(target, 0)
            }
            return fragment
        }
    }
}
