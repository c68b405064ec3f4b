/*
 * Shows one card operation, the bonuses it earned, and a button that asks the bank to cover its
 * amount with them. Everything comes from the arguments: the operation and, when given, the
 * account currency, which takes precedence over the operation's own currency for the amount. The
 * button sends a BonusCompensationRequest for the operation's PFM id and hands the answer to the
 * DataDroidFragment verify listener. The button stays disabled when the operation reports no bonus
 * available.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.BonusCompensationRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.AdapterOperation;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.LoyaltySettings;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Pays back a card purchase with the bonuses it earned: the purchase, the bonuses it takes and the
 * button that asks the bank to do it.
 */
public class CompensationFragment extends DataDroidFragment {

    private static final String OPERATION_KEY = "compensation_operation";
    private static final String CURRENCY_KEY = "compensation_currency";

    private ViewState viewState;

    public static Fragment newInstance(AdapterOperation operation, Currency accountCurrency) {
        CompensationFragment fragment = new CompensationFragment();
        Bundle args = new Bundle();
        args.putParcelable(OPERATION_KEY, operation);
        args.putParcelable(CURRENCY_KEY, accountCurrency);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdapterOperation operation = getArguments().getParcelable(OPERATION_KEY);
        Currency currency = getArguments().getParcelable(CURRENCY_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.compensation_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.pfm_detail_operation, operation.getTopString());
        props.addPropsView(R.string.pfm_detail_date, operation.getDate());
        // The account currency is used when passed; a null one falls back to the operation's
        // currency.
        props.addDetailSum(R.string.pfm_detail_amount, operation.getAmount(),
                currency != null ? currency : operation.getCurrency());
        // The loyalty settings of the currently selected bank give the name of the bonus unit.
        // Without them, or without a plural name, the formatted sum is shown alone instead of the
        // sum followed by a space and the name.
        LoyaltySettings loyalty = operation.getLoyaltySettings(BanksHelper.getSelectedBankId());
        String bonuses = NumberUtils.formatSum(operation.getBonusAmount());
        if (loyalty != null && loyalty.getPluralName() != null) {
            bonuses = bonuses + " " + loyalty.getPluralName();
        }
        props.addPropsView(R.string.compensation_bonuses, bonuses);
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.compensation_button);
        // The button is enabled only when the operation says its bonuses can be used. The click
        // handler below is attached either way, but a disabled button does not fire it.
        button.setEnabled(operation.isBonusAvailable());
        button.setOnClickListener(v -> sendRequest(new BonusCompensationRequest(operation.getPfmOperationId())
                .addListener(getVerifyListener())));
        return root;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.compensation_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_bonus_compensation", null);
    }
}
