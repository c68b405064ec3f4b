/*
 * Shows the detail screen for one loan: it reads the Loan from the fragment arguments, fills the
 * header with the outstanding debt and either the close date or the next payment, and passes the
 * action and settings lists to a view model scoped to this fragment. Taps on those list items come
 * back to clickAction as integer codes. Each code opens another screen through innerClick or
 * goToFragment, or calls back into the target fragment when it is a FinancesFragment. The loan
 * field is set in onCreateView, and most instance methods read it, so they depend on the view
 * having been created first.
 */
package ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoanDebt;
import ru.taltavia.faktura.multibank.model.LoanPayment;
import ru.taltavia.faktura.multibank.model.SimpleImgAndTextRecourseModel;
import ru.taltavia.faktura.multibank.model.User;
import ru.taltavia.faktura.multibank.ui.adapter.ActionListener;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DpLoanWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FinancesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocTypesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanEarlyRepaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoanScheduleFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PayLoanFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.LoanInfoFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_detail_fragment.ProductDetailViewModelGoogle;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Implements ActionListener so that the view pager built in onCreateView, which receives this as
 * its listener, can send the action codes listed below to clickAction.
 */
public class LoanDetailFragment extends ProductDetailFragment implements ActionListener {

    /**
     * These are the JSON keys of the prefill object that getDpLoanRepaymentUrl appends to the
     * repayment URL after PREFIX.
     */
    public static final String ACCOUNT = "account";
    private static final String PAYEE = "payee";
    private static final String PHONE = "phone";
    private static final String FLOW_TYPE = "flowType";
    private static final String HIDESUM = "HIDESUM";
    private static final String PREFIX = "?prefill=";
    /**
     * Cast from the arguments in onCreateView and null before that; clickAction code 29 is the
     * only place that checks it for null.
     */
    private Loan loan;

