/*
 * Base for screens that act on one card, sharing the frag_product_action layout. onCreateView
 * takes the card from the arguments through CardDetailFragment.getCard. If the fragment was built
 * by withCardSearch, it shows progress and loads the accounts instead.
 * SearchCardInAccountsListener searches them using getAccountNumber and getPanTail and answers
 * through endSearchCard. Subclasses fill the screen in showCard, which runs only after both root
 * and card are set.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchCardHost;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchCardInAccountsListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;

/**
 * An action on one card on the product action screen. Opened from the card screen it has the card;
 * from a link it finds the card among the accounts by account number and the last digits of its
 * number; with neither, or no such card, it tells that the card is not found.
 */
public abstract class CardActionFragment extends DataDroidFragment implements SearchCardHost {

    private static final String ACCOUNT_NUMBER = "card_account_number";
    private static final String PAN_TAIL = "card_pan_tail";

    protected ViewState viewState;
    protected Card card;
    /**
     * Set before showCard is called, so subclasses look up their views in it.
     */
    protected View root;

    /** The fragment, to find its card by the account number and the last digits of its number. */
    protected static <T extends CardActionFragment> T withCardSearch(T fragment, String accountNumber, String panTail) {
        // A fresh bundle replaces any arguments, so the fragment carries only the two search keys.
        Bundle args = new Bundle();
        args.putString(ACCOUNT_NUMBER, accountNumber);
        args.putString(PAN_TAIL, panTail);
        fragment.setArguments(args);
        return fragment;
    }

    /** Fills the screen for the card, now known. */
    protected abstract void showCard();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        // A card found in the arguments takes precedence over the search keys.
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

    @Override
    public String getAccountNumber() {
        // Null-safe because the fragment may have been created without arguments.
        return getArguments() == null ? null : getArguments().getString(ACCOUNT_NUMBER);
    }

    @Override
    public String getPanTail() {
        return getArguments() == null ? null : getArguments().getString(PAN_TAIL);
    }

    @Override
    public void endSearchCard(Card card) {
        // Stored before showCard so that subclasses read the found card from the field.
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
}
