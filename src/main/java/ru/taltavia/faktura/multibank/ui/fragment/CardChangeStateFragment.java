/*
 * Blocks or unblocks the card taken from the arguments, on the shared card-action screen. The lock
 * flag fixed by the lock() or unlock() factory chooses the description, button text, request,
 * title and analytics screen name. The request goes out only when the client presses the button,
 * and its result goes to getVerifyListener. Without a card, only card-not-found is shown.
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
import ru.taltavia.faktura.multibank.api.datadroid.request.CardStateRequest;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.CardDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Blocks or unblocks the card of the card screen, after the client confirms.
 */
public class CardChangeStateFragment extends DataDroidFragment {

    /**
     * When this key is missing, both onCreateView and setTitle default to locking.
     */
    private static final String LOCK_KEY = "card_state_lock";

    private ViewState viewState;
    /**
     * Filled in onCreateView; setTitle reads the argument itself instead of this field.
     */
    private boolean lock;

    public static Fragment lock() {
        return newInstance(true);
    }

    public static Fragment unlock() {
        return newInstance(false);
    }

    /**
     * Private so that instances come only from lock() and unlock().
     */
    private static Fragment newInstance(boolean lock) {
        CardChangeStateFragment fragment = new CardChangeStateFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOCK_KEY, lock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lock = getArguments().getBoolean(LOCK_KEY, true);
        Card card = CardDetailFragment.getCard(getArguments());
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        // Without a card no button is set up, so no request can be sent.
        if (card == null) {
            viewState.setEmptyShow(R.string.card_not_found);
            return root;
        }
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(
                lock ? R.string.card_lock_description : R.string.card_unlock_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, card.getProductName());
        props.addPropsView(R.string.card_pan_tail, "•• " + card.getLast4Pan());
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(lock ? R.string.lock_card : R.string.unlock_card);
        // The click builds the lock or unlock request for the card's product id and sends it.
        button.setOnClickListener(v -> sendRequest((lock ? CardStateRequest.lock(card.getProductId())
                : CardStateRequest.unlock(card.getProductId())).addListener(getVerifyListener())));
        return root;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(getArguments() != null && getArguments().getBoolean(LOCK_KEY, true) ? R.string.lock_card : R.string.unlock_card);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView(lock ? "screen_card_lock" : "screen_card_unlock", null);
    }
}
