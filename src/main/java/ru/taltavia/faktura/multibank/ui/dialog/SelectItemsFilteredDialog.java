/*
 * Shows a searchable single-choice list of the items passed in the arguments, and hands the tapped
 * item to a control in the target fragment. The base dialog drives the list: addAllItems and
 * createFiltereList rebuild filterItems, and getSelectedPosition reports where the previous choice
 * sits. The adapter reads filterItems on every bind. selectedKey is filled only by
 * getSelectedPosition, so no row is highlighted before that call. Each row carries its item as the
 * view tag, and onClick reads that tag back.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.forms.SearchByItemsControl;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.SearchItemFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class SelectItemsFilteredDialog extends FilterDialog {
    private static final String PARENT_ID = "parent_id";
    private static final String FILTERED_ITEMS_KEY = "filtered_items_key";
    private static final String LAST_SELECTED_ID_KEY = "last_selected_id_key";
    private List<ComboboxAdapter.IItem> filterItems;
    private String selectedKey;

    /**
     * viewId and requestCode together let onClick find the target control through the host.
     * lastSelectedId may be null, and then no row is highlighted.
     */
    public static FilterDialog newInstance(int viewId, ArrayList<? extends ComboboxAdapter.IItem> items, String title, int requestCode, String lastSelectedId) {
        Bundle args = getParams(title, requestCode);
        args.putInt(PARENT_ID, viewId);
        args.putParcelableArrayList(FILTERED_ITEMS_KEY, items);
        args.putString(LAST_SELECTED_ID_KEY, lastSelectedId);
        FilterDialog dialog = new SelectItemsFilteredDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private List<ComboboxAdapter.IItem> getSingleItems() {
        return getArguments().getParcelableArrayList(FILTERED_ITEMS_KEY);
    }

    @Override
    public void onClick(View view) {
        // When the target fragment is not a NestedHost or is absent, the click does nothing and
        // the dialog stays open.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof SearchItemFragment.NestedHost) {
            SearchItemFragment.NestedHost host = (SearchItemFragment.NestedHost) targetFragment;
            View viewById = host.getChildById(getArguments().getInt(PARENT_ID), getTargetRequestCode());
            if (viewById instanceof SearchByItemsControl) {
                // The tag is the item stored in onBindViewHolder. The cast requires every passed
                // item to be a SelectItem, otherwise it throws ClassCastException.
                SelectItem control = (SelectItem) view.getTag();
                ((SearchByItemsControl) viewById).updateValue(control);
            }
            onBackPressed();
        }
    }

    @Override
    protected void addAllItems() {
        // Restores the full, unfiltered list from the arguments.
        filterItems = getSingleItems();
    }

    @Override
    protected void createFiltereList(String query) {
        // Case-insensitive substring match on the name, or on the address when it is not null. For
        // example, query "BANK" keeps an item named "Sberbank". An empty query keeps every item.
        filterItems = new ArrayList<>(getSingleItems().size());
        for (ComboboxAdapter.IItem singleItem : getSingleItems()) {
            if (singleItem.getName().toLowerCase().contains(query.toLowerCase())
                    || singleItem.getAddress() != null && singleItem.getAddress().toLowerCase().contains(query.toLowerCase())) {
                filterItems.add(singleItem);
            }
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new CheckedItemsAdapter(getContext());
    }

    @Override
    protected int getSelectedPosition() {
        selectedKey = getArguments().getString(LAST_SELECTED_ID_KEY);
        // The index refers to the current, possibly filtered, list. With ids ["a1", "B2"] and key
        // "b2" it returns 1. A null key or no match returns -1.
        for (int i = 0; i < filterItems.size(); i++) {
            if (selectedKey != null && selectedKey.equalsIgnoreCase(filterItems.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    protected static class Holder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after super(itemView) has set itemView, so the lookups
         * search the inflated row.
         */
        CardView logoCardView = itemView.findViewById(R.id.logo_cardView);
        TextView name = itemView.findViewById(android.R.id.text1);
        TextView hint = itemView.findViewById(android.R.id.text2);

        private Holder(View itemView) {
            super(itemView);
        }
    }

    protected class CheckedItemsAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        private CheckedItemsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // filterItems stays null until addAllItems or createFiltereList has run, and until
            // then the list reads as empty.
            return filterItems == null ? 0 : filterItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_with_logo, parent, false);
            // Every row shares the dialog as its click listener, and rows are told apart only by
            // their tag.
            view.setOnClickListener(SelectItemsFilteredDialog.this);
            return new Holder(view);
        }

        protected ComboboxAdapter.IItem getItem(int position) {
            return filterItems.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            ComboboxAdapter.IItem item = getItem(position);
            h.name.setText(item.getName());
            h.logoCardView.setVisibility(View.GONE);
            // Uses the same case-insensitive id comparison as getSelectedPosition to choose the
            // accent colour and the selected background.
            boolean selected = selectedKey != null && selectedKey.equalsIgnoreCase(item.getId());
            h.name.setTextColor(selected ? UiUtils.ACCENT_TEXT : UiUtils.PRIMARY_TEXT);
            UiUtils.setBackgroundResource(h.itemView, selected ? R.drawable.selectable_account_bg : R.drawable.selectable_item_bg);
            if (item instanceof ComboboxAdapter.HintItem) {
                h.hint.setText(((ComboboxAdapter.HintItem) item).getHint());
            }
            // onClick relies on this tag to know which item was chosen.
            h.itemView.setTag(item);
        }
    }
}
