/*
 * Shows an invite-a-friend screen for the selected bank, with the user's and the friend's bonus in
 * roubles and a button that shares the referral text. If no bank is selected or the bank has no
 * referral hyperlink, the bonus views and the button are hidden. The back button closes the screen
 * in either case.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.ReferrerHyperlink;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.ActionUtils;

public class InviteFriendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by onClick; null when no bank is selected or the bank has no
     * referral hyperlink.
     */
    private ReferrerHyperlink hyperlink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite_friend, container, false);

        BankSettings bank = BanksHelper.getSelectedBankSettings();
        hyperlink = bank != null ? bank.getReferrerHyperlink() : null;

        if (hyperlink != null) {
            ((SumTextView) view.findViewById(R.id.you_sum_profit_invite))
                    .setSum(hyperlink.getUserBonus(), Currency.RUB);
            ((SumTextView) view.findViewById(R.id.frend_sum_profit_invite))
                    .setSum(hyperlink.getFriendBonus(), Currency.RUB);
            // The click handler is attached only when a hyperlink exists; otherwise the button is
            // hidden below.
            view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.btn).setOnClickListener(this);
        } else {
            view.findViewById(R.id.you_sum_profit_invite).setVisibility(View.GONE);
            view.findViewById(R.id.frend_sum_profit_invite).setVisibility(View.GONE);
            view.findViewById(R.id.you_profit_invite).setVisibility(View.GONE);
            view.findViewById(R.id.frend_profit_invite).setVisibility(View.GONE);
            view.findViewById(ru.taltavia.faktura.avtogradbank.R.id.btn).setVisibility(View.GONE);
        }

        view.findViewById(R.id.invite_frend_back_button).setOnClickListener(v -> onBackPressed());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (hyperlink != null) {
            // Passes the referral text and the invite_friend string resource to
            // ActionUtils.sendText.
            ActionUtils.sendText(getContext(), hyperlink.getText(), R.string.invite_friend);
        }
    }
}
