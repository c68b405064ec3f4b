/*
 * Loan repayment form on top of PayAbstractOrderFragment: it fixes the order type, account list
 * type, button text, toolbar and analytics names, and takes the recipient, default sum, account
 * filters and payment request from a Loan. The loan comes from the newInstance argument when there
 * is no orderForm yet, otherwise from orderForm, and createForm sets it before the base form is
 * built. The 3-D Secure step rebuilds the same request on the UI thread and sends it with the
 * verify listener.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.PayCreditRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.PaymentToolbarParams;
import ru.taltavia.faktura.multibank.model.Recipient;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.network.request.Request;

public class PayLoanFragment extends PayAbstractOrderFragment {
    private static final String LOAN_KEY = "loan_key";

    public static Fragment newInstance(Loan loan) {
        Fragment fragment = new PayLoanFragment();
        Bundle args = new Bundle();
        args.putParcelable(LOAN_KEY, loan);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until createForm runs, and null when neither source has a loan; every override here
     * checks for that.
     */
    private Loan loan;

    @Override
    protected Order.Type getOrderType() {
        return Order.Type.CREDIT_PAYMENT;
    }

    @Override
    protected AccountComboboxType getAccountComboboxType() {
        return AccountComboboxType.P_LOAN;
    }

    @Override
    protected Recipient getRecipient() {
        if (loan == null) return null;
        return loan.getRecipient();
    }

    @Override
    protected String getSum() {
        String sum;
        // Without an existing orderForm, the default sum is String.valueOf of the next payment
        // amount, or null when there is no loan or no next payment; with one, the form's saved sum
        // is kept.
        if (orderForm == null) {
            if (loan != null && loan.getNextPayment() != null) {
                sum = String.valueOf(loan.getNextPayment().getAmount());
            } else {
                sum = null;
            }
        } else {
            sum = orderForm.getSumS();
        }
        return sum;
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        // The loan must be set before super.createForm, since the base form reads it through the
        // overrides here.
        loan = orderForm == null ? (Loan) getArguments().getParcelable(LOAN_KEY) : orderForm.getLoan();
        super.createForm();
    }

    @Override
    protected AccountsRequestHelper getAccountsHelper(final Bundle savedInstanceState) {
        return new AccountsRequestHelper(this, savedInstanceState) {
            @Override
            protected String getExcludeId(int type) {
                // Leaves out the loan's own account from the source list, e.g. account id 42 gives
                // "AC_42", and limits the list to the loan currency; both give null without a
                // loan, recipient or currency.
                if (loan == null) return null;
                Recipient recipient = loan.getRecipient();
                return recipient != null ? "AC_" + recipient.getAccountId() : null;
            }

            @Override
            protected String getFilterCurrencyCode() {
                return loan == null || loan.getCurrency() == null ? null : loan.getCurrency().getCode();
            }
        };
    }

    @Override
    protected String getPurpose() {
        return null;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.pay_loan);
    }

    @Override
    protected int getBtnText() {
        return R.string.btn_pay;
    }

    @Override
    protected Request createRequest() {
        // With no loan there is no request.
        if (loan == null) return null;
        // Combines loan id, entered sum and source account with template, category and 3-D Secure
        // data from the base class.
        return new PayCreditRequest(
                loan.getId(), sum.getValue(),
                fromAccountField.getValue(), getTemplateId(),
                getPfmCategoryCode(), getThreeDsMethodCompId(),
                getThreeDSServerTransID(), getThreeDSThreeDSMethodURL(),
                isCode19isAlreadyTaken());
    }

    @Override
    protected void send3Ds20request() {
        super.send3Ds20request();
        // Runs only while an activity is attached; the request is built and sent on the UI thread,
        // and without a loan nothing is sent.
        Activity activity = getLifecycleActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Request request = createRequest();
                if (request == null) return;
                request.addListener(getVerifyListener());
                sendRequest(request);
            });
        }
    }

    @Override
    protected PaymentToolbarParams getToolbarParams() {
        // Title, loan icon and the icon and appbar colours; the other values are left null or
        // false.
        return new PaymentToolbarParams(getTitleName(), null, Integer.valueOf(R.drawable.ic_payment_loan),
                Integer.valueOf(R.color.payment_icon_background_color), Integer.valueOf(R.color.pay_loan_fragment_appbar_background_color), false, null);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "payments";
    }

    @Override
    public String getAnalyticsScreenName() {
        return "screen_loan_pay";
    }
}
