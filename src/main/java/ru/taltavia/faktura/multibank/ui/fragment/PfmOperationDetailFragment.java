/*
 * Shows one history operation and keeps its revoke status current. onCreate takes the operation
 * from the arguments, swaps in a fresher copy from a Host target when there is one, and hands it
 * to the view model. onCreateView lays out the details and action buttons, and observes the view
 * model's revoke flag and revoke info. Each time the view is made or the screen is shown again, a
 * states request goes out. StatesListener writes the answer into the view model and the state
 * view, and the observers then reflect it.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.FragmentNotVisibleRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.PaymentStatesRequest;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.RevokeInfo;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment.IPfmOperationDetailViewModel;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * One operation of the history: its sums, payer and payee, purpose and state, with the actions
 * the operation allows (repeat, save as a template, send the printed form, bonus compensation,
 * revoke while the bank still allows it).
 */
public class PfmOperationDetailFragment extends DataDroidFragment {

    private static final String OPERATION_KEY = "pfm_operation_key";

    /**
     * Resolved from Koin when the fragment is constructed. It carries the operation and the revoke
     * flag and info that the observers in onCreateView follow, so the listener only has to update
     * it.
     */
    private final IPfmOperationDetailViewModel viewModel =
            KoinJavaComponent.get(IPfmOperationDetailViewModel.class);
    /**
     * Read by the buttons' action calls and by StatesListener, so it must be set in onCreate
     * before the view is made.
     */
    private PfmOperation operation;
    private ViewState viewState;
    private Button revokeButton;
    private View revokeInfoView;
    private TextView revokeInfoStatus;
    private TextView revokeInfoReason;
    private TextView revokeInfoDate;
    private StateView stateView;

