package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.fragment.pfm_operation_detail_fragment.IPfmOperationDetailViewModel;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * One operation of the history: its sum, date, payer and payee, purpose, category and details; a
 * repeatable payment can be made again from here.
 */
public class PfmOperationDetailFragment extends DataDroidFragment {
    private static final String OPERATION = "pfm_operation";

    /**
     * A list of operations the detail screen can find an operation in (after it was changed).
     */
    public interface Host {
        PfmOperation getOperationById(long pfmOperationId);
    }

    private final IPfmOperationDetailViewModel viewModel = KoinJavaComponent.get(IPfmOperationDetailViewModel.class);
    private PfmOperation operation;

    public static PfmOperationDetailFragment newInstance(PfmOperation operation) {
        PfmOperationDetailFragment fragment = new PfmOperationDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(OPERATION, operation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = getArguments() == null ? null : getArguments().getParcelable(OPERATION);
        if (operation != null) {
            viewModel.updateOperation(operation);
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_props_ui, container, false);
        if (operation == null) return view;
        TextView title = view.findViewById(R.id.title);
        title.setText(operation.getTopString());
        PropsHelper helper = new PropsHelper((LinearLayout) view.findViewById(R.id.props_container), true);
        if (operation.getAmount() != null) {
            helper.addDetailSum(operation.getAmount() > 0 ? R.string.detail_amount_crediting : R.string.detail_amount_debiting,
                    operation.getAmount(), operation.getCurrency());
        }
        if (operation.getCommissionAmount() != null) {
            helper.addDetailSum(R.string.commission_sum, operation.getCommissionAmount(), operation.getCommissionCurrency());
        }
        helper.addPropsView(R.string.detail_data, !TextUtils.isEmpty(operation.getOperDateTime())
                ? operation.getOperDateTime() : operation.getDate());
        helper.addPropsView(R.string.detail_payer, operation.getPayerName());
        helper.addPropsView(R.string.account_props_number, operation.getPayerAccountNumber());
        helper.addPropsView(R.string.detail_payee, operation.getPayeeName());
        helper.addPropsView(R.string.account_props_number, operation.getPayeeAccountNumber());
        helper.addPropsView(R.string.payment_purpose, operation.getPurpose());
        PfmCategory category = operation.getPfmCategory();
        if (category != null) {
            helper.addPropsView(R.string.operation_category, category.getName());
        }
        helper.addPropsView(R.string.detail_operation, operation.getDetails());
        helper.addPropsView(R.string.operation_address, operation.getAddress());
        helper.addPropsView(R.string.detail_additional_comment, operation.getAdditionalComment());

        Button repeat = view.findViewById(R.id.btn);
        if (operation.canRepeat()) {
            repeat.setVisibility(View.VISIBLE);
            repeat.setText(R.string.operation_repeat);
            repeat.setOnClickListener(v -> repeatPayment());
        }
        return view;
    }

    /**
     * Opens the payment form of the operation again with its values (by its PFM operation id).
     */
    private void repeatPayment() {
        Analytics.logEvent("history_repeat_payment");
        Bundle args = new Bundle();
        args.putLong(PaymentFragment.PFM_OPERATION_ID_KEY, operation.getPfmOperationId());
        TransferOtherFragment fragment = TransferOtherFragment.newInstance(TransferOtherFragment.Section.OTHER_ACC_OTHER_BANK);
        fragment.getArguments().putAll(args);
        innerClick(fragment);
    }

    /**
     * Colours the screen's bar after the colour of the operation's category.
     */
    public void changeAppbarColor() {
        if (!(getLifecycleActivity() instanceof BaseActivity) || operation == null) return;
        PfmCategory category = operation.getPfmCategory();
        BaseActivity activity = (BaseActivity) getLifecycleActivity();
        if (activity.getToolbar() != null) {
            activity.getToolbar().setBackgroundColor(category != null && category.getColor() != 0
                    ? category.getColor() : ContextCompat.getColor(activity, R.color.toolbar_bg));
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.operation_detail_title);
        changeAppbarColor();
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_operation_detail", null);
    }
}
