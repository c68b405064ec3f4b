/*
 * Shows the credit variants of one credit application as cards in a RecyclerView and forwards the
 * user's choices to a CreditVariantsListener. The constructor reorders the variants so main
 * decisions come first and keeps the result in listVariant. Because that list is the application's
 * own creditVariant list, cast and sorted in place, positions used in getItemCount, the cancel
 * check and showDetail follow the same order. onBindViewHolder fills each card from listVariant.
 * visibleViewDependentOfActions and showIncreasedLimit then set buttons, labels and limit-increase
 * fields from the variant's actions and request type.
 */
package ru.taltavia.faktura.multibank.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantTO
import ru.taltavia.faktura.multibank.ui.fragment.CreditVariantsListener
import ru.taltavia.faktura.multibank.ui.view.SumTextView
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.NumberUtils
import ru.taltavia.faktura.multibank.util.setTextIfItIs
import ru.taltavia.faktura.multibank.util.setVisibility

class CreditVariantsAdapter(
    private val creditApplicationVariantTO: CreditApplicationVariantTO,
    val listener: CreditVariantsListener
) :
    RecyclerView.Adapter<CreditVariantsAdapter.ViewHolder>() {

    /**
     * Stays null when the application has no variants; binding then skips all variant data and
     * hides both cards.
     */
    var listVariant: ArrayList<CreditVariantTO>? = null

    companion object {
        /**
         * Set to true whenever an adapter is constructed and never cleared here; as a companion
         * property it is shared by every instance.
         */
        @JvmStatic
        var oneMoreStepBack: Boolean = false
        /**
         * Request type of a limit-increase request; it switches the amount label, the pan tail and
         * initial amount views, showOnlyOfflineMode and the button text.
         */
        const val REQUEST_TYPE_INCREASE_LIMIT: Int = 12
        /**
         * Compared as a string with the application's treeRoute in visibleViewDependentOfActions.
         */
        const val TREE_ROUTE: String = "6"
    }

    /**
     * Sorting happens before any bind, so row positions refer to the sorted order from the start.
     */
    init {
        if (creditApplicationVariantTO.creditVariant != null)
            listVariant = sortForMainDecisions(creditApplicationVariantTO.creditVariant)
        oneMoreStepBack = true
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productName: TextView = view.findViewById(R.id.creditOptionsLoanProductName)
        val loanAmount: SumTextView = view.findViewById(R.id.loanAmount)
        val loanRate: TextView = view.findViewById(R.id.loanRateValue)
        val loanTerm: TextView = view.findViewById(R.id.loantermValue)
        val insuranceKey: TextView = view.findViewById(R.id.creditDataName)
        val insuranceValye: TextView = view.findViewById(R.id.insuranceValue)
        val montlyPaymentKey: TextView = view.findViewById(R.id.monthlyPaymentName)
        val montlyPaymentValue: SumTextView = view.findViewById(R.id.monthlyPaymentValue)
        val options: TextView = view.findViewById(R.id.options)
        val moreDetali: TextView = view.findViewById<TextView>(R.id.moreDetails)
        val button: Button = view.findViewById(R.id.buttonTakeCredit)
        /**
         * Captures the layout's button text at holder creation so each bind can restore it after a
         * recycled holder showed another label.
         */
        val buttonDefaultText: CharSequence = button.text
        val numberRequest: TextView = view.findViewById(R.id.numberRequestValue)
        val dataRequest: TextView = view.findViewById(R.id.dataRequestValue)
        val decisionRequest: TextView = view.findViewById(R.id.decisionRequest)
        val numberRequestName: TextView = view.findViewById(R.id.numberRequestName)
        val dataRequestName: TextView = view.findViewById(R.id.dataRequestName)
        val loanApplicationDecision: TextView = view.findViewById(R.id.loanApplicationDecisionName)
        val cardTop: CardView = view.findViewById(R.id.cardTop)
        val cardBottom: CardView = view.findViewById(R.id.cardBottom)
        val buttonCansel: TextView = view.findViewById<TextView>(R.id.cancelRequest)

        /**
         * Both flags need request type 12. The pan tail also needs a non-empty panTail, and the
         * initial amount needs a non-null, non-zero initialCreditAmount. For example, type 12 with
         * an empty panTail keeps the increased_limit label but hides the pan tail.
         */
        fun showIncreasedLimit(variant: CreditVariantTO) {
            val increasedLimit =
                variant.requestType != null
                        && variant.requestType == REQUEST_TYPE_INCREASE_LIMIT
                        && !variant.panTail.isNullOrEmpty()
            val credLimit =
                variant.initialCreditAmount != null
                        && variant.requestType != null
                        && variant.requestType == REQUEST_TYPE_INCREASE_LIMIT
                        && !NumberUtils.isZero(variant.initialCreditAmount)
            itemView.findViewById<TextView>(R.id.loanAmountName).setText(
                when (variant.requestType) {
                    REQUEST_TYPE_INCREASE_LIMIT -> R.string.increased_limit
                    else -> R.string.loan_amount
                }
            )
            itemView.findViewById<TextView>(R.id.pan_tail_text).setVisibility(increasedLimit)
            if (increasedLimit)
                itemView.findViewById<TextView>(R.id.pan_tail_text).text = variant.panTail
            // The sum is written only when it will be shown; otherwise the view is hidden below.
            if (credLimit)
                itemView.findViewById<SumTextView>(R.id.initial_credit_amount)
                    .setSum(variant.initialCreditAmount, variant.decisionInfo.currency)
            itemView.findViewById<SumTextView>(R.id.initial_credit_amount).setVisibility(credLimit)
            itemView.findViewById<TextView>(R.id.initial_credit_text).setVisibility(credLimit)
        }

    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_credit_options, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return creditApplicationVariantTO.creditVariant?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // True whenever a sorted list exists; it drives the card visibility at the end of the
        // bind.
        val notItemToload = listVariant != null
        listVariant?.let {
            val varian = it[position]
            // The product name appears only in express mode and only when the variant has one.
            if (FakturaApp.isExpress()) {
                varian.productName?.let { productName ->
                    holder.productName.visibility = View.VISIBLE
                    holder.productName.text = productName
                }
            }
            val decisionInfo = varian.decisionInfo
            holder.loanAmount.setSum(decisionInfo.amount, decisionInfo.currency)
            // Only the first interest rate is shown, so each variant is expected to carry at least
            // one rate.
            holder.loanRate.text = decisionInfo.interestRates[0].value
            holder.loanTerm.text = decisionInfo.period
            holder.options.text = varian.placeOfReceipt
            setOptionsViewValue(holder, varian.options as ArrayList<CreditVariantTO.Options>)
            // A variant whose actions include INCREASE_LIMIT calls increaseLimit. Any other calls
            // takeCredit, with showOnlyOfflineMode true only for request type 12.
            holder.button.setOnClickListener {
                if ((varian.actions as ArrayList<String>).contains(CreditVariantTO.Actions.INCREASE_LIMIT.name))
                    listener.increaseLimit(
                        creditApplicationId = creditApplicationVariantTO.id,
                        variantId = varian.variantId,
                        mainDecision = varian.mainDecision,
                        requestType = varian.requestType,
                    ) else
                    listener.takeCredit(
                        creditApplicationId = creditApplicationVariantTO.id,
                        variantId = varian.variantId,
                        period = decisionInfo.period,
                        mainDecision = varian.mainDecision,
                        creditVariantTO = creditApplicationVariantTO,
                        cardId = varian.card,
                        showOnlyOfflineMode = varian.requestType != null
                                && varian.requestType == REQUEST_TYPE_INCREASE_LIMIT
                    )
            }
            // The application number, date and decision comment belong to the first row only;
            // their visibility is set for every row further down.
            if (position == 0) {
                holder.numberRequest.text = creditApplicationVariantTO.id
                holder.dataRequest.text = creditApplicationVariantTO.date
                holder.decisionRequest.setTextIfItIs(creditApplicationVariantTO.applicationDecisionComment)
            }
            // Non-main variants get a white bottom card; main variants keep the layout's colour.
            if (!varian.mainDecision)
                holder.cardBottom.setCardBackgroundColor(
                    holder.cardBottom.context.resources.getColor(R.color.chatui_white)
                )
            // A null request type is passed as 0, so it can never match the limit-increase type.
            visibleViewDependentOfActions(
                varian.actions as ArrayList<String>,
                holder,
                varian.requestType ?: 0,
                creditApplicationVariantTO.treeRoute
            )
            holder.showIncreasedLimit(varian)
        }
        // The position passed here indexes the same sorted list the row was bound from.
        holder.moreDetali.setOnClickListener { listener.showDetail(creditApplicationVariantTO, position) }
        holder.numberRequest.setVisibility(position == 0)
        holder.dataRequest.setVisibility(position == 0)
        holder.decisionRequest.setVisibility(position == 0)
        holder.numberRequestName.setVisibility(position == 0)
        holder.dataRequestName.setVisibility(position == 0)
        holder.loanApplicationDecision.setVisibility(position == 0)
        // Both cards are hidden when there is no variant list to show.
        holder.cardTop.setVisibility(notItemToload)
        holder.cardBottom.setVisibility(notItemToload)
        // The cancel button is shown only under the last variant
        holder.buttonCansel.setVisibility(
            position == creditApplicationVariantTO.creditVariant!!.size.minus(1)
                    && creditApplicationVariantTO.actions?.contains(CreditApplicationVariantTO.Actions.CANCEL.name) == true
        )
        // Cancelling sends only the application id, not the variant.
        holder.buttonCansel.setOnClickListener {
            listener.cancelRequest(creditApplicationVariantTO.id)
        }
    }

    /**
     * The button stays INVISIBLE, keeping its space, unless the variant allows GET_CREDIT,
     * CONTINUE or INCREASE_LIMIT. The label is then set in order: default, CONTINUE, then increase
     * limit, so the last matching rule wins. For example, actions [CONTINUE, INCREASE_LIMIT] give
     * increase_limit. Request type 12 with treeRoute "6" also gives that label, even without the
     * INCREASE_LIMIT action.
     */
    private fun visibleViewDependentOfActions(
        listActions: ArrayList<String>,
        holder: ViewHolder,
        requestType: Int,
        treeRoute: String
    ) {
        // Visibility and label are set for every bind, so recycled holders do not keep a state set
        // for an earlier variant.
        if (!listActions.contains(CreditVariantTO.Actions.MORE_DETAILS.name))
            holder.moreDetali.visibility = View.GONE
        else
            holder.moreDetali.visibility = View.VISIBLE
        if (!listActions.contains(CreditVariantTO.Actions.GET_CREDIT.name)
            && !listActions.contains(CreditVariantTO.Actions.CONTINUE.name)
            && !listActions.contains(CreditVariantTO.Actions.INCREASE_LIMIT.name)
        )
            holder.button.visibility = View.INVISIBLE
        else
            holder.button.visibility = View.VISIBLE
        holder.button.text = holder.buttonDefaultText
        if (listActions.contains(CreditVariantTO.Actions.CONTINUE.name))
            holder.button.setText(R.string.text_continue)
        if (listActions.contains(CreditVariantTO.Actions.INCREASE_LIMIT.name)
            || (requestType == REQUEST_TYPE_INCREASE_LIMIT && treeRoute == TREE_ROUTE)
        )
            holder.button.setText(R.string.increase_limit)
    }

    /**
     * The first option fills the insurance row and the second the monthly payment row. Any further
     * options are ignored. A missing option leaves whatever text the holder already had.
     */
    private fun setOptionsViewValue(
        holder: ViewHolder,
        listOptions: ArrayList<CreditVariantTO.Options>,
    ) {
        if (listOptions.size > 0) {
            holder.insuranceKey.text = listOptions[0].key
            holder.insuranceValye.text = listOptions[0].value
        }
        if (listOptions.size > 1) {
            holder.montlyPaymentKey.text = listOptions[1].key
            holder.montlyPaymentValue.text = listOptions[1].value
        }
    }

    /**
     * The cast keeps the same list object, so sortBy reorders the caller's list rather than a
     * copy.
     */
    private fun sortForMainDecisions(listVariants: List<CreditVariantTO>): ArrayList<CreditVariantTO> {
        var listForSort = listVariants as ArrayList<CreditVariantTO>
        if (listVariants.size > 1) {
            // main decisions go first
            listForSort.sortBy { !it.mainDecision }
        }
        return listForSort
    }
}
