package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoanDebt;
import ru.taltavia.faktura.multibank.model.LoanPayment;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The terms of a loan (or of a card's credit line): dates, debt, next payment and the details for
 * paying it, with a button to share them as text.
 */
public class LoanPropsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Loan loan = ProductDetailFragment.getLoan(getArguments());
        View view = inflater.inflate(R.layout.fragment_account_props, container, false);
        view.findViewById(R.id.appBar).setVisibility(View.GONE);
        if (loan == null) return view;

        PropsHelper.setHeader(loan.getProductName(), loan.getClientName(), view);
        PropsHelper propsHelper = new PropsHelper((LinearLayout) view.findViewById(R.id.account_props), true);
        propsHelper.addPropsView(R.string.loan_props_open_date, loan.getOpenDate());
        propsHelper.addPropsView(R.string.loan_props_close_date, loan.getCloseDate());
        LoanDebt debt = loan.getOutstandingDebt();
        if (debt != null) {
            propsHelper.addDetailSum(R.string.loan_props_debt, debt.getAmount(), loan.getCurrency());
            propsHelper.addDetailSum(R.string.loan_props_overdue_principal, debt.getOverduePrincipalAmount(), loan.getCurrency());
            propsHelper.addDetailSum(R.string.loan_props_overdue_interest, debt.getOverdueInterestAmount(), loan.getCurrency());
        }
        LoanPayment next = loan.getNextPayment();
        if (next != null) {
            propsHelper.addPropsView(R.string.loan_props_next_payment_date, next.getDate());
            propsHelper.addDetailSum(R.string.loan_props_next_payment, next.getAmount(), loan.getCurrency());
            propsHelper.addDetailSum(R.string.loan_props_principal, next.getPrincipalAmount(), loan.getCurrency());
            propsHelper.addDetailSum(R.string.loan_props_interest, next.getInterestAmount(), loan.getCurrency());
        }
        propsHelper.addPropsView(R.string.loan_props_repay_account, loan.getRepayAccount());
        propsHelper.addPropsView(R.string.loan_props_repay_purpose, loan.getRepayPaymentPurpose());
        propsHelper.addPropsView(R.string.loan_props_comment, loan.getComment());

        view.findViewById(R.id.props_share).setOnClickListener(v -> ActionUtils.sendText(getLifecycleActivity(),
                getShareText(loan), R.string.loan_props_title));
        return view;
    }

    private String getShareText(Loan loan) {
        StringBuilder text = new StringBuilder(loan.getProductName());
        if (loan.getRepayAccount() != null) {
            text.append('\n').append(getString(R.string.loan_props_repay_account)).append(": ").append(loan.getRepayAccount());
        }
        if (loan.getRepayPaymentPurpose() != null) {
            text.append('\n').append(getString(R.string.loan_props_repay_purpose)).append(": ").append(loan.getRepayPaymentPurpose());
        }
        LoanDebt debt = loan.getOutstandingDebt();
        if (debt != null && debt.getAmount() != null) {
            text.append('\n').append(getString(R.string.loan_props_debt)).append(": ")
                    .append(NumberUtils.formatSum(debt.getAmount())).append(' ').append(loan.getCurrency().getDisplayCode());
        }
        return text.toString();
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loan_props_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loan_details", null);
    }
}
