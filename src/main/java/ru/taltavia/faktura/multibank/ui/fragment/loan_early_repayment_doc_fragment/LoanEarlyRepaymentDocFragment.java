/*
 * Shows the details of a loan early-repayment application, with a revoke option and a revoke info
 * block. Data arrives in setDocViewData as a parcelled LoanEarlyRepaymentDocView and is passed to
 * a Koin view model. Observers set up in onCreateView react to it: the can-revoke flag rebuilds
 * the options menu, and the revoke info fills or hides its block. The doc view is saved into the
 * instance state under SAVED_DOC_VIEW.
 */
package ru.taltavia.faktura.multibank.ui.fragment.loan_early_repayment_doc_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.koin.java.standalone.KoinJavaComponent;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.LoanEarlyRepaymentDoc;
import ru.taltavia.faktura.multibank.model.LoanEarlyRepaymentDocView;
import ru.taltavia.faktura.multibank.model.RevokeType;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.ui.fragment.AbstractDocFragment;
import ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.RevokeReasonFragment;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of an application for early repayment of a loan; it can be revoked while the bank
 * allows it, and the revoke info block shows the outcome.
 */
public class LoanEarlyRepaymentDocFragment extends AbstractDocFragment {

    /**
     * Fetched from Koin in the constructor, so it exists before any view is created.
     */
    private final ILoanEarlyRepaymentDocFragmentViewModel viewModel;
    private LoanEarlyRepaymentDocView docView;
    private View revokeInfoView;
    private TextView revokeInfoStatus;
    private TextView revokeInfoReason;
    private TextView revokeInfoDate;
    /**
     * Cached copy of the view model's flag, read when the options menu is built.
     */
    private boolean canRevoke;

    public static Fragment newInstance(LoanEarlyRepaymentDoc doc) {
        LoanEarlyRepaymentDocFragment fragment = new LoanEarlyRepaymentDocFragment();
        fragment.setArguments(createArguments(doc));
        return fragment;
    }

    public LoanEarlyRepaymentDocFragment() {
        viewModel = KoinJavaComponent.get(ILoanEarlyRepaymentDocFragmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout, so the revoke views can be looked up only after this
        // call.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        revokeInfoView = root.findViewById(R.id.revokeInfo);
        revokeInfoStatus = root.findViewById(R.id.revokeInfoStatus);
        revokeInfoReason = root.findViewById(R.id.revokeInfoReason);
        revokeInfoDate = root.findViewById(R.id.revokeInfoDate);

        // The observers are bound to the fragment's own lifecycle.
        viewModel.canRevokeData().observe(this, canRevoke -> {
            LoanEarlyRepaymentDocFragment.this.canRevoke = canRevoke;
            // Invalidating the menu makes onCreateOptionsMenu run again with the new flag.
            invalidateOptionsMenu();
        });
        viewModel.revokeInfoData().observe(this, revokeInfo -> {
            // The block is hidden when there is no info, or when the status comment, reason and
            // date are all empty. If any one is present, the block shows all three.
            if (revokeInfo == null || (revokeInfo.getStatus().getComment().isEmpty()
                    && revokeInfo.getReason().isEmpty() && revokeInfo.getDate().isEmpty())) {
                revokeInfoView.setVisibility(View.GONE);
                return;
            }
            revokeInfoView.setVisibility(View.VISIBLE);
            revokeInfoStatus.setText(revokeInfo.getStatus().getComment());
            revokeInfoReason.setText(getString(R.string.revoke_reason_text, revokeInfo.getReason()));
            // The date is appended directly to the label text.
            revokeInfoDate.setText(getString(R.string.revoke_date) + revokeInfo.getDate());
        });
        return root;
    }

    @Override
    public void setDocViewData(Bundle data) {
        // A null bundle leaves docView null; the common props then get null states, and the
        // content is still shown.
        docView = data == null ? null : data.<LoanEarlyRepaymentDocView>getParcelable(SAVED_DOC_VIEW);
        showCommonProps(docView == null ? null : docView.getStates());
        if (docView != null) {
            viewModel.updateCanRevoke(docView.isCanRevoke());
            if (docView.getRevokeInfo() != null) {
                // Revoke info is pushed only when present, so a missing one leaves the earlier
                // value in the view model.
                viewModel.updateRevokeInfo(docView.getRevokeInfo());
            }
        }
        viewState.setContentShow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current doc view, which may be null, under the key setDocViewData reads.
        outState.putParcelable(SAVED_DOC_VIEW, docView);
    }

    @Override
    public DialogFragment createSendPrintedFormDialog() {
        // The e-mail dialog gets this document's id under its own argument key.
        return SendPrintedFormByEmailDialog.newInstance("loanEarlyRepayDocId", doc.getId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The menu is cleared and rebuilt, with the revoke item present only while canRevoke is
        // true.
        inflater.inflate(canRevoke ? R.menu.menu_send_and_revoke : R.menu.menu_send_application, menu);
    }

    @Override
    public void createRevokeReasonFragment() {
        // Opens the revoke-reason screen for this document, marked with the early-repayment revoke
        // type.
        innerClick(RevokeReasonFragment.Companion.newInstance(RevokeType.LOAN_EARLY_REPAY, doc.getId()));
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loan_early_repayment_doc_detail", null);
    }
}
