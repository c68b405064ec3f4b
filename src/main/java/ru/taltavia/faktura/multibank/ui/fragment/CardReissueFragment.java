package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchCardHost;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchCardInAccountsListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.CardReissueRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * An application to reissue a card, with an optional reason. Opened from the card screen it has
 * the card; from a link it finds the card by account number and the last digits of its number.
 */
public class CardReissueFragment extends DataDroidFragment implements SearchCardHost {

    private static final String ACCOUNT_NUMBER = "reissue_account_number";
    private static final String PAN_TAIL = "reissue_pan_tail";

    private ViewState viewState;
    private Card card;
    private View root;

    public static Fragment newInstance(String accountNumber, String panTail) {
        CardReissueFragment fragment = new CardReissueFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_NUMBER, accountNumber);
        args.putString(PAN_TAIL, panTail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        card = CardDetailFragment.getCard(getArguments());
        if (card != null) {
            showCard();
        } else if (getAccountNumber() != null && getPanTail() != null) {
            viewState.setProgressShow();
            sendRequest(GetFinancesRequest.newAccountsRequest().addListener(new SearchCardInAccountsListener(this)));
        } else {
            viewState.setEmptyShow(R.string.card_not_found);
        }
        return root;
    }

    private void showCard() {
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.card_reissue_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, card.getProductName());
        props.addPropsView(R.string.card_pan_tail, "•• " + card.getLast4Pan());
        EditText reason = root.findViewById(R.id.frag_action_input);
        reason.setVisibility(View.VISIBLE);
        reason.setHint(R.string.card_reissue_reason);
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.card_reissue);
        button.setEnabled(card.isCardReissueEnabled());
        button.setOnClickListener(v -> sendRequest(new CardReissueRequest(card.getProductId(),
                reason.getText().toString().trim()).addListener(getVerifyListener())));
        viewState.setContentShow();
    }

    @Override
    public String getAccountNumber() {
        return getArguments() == null ? null : getArguments().getString(ACCOUNT_NUMBER);
    }

    @Override
    public String getPanTail() {
        return getArguments() == null ? null : getArguments().getString(PAN_TAIL);
    }

    @Override
    public void endSearchCard(Card card) {
        this.card = card;
        if (card == null) {
            viewState.setEmptyShow(R.string.card_not_found);
        } else {
            showCard();
        }
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.card_reissue);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_reissue", null);
    }
}
