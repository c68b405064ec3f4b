/*
 * Shows one credit variant of a loan application and lets the user take the credit or raise a
 * limit. onViewCreated reads the application and a variant position from the arguments set by
 * newInstance, fills the rate, limit, term, insurance and payment views, and wires the clicks. The
 * main button leads to increaseLimit or takeCredit. When the variant is not the main one, a
 * SetMainVariantRequest goes first, and MainVariantListener resumes the flow from fields stored
 * before the request. The expanded state of the extra rate cards survives recreation through the
 * saved bundle, and document download waits on a storage permission check.
 */
package ru.taltavia.faktura.multibank.ui.fragment

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import it.sephiroth.android.library.tooltip.TooltipManager
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.ConfirmationRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.CreditApplicationActonRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.DeliveryCreditApplicationRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile
import ru.taltavia.faktura.multibank.api.datadroid.request.SetMainVariantRequest
import ru.taltavia.faktura.multibank.model.Currency
import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantTO
import ru.taltavia.faktura.multibank.ui.adapter.CreditVariantsAdapter
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.PermissionUtils
import ru.taltavia.faktura.multibank.util.setVisibility

class CreditDetailApplicationFragment : DataDroidFragment(), PermissionUtils.Host {
    /**
     * Built in onViewCreated and returned to the base class through getViewState.
     */
    private var viewState: ViewState? = null
    /**
     * Set only when the application argument is present. When it is missing, onViewCreated returns
     * before this is assigned or any click listener is attached.
     */
    private lateinit var variant: CreditVariantTO
    /**
     * Whether the extra rate cards are expanded. It is toggled by tapping constr_rate and written
     * to the saved bundle under BUNDLE_VISIBLE_VIEW.
     */
    private var isAdditionlVisible: Boolean = false
    /**
     * True when there are at least two interest rates. The extra cards are shown only when this
     * flag and isAdditionlVisible are both true.
     */
    private var visibleCard2: Boolean = false
    private var visibleCard3: Boolean = false
    /**
     * Application id used to build the download parameters in action().
     */
    private var applicationId: String? = null
    /**
     * Saved by takeCredit so that sendRequestUserForm can use it after the main-variant request
     * returns.
     */
    private var applicationVariantTO: CreditApplicationVariantTO? = null
    /**
     * Holds the application id passed into takeCredit, not the variant id. sendRequestUserForm
     * reads it later.
     */
    private lateinit var idVariant: String
    private var isCard: Boolean = false
    /**
     * Tells MainVariantListener whether to resume with signing the limit increase or with the
     * delivery step.
     */
    private var isIncreaseLimit: Boolean = false

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewState = ViewState(view, savedInstanceState, false)
        if (savedInstanceState != null)
            // Restores the expanded state before changeAdditinlVisibl reads it further down.
            isAdditionlVisible = savedInstanceState.getBoolean(BUNDLE_VISIBLE_VIEW, false)

