/*
 * Builds tappable detail blocks for a loan screen from the loan's next payment and its outstanding
 * debt. Each public method makes a block with createBlock and wraps the block's inner rows
 * container in a PropsHelper. It then adds one formatted sum row per non-null amount, in the
 * loan's currency, and checks the row count to decide whether to return the block. Both methods
 * depend on createBlock adding the header first and the rows container second, which is the order
 * rows reads back.
 */
package ru.taltavia.faktura.multibank.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoanDebt;
import ru.taltavia.faktura.multibank.model.LoanPayment;
import ru.taltavia.faktura.multibank.ui.view.ExpandableLinearLayout;

/**
 * Blocks of the loan screen that open on a tap: what the next payment is made of, and what the
 * outstanding debt is made of. A block with no amounts is not built (null).
 */
public class LoanInfoHelper {

    private LoanInfoHelper() {
    }

    private static ExpandableLinearLayout createBlock(Context context, int titleRes) {
        ExpandableLinearLayout block = new ExpandableLinearLayout(context);
        TextView header = new TextView(context);
        // 16dp is converted to pixels and truncated; at density 2.0 this gives 32px on three sides
        // and 16px at the bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad / 2);
        header.setText(titleRes);
        header.setTextSize(16);
        block.addView(header);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        block.addView(rows);
        // The header is the tap target; it calls toggle on the block that holds it.
        header.setOnClickListener(v -> block.toggle());
        return block;
    }

    private static LinearLayout rows(ExpandableLinearLayout block) {
        // Index 1 is the rows container because createBlock adds the header first; reordering
        // those addView calls would make this cast fail or return the wrong view.
        return (LinearLayout) block.getChildAt(1);
    }

    public static View getNexPaymentDetail(Context context, Loan loan) {
        LoanPayment payment = loan == null ? null : loan.getNextPayment();
        // The payment is non-null only when the loan is non-null, so loan.getCurrency below is
        // never reached with a null loan.
        if (context == null || payment == null) return null;
        Currency currency = loan.getCurrency();
        ExpandableLinearLayout block = createBlock(context, R.string.loan_next_payment_detail);
        PropsHelper helper = new PropsHelper(rows(block));
        helper.addDetailSum(R.string.loans_schedule_detail_principal_amount, payment.getPrincipalAmount(), currency);
        helper.addDetailSum(R.string.loans_schedule_detail_interest_amount, payment.getInterestAmount(), currency);
        helper.addDetailSum(R.string.loan_penalty_amount, payment.getPenaltyAmount(), currency);
        helper.addDetailSum(R.string.loan_overdue_penalty, payment.getOverduePenaltyAmount(), currency);
        helper.addDetailSum(R.string.loan_other_charges, payment.getOtherChargesAmount(), currency);
        // addDetailSum skips null amounts, so a payment with all five amounts null leaves no rows
        // and yields null instead of a header with nothing under it.
        return rows(block).getChildCount() == 0 ? null : block;
    }

    public static View getLoanOutstandingDebtDetailExpandList(Context context, Loan loan) {
        LoanDebt debt = loan == null ? null : loan.getOutstandingDebt();
        if (context == null || debt == null) return null;
        Currency currency = loan.getCurrency();
        ExpandableLinearLayout block = createBlock(context, R.string.loan_outstanding_debt);
        PropsHelper helper = new PropsHelper(rows(block));
        helper.addDetailSum(R.string.loan_outstanding_debt, debt.getAmount(), currency);
        helper.addDetailSum(R.string.loan_overdue_principal, debt.getOverduePrincipalAmount(), currency);
        helper.addDetailSum(R.string.loan_overdue_interest, debt.getOverdueInterestAmount(), currency);
        return rows(block).getChildCount() == 0 ? null : block;
    }
}
