/*
 * Shows the properties of one currency account of a deposit as labelled rows, with a button that
 * shares the deposit details as text. The static getArguments builds the bundle this screen reads:
 * the deposit and the index of the chosen contract account. onCreateView reads both back and picks
 * the account. It fills one PropsHelper with rows from the contract terms, the account and the
 * deposit, then wires the share button. onScreenView reports the screen to analytics.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.DepositContractTerms;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.DepositDetailFragment;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;

public class DepositPropsFragment extends Fragment implements AnalyticsScreen {

    /** The activity this screen is attached to, or null after detach. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Set from the arguments on every onCreateView; the share listener reads it later, at click
     * time.
     */
    protected Deposit deposit;

    /**
     * Static and with a different parameter list, so it does not override Fragment.getArguments();
     * the index key must match the one read in getCurrencyPosition.
     */
    protected static Bundle getArguments(Deposit deposit, int currencyInDeposit) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product_info_key", deposit);
        bundle.putInt("currency_position_in_deposit", currencyInDeposit);
        return bundle;
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, so a bundle without the index selects the
     * first contract account.
     */
    private int getCurrencyPosition() {
        Bundle bundle = getArguments();
        return bundle.getInt("currency_position_in_deposit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reread from the arguments on every view creation, so a recreated view shows the same
        // deposit as the first one.
        deposit = DepositDetailFragment.getDeposit(getArguments());
        DepositContractTerms term = deposit.getTerm();
        // Every per-account row below comes from this one account, while term rows are shared by
        // the whole deposit; an index past the end of the list makes List.get throw
        // IndexOutOfBoundsException.
        DepositContractAccount account = deposit.getContractAccounts().get(getCurrencyPosition());
        View view = inflater.inflate(R.layout.fragment_account_props, container, false);

        // The account-props layout is reused here with its app bar hidden.
        view.findViewById(R.id.appBar).setVisibility(View.GONE);

        // The helper appends rows into the account_props container, while the header is set
        // separately through the static setHeader on the whole view.
        PropsHelper propsHelper = new PropsHelper((LinearLayout) view.findViewById(R.id.account_props), true);
        PropsHelper.setHeader(deposit.getProductName(), deposit.getHint(), view);

        propsHelper.addPropsView(R.string.deposits_detail_type_of_contract,
                term.getTypeCodeString(getContext()));
        propsHelper.addPropsView(R.string.deposits_detail_rest,
                NumberUtils.formatSum(account.getCurrentAmount()));
        propsHelper.addPropsView(R.string.deposits_detail_contributions_to_start,
                NumberUtils.formatSum(account.getAmount()));
        propsHelper.addPropsView(R.string.deposits_detail_interest_rate,
                account.generateInterestRate());
        propsHelper.addPropsView(R.string.deposits_detail_minimum_guaranteed_rate,
                NumberUtils.formatPercent(account.getMinimumGuaranteedRate()));
        propsHelper.addPropsView(R.string.deposits_detail_account,
                account.getNumber() + " (" + account.getCurrency().getDisplayCode() + ")");

        // A known period becomes a number plus the day word, e.g. 180 gives "180 " followed by the
        // day_any text; a null period shows the permanent-deposit text instead.
        if (term.getContractPeriod() != null) {
            propsHelper.addPropsView(R.string.deposits_detail_expires,
                    term.getContractPeriod() + " " + getString(R.string.day_any));
        } else {
            propsHelper.addPropsView(R.string.deposits_detail_expires,
                    getString(R.string.deposit_permanently));
        }
        propsHelper.addPropsView(R.string.deposits_detail_expire_date, term.getExpiryDate());
        // The replenishment flag is shown as the localized yes or no string, not as a raw boolean.
        propsHelper.addPropsView(R.string.deposits_detail_possibility_of_replenishment,
                getString(term.isCreditEnabled() ? R.string.yes : R.string.no));
        propsHelper.addPropsView(R.string.deposits_detail_replenishment_amount,
                account.generateReplenishmentAmount(getContext()));
        propsHelper.addPropsView(R.string.deposits_detail_replenishment_possible_after,
                term.getCreditEnablePeriodStart());
        propsHelper.addPropsView(R.string.deposits_detail_replenishment_possible_before,
                term.getCreditEnablePeriodEnd());
        propsHelper.addPropsView(R.string.deposits_detail_maximum_balance,
                NumberUtils.formatSum(account.getMaximumBalance()));
        propsHelper.addPropsView(R.string.deposits_detail_minimum_balance,
                NumberUtils.formatSum(account.getMinimumBalance()));
        propsHelper.addPropsView(R.string.deposits_detail_available_withdrawal_amount,
                NumberUtils.formatSum(account.getAvailableWithdrawalAmount()));
        propsHelper.addPropsView(R.string.deposits_detail_period_of_capitalization,
                term.getCapitalizationPeriod());
        propsHelper.addPropsView(R.string.deposits_detail_next_interest_pay_date,
                term.getNextInterestPayDate());
        propsHelper.addPropsView(R.string.deposits_detail_amount_of_interest,
                NumberUtils.formatSum(account.getNextInterestAmount()));
        propsHelper.addPropsView(R.string.deposits_detail_amount_of_interest_paid,
                NumberUtils.formatSum(account.getInterestPaid()));
        propsHelper.addPropsView(R.string.deposits_detail_last_interest_pay_date,
                term.getLastInterestPayDate());
        propsHelper.addPropsView(R.string.deposits_detail_account_for_payment_of_interest,
                account.getInterestAccountNumber());
        propsHelper.addPropsView(R.string.deposits_detail_bank_for_payment_of_interest,
                account.getInterestAccountBankFullName());

        // A count is turned into text by concatenation, e.g. 2 gives "2"; a null count shows the
        // fixed deposit_prolongations text.
        if (term.getProlongations() != null) {
            propsHelper.addPropsView(R.string.deposits_detail_number_of_prolongations,
                    "" + term.getProlongations());
        } else {
            propsHelper.addPropsView(R.string.deposits_detail_number_of_prolongations,
                    getString(R.string.deposit_prolongations));
        }
        propsHelper.addPropsView(R.string.deposits_detail_last_prolongation_date,
                term.getLastProlongationDate());
        propsHelper.addPropsView(R.string.deposits_detail_account_for_return,
                account.getReturnAccountNumber());
        // Only multi-currency deposits get a conversion mode row, so single-currency deposits show
        // one row fewer.
        if (deposit.isMultiCurrency()) {
            propsHelper.addPropsView(R.string.deposits_detail_conversion_mode, term.getConversionMode());
        }
        propsHelper.addPropsView(R.string.deposits_detail_proportion,
                NumberUtils.formatProportion(account.getProportion()));

        propsHelper.addPropsView(R.string.deposits_detail_withholding_tax,
                NumberUtils.formatSum(account.getWithholdingTax()));

        propsHelper.addPropsView(R.string.product_detail_last_update, deposit.getLastUpdateDate());

        View shareButton = view.findViewById(R.id.props_share);
        // The details text is built when the button is tapped, not when the view is created, so it
        // uses the deposit field as it is at that moment.
        shareButton.setOnClickListener(v -> {
            ActionUtils.sendText(getLifecycleActivity(), deposit.getDetails(getContext()), R.string.deposit_details);
        });
        return view;
    }

    @Override
    public void onScreenView() {
        // The analytics event carries only the screen name, with null as the second argument.
        Analytics.onScreenView("screen_deposit_details", null);
    }
}