    public static Fragment newInstance(PfmOperation operation) {
        PfmOperationDetailFragment fragment = new PfmOperationDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(OPERATION_KEY, operation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the operation: a fragment made without newInstance has no
        // arguments and fails here.
        operation = getArguments().getParcelable(OPERATION_KEY);
        // The list that opened the screen may hold a fresher copy (after a revoke, say).
        Fragment target = getTargetFragment();
        if (target instanceof Host) {
            PfmOperation fresh = ((Host) target).getOperationById(operation.getPfmOperationId());
            if (fresh != null) operation = fresh;
        }
        // The view model is told only after the possible swap, so it starts from the freshest
        // copy.
        viewModel.updateOperation(operation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_doc, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        revokeInfoView = root.findViewById(R.id.revokeInfo);
        revokeInfoStatus = root.findViewById(R.id.revokeInfoStatus);
        revokeInfoReason = root.findViewById(R.id.revokeInfoReason);
        revokeInfoDate = root.findViewById(R.id.revokeInfoDate);

        LinearLayout props = root.findViewById(R.id.props);
        PropsHelper propsHelper = new PropsHelper(props, true);
        stateView = root.findViewById(R.id.state);
        // The state known so far is shown at once as a one-element list; the server's list
        // replaces it when StatesListener answers.
        if (operation.getState() != null) {
            ArrayList<State> states = new ArrayList<>();
            states.add(operation.getState());
            stateView.setStates(operation, states, getLifecycleActivity());
        }
        propsHelper.addPropsView(R.string.pfm_detail_operation, operation.getTopString());
        propsHelper.addDetailSum(R.string.pfm_detail_amount, operation.getAmount(), operation.getCurrency());
        if (operation.getCommissionAmount() != null) {
            propsHelper.addDetailSum(R.string.pfm_detail_commission, operation.getCommissionAmount(),
                    operation.getCommissionCurrency());
        }
        // The operation's own date-time is preferred; getDate() is shown only when it is null.
        propsHelper.addPropsView(R.string.pfm_detail_date, operation.getOperDateTime() != null
                ? operation.getOperDateTime() : operation.getDate());
        propsHelper.addPropsView(R.string.pfm_detail_payer, operation.getPayerName());
        propsHelper.addPropsView(R.string.pfm_detail_payer_account, operation.getPayerAccountNumber());
        propsHelper.addPropsView(R.string.pfm_detail_payee, operation.getPayeeName());
        propsHelper.addPropsView(R.string.pfm_detail_payee_account, operation.getPayeeAccountNumber());
        propsHelper.addPropsView(R.string.pfm_detail_purpose, operation.getPurpose());
        if (operation.getPfmCategory() != null) {
            propsHelper.addPropsView(R.string.pfm_detail_category, operation.getPfmCategory().getName());
        }
        propsHelper.addPropsView(R.string.pfm_detail_comment, operation.getAdditionalComment());
        // The bonus row needs both the flag and a sum, while the bonus button below needs only the
        // flag.
        if (operation.isBonusAvailable() && operation.getBonusAmount() != null) {
            propsHelper.addPropsView(R.string.pfm_detail_bonus, NumberUtils.formatSum(operation.getBonusAmount()));
        }

        // The operation's own action() tells the buttons apart by these ids.
        if (operation.canRepeat()) addActionButton(props, R.id.repeat_btn, R.string.pfm_action_repeat);
        if (operation.canAddToFavorite()) addActionButton(props, R.id.favorite_btn, R.string.pfm_action_favorite);
        if (operation.canSendPrintedForm()) addActionButton(props, R.id.send_btn, R.string.menu_send);
        if (operation.isBonusAvailable()) addActionButton(props, R.id.bonus_btn, R.string.pfm_action_bonus);
        // The revoke button is always created but starts hidden. Only a canRevoke value of exactly
        // true from the view model shows it, so null or false keeps it gone.
        revokeButton = addActionButton(props, R.id.revoke_btn, R.string.menu_revoke);
        revokeButton.setVisibility(View.GONE);

        // Observed with the fragment as lifecycle owner; the values come from StatesListener
        // through the view model.
        viewModel.canRevokeData().observe(this, canRevoke ->
                revokeButton.setVisibility(Boolean.TRUE.equals(canRevoke) ? View.VISIBLE : View.GONE));
        viewModel.revokeInfoData().observe(this, this::showRevokeInfo);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requested only after the view exists, because the listener writes into stateView.
        requestStates();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // shown again when a screen opened from here closes (a revoke changes the states)
        if (!hidden) requestStates();
    }

    /**
     * Whether the payment can still be revoked, and its states, are the server's to say. An
     * earlier answered request must not count as a running one.
     */
    private void requestStates() {
        PaymentStatesRequest request = new PaymentStatesRequest(operation);
        requestList.remove(request);
        sendRequest(request.addListener(new StatesListener(this)), false);
    }

    /**
     * Appends a full-width button below the props rows and returns it, so the caller can keep a
     * reference, as it does for the revoke button.
     */
    private Button addActionButton(LinearLayout container, int id, int text) {
        Button button = new Button(container.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(v -> operation.action(v, this));
        container.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void showRevokeInfo(RevokeInfo revokeInfo) {
        // The block is hidden when there is no info, no status, or when comment, reason and date
        // are all empty. For example, a status comment "", reason "" and date "" hide it, while a
        // date alone shows it.
        if (revokeInfo == null || revokeInfo.getStatus() == null || (TextUtils.isEmpty(revokeInfo.getStatus().getComment())
                && revokeInfo.getReason().isEmpty() && revokeInfo.getDate().isEmpty())) {
            revokeInfoView.setVisibility(View.GONE);
            return;
        }
        revokeInfoView.setVisibility(View.VISIBLE);
        revokeInfoStatus.setText(revokeInfo.getStatus().getComment());
        // The reason goes into a format string; the date is appended to its label.
        revokeInfoReason.setText(getString(R.string.revoke_reason_text, revokeInfo.getReason()));
        revokeInfoDate.setText(getString(R.string.revoke_date) + revokeInfo.getDate());
    }

    /**
     * The toolbar takes the colour of the operation's category, as the category screens do.
     */
    public void changeAppbarColor() {
        // The activity must be a BaseActivity. Nothing happens before the fragment is attached or
        // when there is no action bar.
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity == null || activity.getSupportActionBar() == null) return;
        // The accent colour is the fallback when the operation has no category or its category
        // colour equals UiUtils.TRANSPARENT.
        int color = ContextCompat.getColor(activity, R.color.accent_color);
        int categoryColor = operation.getPfmCategory() == null ? UiUtils.TRANSPARENT : operation.getPfmCategory().getColor();
        if (categoryColor != UiUtils.TRANSPARENT) {
            color = categoryColor;
        }
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.pfm_detail_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_operation_detail", null);
    }

    /**
     * A list of operations that can hand over the current copy of one of them.
     */
    public interface Host {
        /**
         * onCreate treats a null result as "no fresher copy" and keeps the argument copy.
         */
        PfmOperation getOperationById(long pfmOperationId);
    }

    private static class StatesListener extends FragmentNotVisibleRequestListener<PfmOperationDetailFragment> {

        StatesListener(PfmOperationDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle resultData) {
            // Bundle.getBoolean gives false when the key is missing, so an answer without
            // canRevoke hides the revoke button.
            fragment.viewModel.updateCanRevoke(resultData.getBoolean("canRevoke"));
            ArrayList<State> states = resultData.getParcelableArrayList("states");
            // A null or empty list leaves the states already shown.
            if (states != null && !states.isEmpty()) {
                fragment.stateView.setStates(fragment.operation, states, fragment.getLifecycleActivity());
                // setStates stores the newest state in the operation; the view shows it too
                fragment.stateView.setState(fragment.operation.getState());
            }
            RevokeInfo revokeInfo = resultData.getParcelable("revokeInfo");
            // A missing revokeInfo leaves the view model's earlier value, so the block keeps what
            // it showed.
            if (revokeInfo != null) {
                fragment.viewModel.updateRevokeInfo(revokeInfo);
            }
        }
    }
}
