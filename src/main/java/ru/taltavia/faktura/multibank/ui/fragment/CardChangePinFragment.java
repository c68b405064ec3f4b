/*
 * Sets a new card PIN on the shared card-action screen. showCard turns both inputs into masked
 * numeric fields limited to four digits and checks them on click. It then sends
 * ChangeCardPinRequest with the card's product id, and the result goes to getVerifyListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChangeCardPinRequest;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Sets a new PIN of a card: entered twice, four digits.
 */
public class CardChangePinFragment extends CardActionFragment {

    /**
     * Used both to cap typing and to check the length on click.
     */
    private static final int PIN_LENGTH = 4;

    public static Fragment newInstance(String accountNumber, String panTail) {
        return withCardSearch(new CardChangePinFragment(), accountNumber, panTail);
    }

    @Override
    protected void showCard() {
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.card_pin_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        props.addPropsView(R.string.product_name, card.getProductName());
        props.addPropsView(R.string.card_pan_tail, "•• " + card.getLast4Pan());
        EditText pin = root.findViewById(R.id.frag_action_input);
        EditText repeat = root.findViewById(R.id.frag_action_input_second);
        for (EditText input : new EditText[]{pin, repeat}) {
            input.setVisibility(View.VISIBLE);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // The filter stops typing past four digits, but a shorter PIN can still be entered,
            // which the click handler checks.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        }
        pin.setHint(R.string.card_pin_new);
        repeat.setHint(R.string.card_pin_repeat);
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.change_card_pin_short);
        // The button is enabled by the card's own flag; when it is false, no PIN can be sent from
        // here.
        button.setEnabled(card.isChangePinEnabledByRequestOrUrl());
        button.setOnClickListener(v -> {
            String value = pin.getText().toString();
            // Example: "123" puts the length error on the first field, with 4 formatted into the
            // message.
            if (value.length() != PIN_LENGTH) {
                pin.setError(getString(R.string.card_pin_length_error, PIN_LENGTH));
            } else if (!value.equals(repeat.getText().toString())) {
                repeat.setError(getString(R.string.card_pin_mismatch));
            } else {
                // Only the first field's value is sent; at this point it equals the repeat.
                sendRequest(new ChangeCardPinRequest(card.getProductId(), value).addListener(getVerifyListener()));
            }
        });
        viewState.setContentShow();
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
