/*
 * Lets the client ask to repay a loan early, either in full or for an amount typed in.
 * onCreateView reads the loan from the arguments and fills the shared product-action layout with
 * its name and, when known, its outstanding debt. It then shows the amount box and the
 * full-repayment checkbox. Ticking the checkbox disables the amount box. send validates the amount
 * only while the box is unticked, then sends a LoanEarlyRepaymentRequest with the verify listener.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoanEarlyRepaymentRequest;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * An application to repay the loan early: the whole debt, or the amount the client enters.
 */
public class LoanEarlyRepaymentFragment extends DataDroidFragment {

    private ViewState viewState;
    private Loan loan;
    private EditText amountInput;
    private CheckBox fullCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loan comes from the arguments, and every later step here and in send reads it
        // directly.
        loan = ProductDetailFragment.getLoan(getArguments());
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.loan_early_repayment_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, loan.getProductName());
        // The debt row is added only when the loan reports an outstanding debt.
        if (loan.getOutstandingDebt() != null) {
            props.addDetailSum(R.string.loan_props_debt, loan.getOutstandingDebt().getAmount(), loan.getCurrency());
        }
        amountInput = root.findViewById(R.id.frag_action_input);
        amountInput.setVisibility(View.VISIBLE);
        amountInput.setHint(R.string.loan_early_repayment_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        fullCheck = root.findViewById(R.id.frag_action_check);
        fullCheck.setVisibility(View.VISIBLE);
        fullCheck.setText(R.string.loan_early_repayment_full);
        // This only enables or disables the box. Any typed text stays, but send ignores it while
        // the box is ticked.
        fullCheck.setOnCheckedChangeListener((b, checked) -> amountInput.setEnabled(!checked));
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.loan_early_repayment_send);
        button.setOnClickListener(v -> send());
        return root;
    }

    private void send() {
        boolean full = fullCheck.isChecked();
        Double amount = null;
        if (!full) {
            // A comma is turned into a dot before parsing, so "1500,50" is read as 1500.5.
            String text = amountInput.getText().toString().replace(',', '.').trim();
            // An empty box gives null, and text that parses to the default 0 gives 0. The check
            // below rejects both: the box shows the error and nothing is sent.
            amount = TextUtils.isEmpty(text) ? null : NumberUtils.parseDouble(text, 0);
            if (amount == null || amount <= 0) {
                amountInput.setError(getString(R.string.loan_early_repayment_amount_error));
                return;
            }
        }
        // In full mode amount stays null and full is true. Otherwise amount is a positive value
        // and full is false.
        sendRequest(new LoanEarlyRepaymentRequest(loan.getProductId(), amount, full).addListener(getVerifyListener()));
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loan_early_repayment_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loan_early_repayment", null);
    }
}
