/*
 * Shows one loan's details. The loan is passed to the constructor and kept only in this instance,
 * not in the arguments. A pay button and a next-payment block appear only for a non-null, non-zero
 * next payment amount. The outstanding-debt block is tried for any loan. With no loan, the
 * ViewState error view shows no_objects.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Loan
import ru.taltavia.faktura.multibank.ui.LoanInfoHelper
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.PayLoanFragment
import ru.taltavia.faktura.multibank.ui.view.ExpandableLinearLayout
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface
import ru.taltavia.faktura.multibank.util.NumberUtils

class LoanInfoFragment(private val loan: Loan? = null) : DataDroidFragment() {
    private var viewState: ViewState? = null

    override fun getViewState(): ViewStateInterface? {
        return viewState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loan_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.loan_info_back_button).setOnClickListener { onBackPressed() }

        viewState = ViewState(view, savedInstanceState, false)

        if (loan != null) {
            // Skips both the pay button and the next-payment block when nextPayment or its amount
            // is null, or when NumberUtils.isZero reports zero.
            if (loan.nextPayment != null && loan.nextPayment!!.amount != null && !NumberUtils.isZero(loan.nextPayment!!.amount!!)) {
                // canPay only decides whether the button appears. The next-payment block below is
                // added either way.
                if (loan.canPay()) {
                    requireView().findViewById<Button>(R.id.loanInfoFragmentPayButton).visibility = View.VISIBLE
                    // The label is the btn_pay string, two spaces, then the text from
                    // getLoanAmount.
                    val payButtonText = getString(R.string.btn_pay) + "  " + getLoanAmount(loan)
                    requireView().findViewById<Button>(R.id.loanInfoFragmentPayButton).text = payButtonText
                    requireView().findViewById<Button>(R.id.loanInfoFragmentPayButton).setOnClickListener { innerClick(PayLoanFragment.newInstance(loan)) }
                }

                val nexPaymentDetail = LoanInfoHelper.getNexPaymentDetail(context, loan)
                if (nexPaymentDetail != null) {
                    // Inserting at index 0 puts the block first in the container. The cast throws
                    // if the helper returns any other view type.
                    requireView().findViewById<LinearLayout>(R.id.linear).addView(nexPaymentDetail as ExpandableLinearLayout, 0)
                }
            }

            val loanOutstandingDebtDetailExpandList = LoanInfoHelper.getLoanOutstandingDebtDetailExpandList(context, loan)
            if (loanOutstandingDebtDetailExpandList != null) {
                // This block is also inserted at index 0 and is added after the next-payment
                // block, so the debt block ends up on top.
                requireView().findViewById<LinearLayout>(R.id.linear).addView(loanOutstandingDebtDetailExpandList as ExpandableLinearLayout, 0)
            }

        } else {
            viewState!!.setErrorShow(R.string.no_objects)
        }

    }

    /**
     * Joins the amount's toString with the currency symbol. The empty-string fallback is not
     * reached from onViewCreated, which calls this only when the amount is non-null.
     */
    private fun getLoanAmount(loan: Loan): String {
        return if (loan.nextPayment != null && loan.nextPayment!!.amount != null) {
            loan.nextPayment!!.amount.toString() + " " + loan.currency.currencySymbol
        } else {
            getString(R.string.empty)
        }
    }
}