    /**
     * Request code 42 is stored with the target fragment; clickAction uses that target only when
     * it is a FinancesFragment.
     */
    public static LoanDetailFragment newInstance(Loan loan, Fragment targetFragment) {
        LoanDetailFragment fragment = new LoanDetailFragment();
        Bundle bundle = getProductArguments(loan);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    /**
     * Reads the same "product_info_key" entry. It returns null when the key is missing and throws
     * ClassCastException when the stored value is not a Loan.
     */
    public static Loan getLoan(Bundle bundle) {
        return (Loan) bundle.get("product_info_key");
    }

    /**
     * True only when a next payment exists and at least one part of its breakdown is non-null. The
     * overdue debt amounts count only when outstandingDebt is non-null. Example: a payment with
     * only a penalty amount gives true, while a null payment gives false even when overdue debt is
     * present.
     */
    private static boolean isNextPaymentHasDetails(LoanPayment nextPayment, LoanDebt outstandingDebt) {
        return nextPayment != null && (nextPayment.getPrincipalAmount() != null
                || nextPayment.getInterestAmount() != null
                || (outstandingDebt != null
                && (outstandingDebt.getOverduePrincipalAmount() != null || outstandingDebt.getOverdueInterestAmount() != null))
                || nextPayment.getPenaltyAmount() != null
                || nextPayment.getOverduePenaltyAmount() != null
                || nextPayment.getOtherChargesAmount() != null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loan_detail, container, false);
        // The view model has to exist before createLoanActions and createLoanSettings run at the
        // end of this method, because both push their lists into it.
        productDetailViewModelGoogle = ViewModelProviders.of(this).get(ProductDetailViewModelGoogle.class);

        mainSum = v.findViewById(R.id.loanDetailFragmentMainSum);
        imageHideSum = v.findViewById(R.id.loanDetailFragmentImageHideSum);
        signHideText = v.findViewById(R.id.loanDetailFragmentSignHideSum);
        imageHideProduct = v.findViewById(R.id.loanDetailFragmentImageHideProduct);
        // The flag is toggled first and the visibility applied afterwards, so the main sum shows
        // the new state after a single tap.
        imageHideProduct.setOnClickListener(v1 -> {
            changeVisibleMainSum();
            setVisibleMainSum();
        });
        ((ImageView) v.findViewById(R.id.loanDetailFragmentBackButton)).setOnClickListener(v1 -> onBackPressed());
        title = v.findViewById(R.id.loanDetailFragmentProductName);
        // Without a product in the arguments this leaves loan null, and the next line fails.
        loan = (Loan) getProduct(getArguments());

        title.setText(loan.getProductName());

        LoanDebt outstandingDebt = loan.getOutstandingDebt();
        // With no outstanding debt, the main sum is left as the layout defines it.
        if (outstandingDebt != null) {
            setMainSum(outstandingDebt.getAmount(), loan.getCurrency());
        }
        // A closed loan shows its close date, hides the total debt and always gets the info icon.
        // The next-payment block and the comment are skipped.
        if (loan.isClose()) {
            TextView closeDate = v.findViewById(R.id.loanDetailFragmentCloseDate);
            closeDate.setVisibility(View.VISIBLE);
            closeDate.setText(getString(R.string.loan_closed_with_date, loan.getCloseDate()));
            v.findViewById(R.id.loanDetailFragmentTotalDebt).setVisibility(View.GONE);
            setLoanBlock(v);
        } else {
            LoanPayment nextPayment = loan.getNextPayment();
            // The block appears only when the date is non-empty and the amount is non-null and
            // non-zero. Example: an amount of zero hides the block, but a non-null principal
            // amount still shows the info icon through the check below.
            if (nextPayment != null && !TextUtils.isEmpty(nextPayment.getDate())
                    && nextPayment.getAmount() != null && !NumberUtils.isZero(nextPayment.getAmount())) {
                setNextPaymentBlock(v, nextPayment);
            }
            if (isNextPaymentHasDetails(nextPayment, outstandingDebt)) {
                setLoanBlock(v);
            }
            if (!TextUtils.isEmpty(loan.getComment())) {
                TextView commentTV = v.findViewById(R.id.additional_amount);
                commentTV.setVisibility(View.VISIBLE);
                commentTV.setText(loan.getComment());
            }
        }
        // Tab titles come from the loan_detali array, and this fragment receives the action codes.
        createViewPager(v, null, this,
                getResources().getStringArray(R.array.loan_detali), null);
        createLoanActions();
        createLoanSettings(false);
        return v;
    }

    private void setNextPaymentBlock(View v, LoanPayment nextPayment) {
        View nextPaymentBlock = v.findViewById(R.id.loanDetailFragmentNextPaymentBlock);
        nextPaymentBlock.setVisibility(View.VISIBLE);
        TextView nextPaymentText = v.findViewById(R.id.text_loan_data_next);
        nextPaymentText.setText(getString(R.string.loans_for_payment, nextPayment.getDate()));
        SumTextView sumTextView = v.findViewById(R.id.loanDetailFragmentNextPaymentSum);
        sumTextView.setSum(nextPayment.getAmount(), loan.getCurrency());
        // The pay button opens the same screen as action code 23.
        if (loan.canPay()) {
            View payButton = v.findViewById(R.id.loanDetailFragmentPayButton);
            payButton.setVisibility(View.VISIBLE);
            payButton.setOnClickListener(view -> innerClick(PayLoanFragment.newInstance(loan)));
        }
    }

    private void setLoanBlock(View v) {
        ImageView creditInfo = v.findViewById(R.id.loanDetailFragmentCreditInfoImage);
        creditInfo.setVisibility(View.VISIBLE);
        // The info icon opens the same screen as action code 29.
        creditInfo.setOnClickListener(view -> innerClick(new LoanInfoFragment(loan)));
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loan", null);
    }

    /**
     * Uses the same guard as isDpLoanRepayment and returns null when that guard fails. Otherwise
     * it builds siteUrl + "/" + siteId + "?prefill=" followed by the JSON text. Example: with
     * client data disallowed, the suffix holds only account, flowType "SILENT" and HIDESUM false.
     * If a put throws, the URL keeps only siteUrl/siteId.
     */
    private String getDpLoanRepaymentUrl() {
        final BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        final Context context = getContext();
        String url = null;
        if (context != null && loan.canPay() && bankSettings != null && loan.getRecipient() != null) {
            final String siteId = bankSettings.getAllowDpCreditPay();
            final String siteUrl = bankSettings.getDpCreditPayUrl();
            if (!TextUtils.isEmpty(siteId) && !TextUtils.isEmpty(siteUrl)) {
                TextView link = new TextView(context);
                String account = loan.getRecipient().getAccountNumber();
                String payeeName = loan.getRecipient().getName();
                String phone = User.USER_PHONE;
                url = siteUrl + "/" + siteId;
                try {
                    JSONObject prefillJson = new JSONObject();
                    prefillJson.put(ACCOUNT, account);
                    // The payee name and phone are sent only when the bank settings allow client
                    // data, and the phone is left out when it is null or empty.
                    if (bankSettings.isAllowClientDataDpCreditPay()) {
                        prefillJson.put(PAYEE, payeeName);
                        if (phone != null && !phone.isEmpty()) {
                            prefillJson.put(PHONE, phone);
                        }
                    }
                    prefillJson.put(FLOW_TYPE, "SILENT");
                    prefillJson.put(HIDESUM, false);
                    url += PREFIX + prefillJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                link.setBackgroundResource(R.drawable.selectable_item_bg);
                link.setText(R.string.pay_from_another_bank_card);
                Resources res = context.getResources();
                link.setTextColor(res.getColor(R.color.toolbar_bg));
                int margin = res.getDimensionPixelSize(R.dimen.edge_margin);
                link.setPadding(margin, margin, 0, margin);
            }
        }
        return url;
    }

    /**
     * Decides whether createLoanActions lists code 24. Its guard matches the one in
     * getDpLoanRepaymentUrl, so a listed action can build a URL; keep the two guards in step when
     * changing either one.
     */
    private boolean isDpLoanRepayment() {
        final BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        final Context context = getContext();
        if (context != null && loan.canPay() && bankSettings != null && loan.getRecipient() != null) {
            final String siteId = bankSettings.getAllowDpCreditPay();
            final String siteUrl = bankSettings.getDpCreditPayUrl();
            return !TextUtils.isEmpty(siteId) && !TextUtils.isEmpty(siteUrl);
        }
        return false;
    }

    @Override
    public void clickAction(int whatAction) {
        switch (whatAction) {
            case 7:
                // After the target changes visibility, the settings are rebuilt with true, which
                // removes the hide/show item so it cannot be toggled again on this screen.
                if (getTargetFragment() instanceof FinancesFragment) {
                    FinancesFragment financesFragment = (FinancesFragment) getTargetFragment();
                    financesFragment.changeProductVisibility(getProductForChangeVisibility());
                    createLoanSettings(true);
                }
                break;
            case 21:
                goToFragment(new LoanPropsFragment());
                break;
            case 25:
                goToFragment(new LoanEarlyRepaymentFragment());
                break;
            case 26:
                goToFragment(new LoanScheduleFragment());
                break;
            case 17:
                goToFragment(new AccountPropsFragment());
                break;
            case 23:
                innerClick(PayLoanFragment.newInstance(loan));
                break;
            case 19:
                // The rename is handed to the target and only happens when the target is a
                // FinancesFragment; otherwise the tap has no effect.
                if (getTargetFragment() instanceof FinancesFragment) {
                    FinancesFragment financesFragment = (FinancesFragment) getTargetFragment();
                    financesFragment.changeProductName(product, null);
                }
                break;
            case 29:
                if (loan != null) {
                    innerClick(new LoanInfoFragment(loan));
                }
                break;
            case 24:
                // The URL is computed at click time and is null if the guard no longer holds.
                innerClick(DpLoanWebViewFragment.newInstance(getDpLoanRepaymentUrl()));
                break;
            case 27:
                innerClick(FreeDocTypesFragment.newInstance(GetFreeDocTypesRequest.Type.CREDIT));
                break;
            default:
        }
    }

    @Override
    public void setTitle() {
        title.setText(loan.getProductName());
    }

    private void createLoanActions() {
        ArrayList<SimpleImgAndTextRecourseModel> list = new ArrayList<>();
        // The repayment actions are offered only for loans that are still open.
        if (!loan.isClose()) {
            if (isDpLoanRepayment()) {
                list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_to_pay,
                        R.string.pay_from_another_bank_card,
                        24));
            }
            if (loan.showEarlyRepayment()) {
                list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename,
                        R.string.loans_early_repayment,
                        25));
            }
        }
        final BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
        if (bankSettings != null && bankSettings.isCanCreateFreeDocsLoan()) {
            list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename,
                    R.string.submit_application,
                    27));
        }
        // Example: a closed loan whose bank settings do not allow free documents for loans gets no
        // text-only header, so the list starts directly with the schedule or loan-info item.
        if (!list.isEmpty()) { //Не нужен, если список пуст
            list.add(new SimpleImgAndTextRecourseModel(R.string.info));
        }
        if (loan.hasSchedule()) {
            list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_schedule,
                    R.string.loans_detail_schedule,
                    26));
        }
        // The loan-info and terms items are always added, so the actions list is never empty.
        list.add(
                new SimpleImgAndTextRecourseModel(R.drawable.ic_info_about_loan,
                        R.string.loans_info,
                        29));
        list.add(
                new SimpleImgAndTextRecourseModel(R.drawable.ic_product_detail_terms,
                        R.string.product_detail_terms,
                        21));
        // Account details appear only when the recipient exists and getAccountNumberEvenCRD
        // returns a non-empty value.
        String accountNumber = loan.getRecipient() == null ? null : loan.getRecipient().getAccountNumberEvenCRD();
        if (!TextUtils.isEmpty(accountNumber)) {
            list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_card_details,
                    R.string.account_details,
                    17));
        }
        productDetailViewModelGoogle.setActionsList(list);
    }

    /**
     * When visibilityChange is true, the hide/show item is left out. Otherwise its label follows
     * the current isHidden state, offering "show" for a hidden product and "hide" for a visible
     * one.
     */
    private void createLoanSettings(boolean visibilityChange) {
        ArrayList<SimpleImgAndTextRecourseModel> list = new ArrayList<>();
        if (product.canRename()) {
            list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_product_rename,
                    R.string.product_rename,
                    19));
        }

        // The item is offered only when the target can carry out the change, which clickAction
        // code 7 requires.
        if (product.canChangeVisibility() && getTargetFragment() instanceof FinancesFragment && !visibilityChange) {
            list.add(new SimpleImgAndTextRecourseModel(R.drawable.ic_hide_in_list,
                    product.isHidden() ? R.string.product_in_list_show : R.string.product_in_list_hide,
                    7));
        }
        // This replaces any earlier settings list in the view model, which is how the list
        // refreshes after code 7.
        productDetailViewModelGoogle.setSettingsList(list);
    }
}
