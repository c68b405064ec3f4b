/*
 * Reads the deposit from the arguments through DepositDetailFragment.getDeposit and lists its name
 * and, for each contract account, the rest and the return account. The button sends a
 * CloseDepositRequest with the deposit's product id, and getVerifyListener from the base class
 * handles the outcome.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.CloseDepositRequest;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.DepositDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * An application to close the deposit: what it holds and where the money returns to, and the
 * button that sends it.
 */
public class DepositCloseFragment extends DataDroidFragment {

    private ViewState viewState;
    private Deposit deposit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lines below use deposit without a null check, so the arguments must carry one.
        deposit = DepositDetailFragment.getDeposit(getArguments());
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.deposit_close_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, deposit.getProductName());
        // A multi-currency deposit gives one rest row and one return-account row per contract
        // account, in list order. A null list shows only the product name.
        if (deposit.getContractAccounts() != null) {
            for (DepositContractAccount account : deposit.getContractAccounts()) {
                props.addDetailSum(R.string.deposits_detail_rest, account.getCurrentAmount(), account.getCurrency());
                props.addPropsView(R.string.deposits_detail_account_for_return, account.getReturnAccountNumber());
            }
        }
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.close_the_deposit);
        // When isCloseEnabled is false, the button is shown but cannot be tapped.
        button.setEnabled(deposit.isCloseEnabled());
        button.setOnClickListener(v -> sendRequest(new CloseDepositRequest(deposit.getProductId())
                .addListener(getVerifyListener())));
        return root;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.close_the_deposit);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_deposit_close", null);
    }
}
