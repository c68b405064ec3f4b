/*
 * Base class for server searches driven by one text field. onViewCreated wires up the field and
 * the clear and back buttons. Each text change updates the clear button and passes the text to
 * onSearchTextChanged, while getSearchString and fillSearch read and write the same field.
 * Subclasses must implement ItemSearchByServerAdapter.Host for getAdapter to work.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.adapter.ItemSearchByServerAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * A search on the server by the text typed into the screen's own field (R.id.filter of
 * fragment_filter): each change of the text searches again; the clear button empties the field.
 */
public abstract class SearchTextByServerFragment extends SearchByServerFragment {
    protected TextView textView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_filter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view is looked up by id and may be missing from a subclass layout, so each one is
        // null-checked before use.
        textView = view.findViewById(R.id.filter);
        View clear = view.findViewById(R.id.clear_btn);
        if (clear != null) {
            clear.setOnClickListener(v -> textView.setText(null));
        }
        View back = view.findViewById(R.id.fragment_filter_BackButton);
        if (back != null) {
            back.setOnClickListener(v -> {
                UiUtils.hideKeyboard(getLifecycleActivity());
                onBackPressed();
            });
        }
        if (textView != null) {
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button's visibility follows the text only from the first change
                    // on; before that, the layout decides.
                    if (clear != null) clear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    onSearchTextChanged(s.toString(), true);
                }
            });
            // onEditorAction is wired up only when the subclass declares
            // TextView.OnEditorActionListener, because this class itself does not.
            if (this instanceof TextView.OnEditorActionListener) {
                textView.setOnEditorActionListener((TextView.OnEditorActionListener) this);
            }
            textView.requestFocus();
        }
    }

    /**
     * Whether the search looks for banks (the address search's list shows them its own way).
     */
    public boolean isBankSearch() {
        return false;
    }

    /**
     * The keyboard's search key: the keyboard goes away and the results found stay.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and done keys hide the keyboard and consume the action; any other action
        // returns false and is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            UiUtils.hideKeyboard(getLifecycleActivity());
            return true;
        }
        return false;
    }

    @Override
    public String getSearchString() {
        // The text is trimmed, and the result is an empty string when the layout has no field.
        return textView == null ? "" : textView.getText().toString().trim();
    }

    /**
     * Puts a text into the field as if typed (a recent search that was tapped).
     */
    @Override
    public void fillSearch(String content) {
        if (textView != null) textView.setText(content);
    }

    /**
     * The results of the subclass's search (the subclass is the adapter's host).
     */
    @Override
    protected SearchByServerAdapter getAdapter() {
        // Throws ClassCastException unless the subclass implements ItemSearchByServerAdapter.Host.
        return new ItemSearchByServerAdapter((ItemSearchByServerAdapter.Host) this);
    }
}
