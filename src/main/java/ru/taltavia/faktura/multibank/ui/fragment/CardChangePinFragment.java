package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangeCardPinRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Sets a new PIN of a card: entered twice, four digits. Opened from the card screen it has the
 * card; from a link it finds the card by account number and the last digits of its number (or, with
 * no such data, the newest card that allows a PIN change).
 */
public class CardChangePinFragment extends DataDroidFragment implements SearchCardHost {

    private static final String ACCOUNT_NUMBER = "pin_account_number";
    private static final String PAN_TAIL = "pin_pan_tail";

    private static final int PIN_LENGTH = 4;

    private ViewState viewState;
    private Card card;
    private View root;

    public static Fragment newInstance(String accountNumber, String panTail) {
        CardChangePinFragment fragment = new CardChangePinFragment();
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
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.card_pin_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, card.getProductName());
        props.addPropsView(R.string.card_pan_tail, "•• " + card.getLast4Pan());
        EditText pin = root.findViewById(R.id.frag_action_input);
        EditText repeat = root.findViewById(R.id.frag_action_input_second);
        for (EditText input : new EditText[]{pin, repeat}) {
            input.setVisibility(View.VISIBLE);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        }
        pin.setHint(R.string.card_pin_new);
        repeat.setHint(R.string.card_pin_repeat);
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.change_card_pin_short);
        button.setEnabled(card.isChangePinEnabledByRequestOrUrl());
        button.setOnClickListener(v -> {
            String value = pin.getText().toString();
            if (value.length() != PIN_LENGTH) {
                pin.setError(getString(R.string.card_pin_length_error, PIN_LENGTH));
            } else if (!value.equals(repeat.getText().toString())) {
                repeat.setError(getString(R.string.card_pin_mismatch));
            } else {
                sendRequest(new ChangeCardPinRequest(card.getProductId(), value).addListener(getVerifyListener()));
            }
        });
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
        setTitle(R.string.change_card_pin_short);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_change_pin", null);
    }
}
