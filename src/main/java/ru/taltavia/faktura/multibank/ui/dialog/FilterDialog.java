/*
 * Provides a searchable list screen whose data and adapter come from subclasses. getParams builds
 * the title and empty-text arguments. On creation, it loads all items, attaches the adapter and
 * scrolls to the selected position. Each text change re-filters or restores the full list,
 * refreshes the adapter and shows the empty view when nothing remains. The clear button empties
 * the field, which restores the full list through the same watcher.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;

public abstract class FilterDialog extends BaseFragment implements View.OnClickListener, AnalyticsScreen {

    private static final String EMPTY_ID_KEY = "empty_id_key";
    private static final String TITLE_STRING_KEY = "title_s_key";

    /**
     * Subclasses pass this bundle as arguments. emptyId must be a string resource id, because it
     * is passed to setText(int).
     */
    protected static Bundle getParams(String title, final int emptyId) {
        Bundle params = new Bundle();
        params.putString(TITLE_STRING_KEY, title);
        params.putInt(EMPTY_ID_KEY, emptyId);
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getLifecycleActivity(), R.layout.fragment_filter, null);
        RecyclerView recyclerView = root.findViewById(com.airbnb.lottie.R.id.content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final View empty = root.findViewById(R.id.empty);

        final View clearBtn = root.findViewById(ru.taltavia.faktura.avtogradbank.R.id.clear_btn);
        final TextView filter = root.findViewById(ru.taltavia.faktura.avtogradbank.R.id.filter);

        TextView textView = empty.findViewById(R.id.empty_text);
        // getArguments() must contain the bundle from getParams; without it this throws.
        textView.setText(getArguments().getInt(EMPTY_ID_KEY));
        ((ImageView) empty.findViewById(R.id.empty_img)).setImageResource(R.drawable.empty_search);
        TextView titleView = root.findViewById(ru.taltavia.faktura.avtogradbank.R.id.fragment_filter_title);
        titleView.setText(getArguments().getString(TITLE_STRING_KEY));
        ((ImageButton) root.findViewById(ru.taltavia.faktura.avtogradbank.R.id.fragment_filter_BackButton))
                .setOnClickListener(v -> onBackPressed());

        // Called before getAdapter(), so the adapter starts with the full item set.
        addAllItems();
        final RecyclerView.Adapter adapter = getAdapter();
        recyclerView.setAdapter(adapter);

        setSelection(recyclerView);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text filters the list; an empty field hides the clear button and
                // reloads everything.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                    createFiltereList(s.toString());
                } else {
                    clearBtn.setVisibility(View.GONE);
                    addAllItems();
                }
                // A full refresh is used because subclasses replace the item set rather than
                // reporting individual changes.
                adapter.notifyDataSetChanged();
                // The empty view is updated only here, so its visibility changes after the first
                // edit.
                empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which restores all items
                // and hides this button.
                filter.setText(null);
            }
        });
        return root;
    }

    /**
     * Called once per view creation; afterwards, the adapter must reflect the list that
     * addAllItems and createFiltereList update.
     */
    protected abstract RecyclerView.Adapter getAdapter();

    /**
     * Fills the backing list with every item; runs at view creation and whenever the filter text
     * becomes empty.
     */
    protected abstract void addAllItems();

    /**
     * Returns -1 when nothing is selected, which skips the initial scroll.
     */
    protected abstract int getSelectedPosition();

    /**
     * Replaces the backing list with the items matching s; runs on each change to non-empty text.
     */
    protected abstract void createFiltereList(String s);

    @Override
    public void setTitle() {
        // Uses the same title string as the on-screen header.
        setTitle(getArguments().getString(TITLE_STRING_KEY));
    }

    private void setSelection(RecyclerView recyclerView) {
        int selected = getSelectedPosition();
        if (selected != -1) {
            recyclerView.scrollToPosition(selected);
        }
    }
}
