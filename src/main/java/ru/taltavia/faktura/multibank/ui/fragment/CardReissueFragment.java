/*
 * Applies to reissue a card on the shared card-action screen. showCard shows the card's name and
 * last four digits and an optional free-text reason field. Its button, enabled by the card's
 * reissue flag, sends CardReissueRequest with the product id and the trimmed reason, and the
 * result goes to getVerifyListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.CardReissueRequest;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * An application to reissue a card, with an optional reason.
 */
public class CardReissueFragment extends CardActionFragment {

    public static Fragment newInstance(String accountNumber, String panTail) {
        return withCardSearch(new CardReissueFragment(), accountNumber, panTail);
    }

    @Override
    protected void showCard() {
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.card_reissue_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, card.getProductName());
        props.addPropsView(R.string.card_pan_tail, "•• " + card.getLast4Pan());
        EditText reason = root.findViewById(R.id.frag_action_input);
        reason.setVisibility(View.VISIBLE);
        reason.setHint(R.string.card_reissue_reason);
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.card_reissue);
        // When the card's reissue flag is false, the button stays disabled and nothing can be
        // sent.
        button.setEnabled(card.isCardReissueEnabled());
        // The reason is trimmed and not checked, so an empty or blank field sends an empty string.
        button.setOnClickListener(v -> sendRequest(new CardReissueRequest(card.getProductId(),
                reason.getText().toString().trim()).addListener(getVerifyListener())));
        viewState.setContentShow();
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
