/*
 * Shows a pending credit application from the arguments: its date, its amount with currency and,
 * when present, a state badge. The description and the single button depend on whether the screen
 * was opened for a pre-approved offer that has an id. If so, the button opens the offer's credit
 * products; otherwise it leads to the list of all applications.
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
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * One credit application the bank has not yet answered with variants: its date, amount and state.
 * A pre-approved offer (ppr) leads on to its credit products.
 */
public class CreditApplicationFragment extends DataDroidFragment {

    private static final String APPLICATION_KEY = "credit_application";
    private static final String PPR_KEY = "credit_application_ppr";

    private ViewState viewState;

    public static Fragment newInstance(CreditApplication application, boolean ppr) {
        CreditApplicationFragment fragment = new CreditApplicationFragment();
        Bundle args = new Bundle();
        args.putParcelable(APPLICATION_KEY, application);
        args.putBoolean(PPR_KEY, ppr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application is read on every view creation, so a rebuilt view always shows the copy
        // in the arguments.
        CreditApplication application = getArguments().getParcelable(APPLICATION_KEY);
        boolean ppr = getArguments().getBoolean(PPR_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        TextView description = root.findViewById(R.id.frag_action_description);
        LinearLayout propsLayout = root.findViewById(R.id.props);
        PropsHelper props = new PropsHelper(propsLayout);
        props.addPropsView(R.string.credit_application_date, application.getDate());
        // When formatCurrency gives null, the amount stands alone; otherwise the currency follows
        // the sum after a space.
        String currency = SumTextView.formatCurrency(application.getAnyCurrency(), false);
        props.addPropsView(R.string.loan_amount, NumberUtils.formatSum(application.getAnyAmount())
                + (currency == null ? "" : " " + currency));
        // The state view is added only for an application that has a state.
        if (application.getState() != null) {
            StateView stateView = new StateView(getContext());
            stateView.setState(application.getState());
            propsLayout.addView(stateView);
        }
        TextView button = root.findViewById(R.id.frag_action_button);
        // Both the ppr flag and an id are needed. A ppr screen whose application has no id falls
        // back to the review text and the list of applications.
        if (ppr && application.getPprId() != null) {
            description.setText(R.string.application_ppr_description);
            button.setText(R.string.credit_application_choose);
            button.setOnClickListener(v -> innerClick(CreditProductsFragment.newInstance(application.getPprId())));
        } else {
            description.setText(R.string.credit_application_in_review);
            button.setText(R.string.credit_application_all);
            button.setOnClickListener(v -> innerClick(new CreditApplicationsFragment()));
        }
        return root;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loan_application);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_credit_application", null);
    }
}
