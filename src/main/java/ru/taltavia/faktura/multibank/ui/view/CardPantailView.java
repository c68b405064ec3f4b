package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.multibank.R;

/**
 * The picture of a card with the field for the last digits of its number (registration by card).
 */
public class CardPantailView extends LinearLayout {
    public static final int PANTAIL_LENGTH = 4;

    public CardPantailView(Context context) {
        super(context);
    }

    public CardPantailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditText getEditText() {
        return findViewById(R.id.pantail);
    }

    public void updateImage(FragmentActivity activity) {
        ImageView image = findViewById(R.id.cardEnterLogo);
        if (image != null && activity != null) {
            image.setImageResource(R.drawable.logo_notext_multibank);
        }
    }

    public void setNextFocus(int id) {
        EditText editText = getEditText();
        if (editText != null) {
            editText.setNextFocusDownId(id);
            editText.setNextFocusForwardId(id);
        }
    }

    public String getValue() {
        EditText editText = getEditText();
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * @return the error text, or null when the last digits are filled in right
     */
    public String validate() {
        String value = getValue();
        if (TextUtils.isEmpty(value)) {
            return getContext().getString(R.string.card_pantail_empty);
        }
        if (value.length() != PANTAIL_LENGTH || !TextUtils.isDigitsOnly(value)) {
            return getContext().getString(R.string.card_pantail_wrong);
        }
        return null;
    }
}
