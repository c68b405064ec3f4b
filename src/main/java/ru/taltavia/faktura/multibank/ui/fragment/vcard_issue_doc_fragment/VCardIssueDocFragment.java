/*
 * Shows the details of an application for a virtual card: its state, linked account, funding,
 * commission and total amounts, and the account to debit. These are added as rows through the base
 * class's propsHelper, together with an optional revocation block and a menu that offers revoke
 * only when allowed. setDocViewData takes VCardIssueDocView from the saved state and pushes its
 * revoke flag and revoke info into the view model from Koin. The observers registered in
 * onCreateView react by rebuilding the menu and showing or hiding the revoke block. The same
 * docView is written back under "saved_bundle_data" when state is saved.
 */
package ru.taltavia.faktura.multibank.ui.fragment.vcard_issue_doc_fragment;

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
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.RevokeType;
import ru.taltavia.faktura.multibank.model.VCardIssueDoc;
import ru.taltavia.faktura.multibank.model.VCardIssueDocView;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.ui.fragment.AbstractDocFragment;
import ru.taltavia.faktura.multibank.ui.fragment.revoke_reason_fragment.RevokeReasonFragment;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class VCardIssueDocFragment extends AbstractDocFragment {

    private IVCardIssueDocFragmentViewModel vCardIssueDocFragmentViewModel;
    private VCardIssueDocView docView;
    private View revokeInfoView;
    private TextView revokeInfoStatus;
    private TextView revokeInfoReason;
    private TextView revokeInfoDate;
    /**
     * Mirrors the view model's flag for onCreateOptionsMenu; it starts false, so the plain send
     * menu is shown until a true value arrives.
     */
    private boolean canRevoke;


    /**
     * Puts the document into the arguments under "arg_doc_for_fragment_key"; the doc read below is
     * a field of the base class.
     */
    public static Fragment newInstance(VCardIssueDoc doc) {
        VCardIssueDocFragment f = new VCardIssueDocFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg_doc_for_fragment_key", doc);
        f.setArguments(args);

        return f;
    }

    public VCardIssueDocFragment() {
        vCardIssueDocFragmentViewModel = KoinJavaComponent.get(IVCardIssueDocFragmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        revokeInfoView = root.findViewById(R.id.revokeInfo);
        revokeInfoStatus = root.findViewById(R.id.revokeInfoStatus);
        revokeInfoReason = root.findViewById(R.id.revokeInfoReason);
        revokeInfoDate = root.findViewById(R.id.revokeInfoDate);

        // Each new value invalidates the options menu so onCreateOptionsMenu runs again with the
        // updated flag.
        vCardIssueDocFragmentViewModel.canRevokeData().observe(this, canRevoke -> {
            VCardIssueDocFragment.this.canRevoke = canRevoke;
            invalidateOptionsMenu();
        });

        vCardIssueDocFragmentViewModel.revokeInfoData().observe(this, revokeInfo -> {
            // Hides the block when the info is null or when its status comment, reason and date
            // are all empty; a non-null info is expected to have a non-null status.
            if (revokeInfo == null ||
                (revokeInfo.getStatus().getComment().isEmpty()
                    && revokeInfo.getReason().isEmpty()
                    && revokeInfo.getDate().isEmpty())) {
                revokeInfoView.setVisibility(View.GONE);
                return;
            }

            revokeInfoView.setVisibility(View.VISIBLE);
            revokeInfoStatus.setText(revokeInfo.getStatus().getComment());
            // The reason is formatted into a string resource, while the date is appended directly
            // after the label with nothing added between them.
            revokeInfoReason.setText(getString(R.string.revoke_reason_text, revokeInfo.getReason()));
            String textDate = getString(R.string.revoke_date) + revokeInfo.getDate();
            revokeInfoDate.setText(textDate);
        });

        return root;
    }


    @Override
    public void setDocViewData(Bundle savedState) {
        // docView comes only from saved state; when there is none, only the title is added before
        // the content is shown.
        docView = savedState == null ? null : savedState.<VCardIssueDocView>getParcelable("saved_bundle_data");
        propsHelper.addTitle(getString(R.string.application_for_product, StringUtils.generateHint(doc.getNumber(), doc.getDate(), true)));
        if (docView != null) {
            ((StateView)viewState.getContent().findViewById(R.id.state))
                .setStates(doc, docView.getStates(), getLifecycleActivity());
            propsHelper.addPropsView(R.string.virtual_card_attach_to, docView.getLinkToAccount());
            // All three amounts are shown in roubles.
            propsHelper.addDetailSum(R.string.virtual_card_add_funds, docView.getAmount(), Currency.RUB);
            propsHelper.addDetailSum(R.string.virtual_card_commission, docView.getCommissionAmount(), Currency.RUB);
            propsHelper.addDetailSum(R.string.virtual_card_total, docView.getTotalAmount(), Currency.RUB);
            propsHelper.addPropsView(R.string.virtual_card_account_to_debit_doc, docView.getAccountDebitNumber());

            // Updating the view model triggers the observers from onCreateView, which set the menu
            // and the revoke block.
            vCardIssueDocFragmentViewModel.updateCanRevoke(docView.isCanRevoke());
            vCardIssueDocFragmentViewModel.updateRevokeInfo(docView.getRevokeInfo());
        }

        // The content is shown whether or not docView was found.
        viewState.setContentShow();
    }

    @Override
    public DialogFragment createSendPrintedFormDialog() {
        return SendPrintedFormByEmailDialog.newInstance(
            "vCardIssueDocId", doc.getId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_bundle_data", docView);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_v_issue_doc_detail", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means each invalidation replaces the items instead of adding to them.
        menu.clear();
        if (canRevoke) {
            inflater.inflate(R.menu.menu_send_and_revoke, menu);
        } else {
            inflater.inflate(R.menu.menu_send_application, menu);
        }
    }

    @Override
    public void createRevokeReasonFragment() {
        // Opens the reason form for this document's id, tagged with the virtual card issue revoke
        // type.
        innerClick(RevokeReasonFragment.Companion.newInstance(RevokeType.VCARD_ISSUE, doc.getId()));
    }

}