        val applicationVariant = arguments?.getParcelable<CreditApplicationVariantTO>(CREDIT_APPLICATION_VARIANT)
        // Without an application, only the error image is shown and the scroll content is hidden.
        // Returning here means no listeners are set and variant stays unassigned.
        if (applicationVariant == null) {
            requireView().findViewById<ImageView>(R.id.imageViewEmptyError).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.scrollDetali).visibility = View.GONE
            return
        }

        applicationId = applicationVariant.id
        val list = applicationVariant.creditVariant
        // The position is an index into the creditVariant list, as passed to newInstance.
        variant = list!![arguments!!.getInt(POSITION_VARIANT)]


        requireView().findViewById<TextView>(R.id.textTop).text = variant.placeOfReceipt
        requireView().findViewById<TextView>(R.id.textTop).visibility = ActionUtils.getVisIntFromBool(!variant.placeOfReceipt.isNullOrEmpty())

        val state = applicationVariant.state
        requireView().findViewById<TextView>(R.id.stateValue).text = state!!.name

        requireView().findViewById<TextView>(R.id.creditNameValue).text = variant.productName
        requireView().findViewById<TextView>(R.id.creditNumberValue).text = applicationVariant.id
        requireView().findViewById<TextView>(R.id.creditDataValue).text = applicationVariant.date

        val decisionInfo = variant.decisionInfo
        val interestRates = decisionInfo.interestRates

        // Index 0 is read without a size check, so the variant must carry at least one interest
        // rate.
        val rate = interestRates[0].value

        requireView().findViewById<TextView>(R.id.credit_rate).text = (rate)

        // These flags must be set before changeAdditinlVisibl runs below. For example, two rates
        // set visibleCard2 only, so expanding shows the non-cash card and keeps the
        // cash-operations card hidden.
        if (decisionInfo.interestRates.size > 1) {
            visibleCard2 = true
            requireView().findViewById<TextView>(R.id.creditNotCashName).text = (interestRates[1].name)
            requireView().findViewById<TextView>(R.id.creditNotCashValue).text = (interestRates[1].value)
        }
        if (decisionInfo.interestRates.size > 2) {
            visibleCard3 = true
            requireView().findViewById<TextView>(R.id.creditCashOperationsName).text = (interestRates[2].name)
            requireView().findViewById<TextView>(R.id.creditCashOperationsValue).text = (interestRates[2].value)

        }
        // The hint icon gets a click listener only when the first rate has a non-empty name.
        // Otherwise the icon keeps its layout visibility.
        showHint(requireView().findViewById(R.id.image_question_card_rate),
                decisionInfo.interestRates[0].name,
                decisionInfo.interestRates.size >= 1 && interestRates[0].name != null && interestRates[0].name != "")

        val currency = decisionInfo.currency
        requireView().findViewById<SumTextView>(R.id.credit_limit).setSum(decisionInfo.amount, currency)

        requireView().findViewById<TextView>(R.id.creditTermValue).text = decisionInfo.period

        val termsLink = decisionInfo.termsLink
        requireView().findViewById<TextView>(R.id.termsLink).text = termsLink.name

        // Opens the link value through ActionUtils. The visible text is the link's name.
        requireView().findViewById<TextView>(R.id.termsLink).setOnClickListener { ActionUtils.actionView(lifecycleActivity!!, variant.decisionInfo.termsLink.value) }

        val look_docs = requireView().findViewById<TextView>(R.id.look_documents_hint)
        look_docs.setVisibility(!variant.attachmentTextHint.isNullOrEmpty())
        requireView().findViewById<TextView>(R.id.look_documents_hint).text = variant.attachmentTextHint

        val lookDocs = requireView().findViewById<TextView>(R.id.look_documents)
        lookDocs.setVisibility(!variant.attachmentName.isNullOrEmpty())
        // The download goes through PermissionUtils, which uses this fragment as the Host.
        // action() is the step that fetches the file.
        requireView().findViewById<TextView>(R.id.look_documents).setOnClickListener { PermissionUtils.safeCalledAction(this) }

        // Receives the same currency as the limit, so insurance sums use the variant's currency.
        setInsuranceView(variant, currency)

        changeAdditinlVisibl(isAdditionlVisible)

        // Each tap flips the flag and reapplies visibility. Cards without data stay hidden either
        // way.
        requireView().findViewById<ConstraintLayout>(R.id.constr_rate).setOnClickListener {
            isAdditionlVisible = !isAdditionlVisible
            changeAdditinlVisibl(isAdditionlVisible)
        }

        requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.buttonOk).setOnClickListener {

            // INCREASE_LIMIT takes priority: a variant listing both actions runs increaseLimit,
            // never takeCredit.
            if ((variant.actions as ArrayList<String>).contains("INCREASE_LIMIT"))
                increaseLimit(applicationVariant.id,
                        variant.variantId,
                        variant.mainDecision,
                        variant.requestType)
            else {
                CreditVariantsAdapter.oneMoreStepBack = false
                takeCredit(applicationVariant.id, variant.variantId, variant.decisionInfo.period, variant.mainDecision, applicationVariant,
                        variant.card)
            }
        }
        // The button is shown when either action is listed, so GET_CREDIT and INCREASE_LIMIT share
        // one button.
        requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.buttonOk).setVisibility(
                (variant.actions as ArrayList<String>).contains("GET_CREDIT") ||
                        (variant.actions as ArrayList<String>).contains("INCREASE_LIMIT"), false)

        // Only the label changes here; the click handler above already picks the path.
        if ((variant.actions as ArrayList<String>).contains("INCREASE_LIMIT")) {
            requireView().findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.buttonOk).setText(R.string.increase_limit)
        }

        if (variant.monthlyPayment != null) {
            val monthlyPayment = variant.monthlyPayment
            requireView().findViewById<SumTextView>(R.id.creditMounthSumInsuranceValue).setSum(monthlyPayment, currency)
        }
        // The name and value rows hide together when the payment is null or zero by
        // NumberUtils.isZero, even though the sum is set whenever it is non-null.
        requireView().findViewById<TextView>(R.id.creditMounthSumInsuranceName).visibility = ActionUtils.getVisIntFromBool(variant.monthlyPayment != null && !NumberUtils.isZero(variant.monthlyPayment))

        requireView().findViewById<SumTextView>(R.id.creditMounthSumInsuranceValue).visibility = ActionUtils.getVisIntFromBool(variant.monthlyPayment != null && !NumberUtils.isZero(variant.monthlyPayment))

        // The schedule link is visible only with insurance data, and its click passes the schedule
        // payments into InsuranceScheduleFragment.
        requireView().findViewById<TextView>(R.id.credit_schedule_insurance).setVisibility(variant.insuranceInfo != null)

        requireView().findViewById<TextView>(R.id.credit_schedule_insurance).setOnClickListener {
            val insuranceInfo = variant.insuranceInfo
            innerClick(InsuranceScheduleFragment.newInstance(insuranceInfo.schedulePayments))
        }

        // request type 12 is a limit increase
        requireView().findViewById<TextView>(R.id.amount_loan_title).setText(if (variant.requestType == 12) R.string.increased_limit else R.string.loan_take_mobile_limit)
    }

    override fun setTitle() {
        setTitle(R.string.loan_application)
    }

    /**
     * Signs directly when the variant is already main. Otherwise it first makes the variant main,
     * and MainVariantListener calls back here with isMainVariant true and an empty variantId, so
     * the second pass signs.
     */
    fun increaseLimit(applicationId: String,
                      variantId: String,
                      isMainVariant: Boolean,
                      requestType: Int) {
        if (isMainVariant)
            sendRequest(CreditApplicationActonRequest.sign(applicationId, requestType).addListener(ConfirmationRequestListener(this)))
        else {
            isIncreaseLimit = true
            val listener = MainVariantListener(this)
            listener.setLimitRequestParam(applicationId, requestType)
            // Ids are parsed with a fallback of 0L, so a non-numeric id is sent as 0.
            sendRequest(SetMainVariantRequest(NumberUtils.parseLong(applicationId, 0L), NumberUtils.parseLong(variantId, 0L)).addListener(listener))
        }
    }

    private fun showHint(view: View, hint: String?, visiblHint: Boolean) {
        if (visiblHint) {
            view.setVisibility(true)
            view.setOnClickListener {
                val tooltipManager = TooltipManager(context)
                // Tooltip 101 appears after 300 ms, closes on an outside touch or after 6000 ms,
                // and is no wider than the scroll view.
                tooltipManager.show(TooltipManager.Builder(101)
                        .anchor(view, TooltipManager.Gravity.TOP)
                        .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 6000)
                        .showDelay(300)
                        .text(hint)
                        .maxWidth(requireView().findViewById<ScrollView>(R.id.scrollDetali).width)
                        .toggleArrow(true)
                        .withStyleId(R.style.ToolTip)
                        .build())
            }
        }
    }

    /**
     * visiblInsuranceView runs first to show or hide every insurance row. The branches after it
     * hide single rows whose data is missing, so this order decides the final result. For example,
     * insurance with no maxPayment amount shows every row except the max-sum pair.
     */
    private fun setInsuranceView(variant: CreditVariantTO, currency: Currency) {
        visiblInsuranceView(variant.hasInsuranceInfo())
        if (variant.hasInsuranceInfo()) {
            requireView().findViewById<TextView>(R.id.credit_program_insurance).text = (variant.insuranceInfo.name)
            requireView().findViewById<SumTextView>(R.id.credit_sum_insurance).setSum(variant.insuranceInfo.amount, currency)
            requireView().findViewById<TextView>(R.id.credit_period_insurance).text = (variant.insuranceInfo.period)
            // Both maxPayment and its amount are checked, so either null hides the name and value
            // rows.
            if (variant.insuranceInfo.maxPayment == null || variant.insuranceInfo.maxPayment.amount == null) {
                requireView().findViewById<TextView>(R.id.creditMaxSumInsuranceName).visibility = ActionUtils.getVisIntFromBool(false)
                requireView().findViewById<SumTextView>(R.id.creditMaxSumInsuranceValue).visibility = ActionUtils.getVisIntFromBool(false)
            } else
                requireView().findViewById<SumTextView>(R.id.creditMaxSumInsuranceValue).setSum(variant.insuranceInfo.maxPayment.amount, currency)

            if (variant.insuranceInfo.limitPercent == null || variant.insuranceInfo.limitPercent.value == null) {
                requireView().findViewById<TextView>(R.id.creditPercentInsuranceName).visibility = ActionUtils.getVisIntFromBool(false)
                requireView().findViewById<TextView>(R.id.creditPercentInsuranceValue).visibility = ActionUtils.getVisIntFromBool(false)
            } else {
                requireView().findViewById<TextView>(R.id.creditPercentInsuranceValue).text = (variant.insuranceInfo.limitPercent.value)
                requireView().findViewById<TextView>(R.id.creditPercentInsuranceName).text = (variant.insuranceInfo.limitPercent.name)
            }
        }
    }

    /**
     * The whole insurance block follows one flag, while the chevron image is hidden in both cases.
     */
    private fun visiblInsuranceView(visibl: Boolean) {
        requireView().findViewById<TextView>(R.id.textView16).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.textView17).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.credit_program_insurance).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.textView18).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<SumTextView>(R.id.credit_sum_insurance).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.textView19).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.credit_period_insurance).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.creditPercentInsuranceName).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.creditPercentInsuranceValue).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<TextView>(R.id.creditMaxSumInsuranceName).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<SumTextView>(R.id.creditMaxSumInsuranceValue).visibility = ActionUtils.getVisIntFromBool(visibl)

        requireView().findViewById<ImageView>(R.id.image_shevron).visibility = ActionUtils.getVisIntFromBool(false)
    }

    /**
     * Each card and its name, value and hint icon show only when its rate exists and the section
     * is expanded.
     */
    private fun changeAdditinlVisibl(newVisibl: Boolean) {
        requireView().findViewById<CardView>(R.id.card_cash_not).visibility = ActionUtils.getVisIntFromBool(visibleCard2 && newVisibl)

        requireView().findViewById<TextView>(R.id.creditNotCashName).visibility = ActionUtils.getVisIntFromBool(visibleCard2 && newVisibl)

        requireView().findViewById<TextView>(R.id.creditNotCashValue).visibility = ActionUtils.getVisIntFromBool(visibleCard2 && newVisibl)

        requireView().findViewById<ImageView>(R.id.image_question_cash_not).visibility = ActionUtils.getVisIntFromBool(visibleCard2 && newVisibl)
        requireView().findViewById<CardView>(R.id.card_cash_operations).visibility = ActionUtils.getVisIntFromBool(visibleCard3 && newVisibl)

        requireView().findViewById<TextView>(R.id.creditCashOperationsName).visibility = ActionUtils.getVisIntFromBool(visibleCard3 && newVisibl)

        requireView().findViewById<TextView>(R.id.creditCashOperationsValue).visibility = ActionUtils.getVisIntFromBool(visibleCard3 && newVisibl)

        requireView().findViewById<ImageView>(R.id.image_question_operation).visibility = ActionUtils.getVisIntFromBool(visibleCard3 && newVisibl)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_VISIBLE_VIEW, isAdditionlVisible)
    }

    /**
     * The branches depend on pPrId, the main-variant flag and the card flag. With pPrId 0 and a
     * non-main variant, the variant is made main and the listener continues. With a main card
     * variant, the delivery screen opens. With a main non-card variant, the delivery request is
     * sent directly. With any non-zero pPrId, the products screen handles the flow.
     */
    private fun takeCredit(idVariant: String, variantId: String, period: String,
                           isMainVariant: Boolean,
                           applicationTO: CreditApplicationVariantTO, isCard: Boolean) {
        // Stored before any request so that sendRequestUserForm can repeat the main-variant
        // branches once the listener fires.
        this.applicationVariantTO = applicationTO
        this.isCard = isCard
        this.idVariant = idVariant

        if (pPrId == 0L && !isMainVariant) {
            // Cleared so MainVariantListener continues to sendRequestUserForm rather than signing
            // a limit increase.
            isIncreaseLimit = false
            sendRequest(SetMainVariantRequest(NumberUtils.parseLong(idVariant, 0L), NumberUtils.parseLong(variantId, 0L))
                    .addListener(MainVariantListener(this)))
        } else if (pPrId == 0L && isMainVariant && isCard)
            innerClick(CreditDeliveryApplicationFragment
                    .newInstance(CreditApplicationsFragment.convertToCreditApplication(applicationTO)))
        else if (pPrId == 0L && isMainVariant && !isCard)
            sendRequest(DeliveryCreditApplicationRequest(idVariant, false, null, null).
                    addListener(ConfirmationRequestListener(this)))
        else
            innerClick(CreditProductsFragment.newInstanceSetMainVariantCredit(idVariant, variantId,
                    period, isMainVariant, pPrId, false))
    }

    /**
     * Read from the "pprId" string argument, giving 0 when it is absent. newInstance never sets
     * it, so a fragment from that factory sees 0.
     */
    private val pPrId: Long
        get() {
            val pPrIdStr = arguments?.getString("pprId")
            return pPrIdStr?.toLong() ?: 0L
        }

    /**
     * Repeats the card and non-card branches of takeCredit using the values takeCredit stored.
     */
    private fun sendRequestUserForm() {
        if (isCard)
            innerClick(CreditDeliveryApplicationFragment
                    .newInstance(CreditApplicationsFragment.convertToCreditApplication(applicationVariantTO)))
        else
            sendRequest(DeliveryCreditApplicationRequest(idVariant, false, null, null)
                    .addListener(ConfirmationRequestListener(this)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_credit_detali, container, false)
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Storage permission that PermissionUtils checks before calling action().
     */
    override fun getPermission(): String {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE
    }

    override fun getDeniedText(): Int {
        return R.string.perm_storage
    }

    /**
     * Uses attachmentName when it is non-empty and otherwise falls back to productName. An empty
     * attachment name therefore downloads under the product name.
     */
    override fun action() {
        val attachmentName = if (!TextUtils.isEmpty(variant.attachmentName)) variant.attachmentName else variant.productName

        ActionUtils.downloadFile(lifecycleActivity, attachmentName, DownloadFile.getParametersForCreditFile(applicationId))

    }

    /**
     * Gets the result of SetMainVariantRequest. setLimitRequestParam must be called before sending
     * whenever isIncreaseLimit is true, because setBundle unwraps those values.
     */
    private class MainVariantListener(fragment: CreditDetailApplicationFragment) : InsteadOfContentRequestListener<CreditDetailApplicationFragment>(fragment, null) {
        private var applicationId: String? = null
        private var requestType: Int? = null

        fun setLimitRequestParam(applicationId: String, requestType: Int) {
            this.applicationId = applicationId
            this.requestType = requestType
        }

        /**
         * Branches on the fragment's isIncreaseLimit, which increaseLimit or takeCredit set before
         * the request was sent.
         */
        override fun setBundle(resultData: Bundle) {

            if (fragment.isIncreaseLimit) fragment.increaseLimit(applicationId!!, "", true, requestType!!)
            else fragment.sendRequestUserForm()
        }
    }

    companion object {

        private const val BUNDLE_VISIBLE_VIEW = "visibleView"
        private const val CREDIT_APPLICATION_VARIANT = "creditApplicationVariant"
        private const val POSITION_VARIANT = "positionVariant"

        @JvmStatic
        fun newInstance(creditApplicationVariantTO: CreditApplicationVariantTO, position: Int): CreditDetailApplicationFragment {
            val fragment = CreditDetailApplicationFragment()
            val bundle = Bundle()
            bundle.putParcelable(CREDIT_APPLICATION_VARIANT, creditApplicationVariantTO)
            bundle.putInt(POSITION_VARIANT, position)

            fragment.arguments = bundle
            return fragment
        }
    }

}
