/*
 * Supplies a searchable single-choice list of Item objects to the FilterDialog base by overriding
 * its hooks. addAllItems and createFiltereList fill filterItems, which the inner adapter reads for
 * count and rows, and getSelectedPosition finds the row holding the previously chosen id. Tapping
 * a row passes its name and id to the target fragment when that fragment implements
 * IFilteredListener, then navigates back.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class ItemsFilteredDialog extends FilterDialog {

    private static final String FILTERED_ITEMS_KEY = "filtered_items_key";
    private static final String LAST_SELECTED_ID_KEY = "last_selected_id_key";

    /**
     * Shared with CheckedItemsAdapter; while it is null the adapter reports zero rows.
     */
    private List<Item> filterItems;
    /**
     * Stays -1 until getSelectedPosition loads the chosen id from the arguments; row binding
     * compares against it for highlighting.
     */
    private long selectedKey;

    {
        selectedKey = -1;
    }

    /**
     * Starts from the base getParams bundle of title key and result code, then adds the full item
     * list and the selected id.
     */
    public static FilterDialog newInstance(ArrayList<Item> items, String titleKey, int resultCode, long selectedId) {
        FilterDialog dialog = new ItemsFilteredDialog();
        Bundle args = getParams(titleKey, resultCode);
        args.putParcelableArrayList(FILTERED_ITEMS_KEY, items);
        args.putLong(LAST_SELECTED_ID_KEY, selectedId);
        dialog.setArguments(args);
        return dialog;
    }

    private List<Item> getSingleItems() {
        Bundle args = getArguments();
        return args.getParcelableArrayList(FILTERED_ITEMS_KEY);
    }

    private long getSelectedIdKey() {
        return getArguments().getLong(LAST_SELECTED_ID_KEY);
    }

    @Override
    public void onClick(View v) {
        Fragment targetFragment = getTargetFragment();
        // If the target fragment is not a listener, the tap does nothing and the dialog stays
        // open.
        if (targetFragment instanceof IFilteredListener) {
            // The tag is the Item stored during binding.
            Item clickedItem = (Item) v.getTag();
            ((IFilteredListener) targetFragment).onItemClick(clickedItem.getName(), clickedItem.getId());
            getLifecycleActivity().onBackPressed();
        }
    }

    @Override
    protected void addAllItems() {
        this.filterItems = getSingleItems();
    }

    @Override
    protected void createFiltereList(String filter) {
        // Rebuilt on every filter change, with capacity sized to the full list.
        filterItems = new ArrayList<>(getSingleItems().size());
        for (Item item : getSingleItems()) {
            // Case-insensitive substring match in the default locale: a filter "mos" keeps
            // "Moscow", and an empty filter keeps every item.
            if (item.getName().toLowerCase().contains(filter.toLowerCase())) {
                filterItems.add(item);
            }
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new CheckedItemsAdapter(getContext());
    }

    @Override
    protected int getSelectedPosition() {
        // Also refreshes selectedKey as a side effect, which the highlight in onBindViewHolder
        // relies on. Returns -1 when the chosen item is absent from the current filtered list.
        selectedKey = getSelectedIdKey();
        for (int i = 0; i < filterItems.size(); i++) {
            if (filterItems.get(i).getId() == selectedKey) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_service_region", null);
    }

    protected static class Holder extends RecyclerView.ViewHolder {

        TextView name;

        private Holder(View itemView) {
            super(itemView);
            // The row layout must contain a view with android.R.id.text1.
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    protected class CheckedItemsAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        private CheckedItemsAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            return filterItems == null ? 0 : filterItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item, parent, false);
            // Every row shares the dialog as its click listener; onClick tells the rows apart by
            // their tag.
            v.setOnClickListener(ItemsFilteredDialog.this);
            return new Holder(v);
        }

        protected Item getItem(int position) {
            return filterItems.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            Item item = getItem(position);
            h.name.setText(item.getName());
            // The row whose id matches selectedKey gets accent text and the selected background;
            // every other row gets the plain styling.
            boolean isChecked = selectedKey == item.getId();
            h.name.setTextColor(isChecked ? UiUtils.ACCENT_TEXT : UiUtils.PRIMARY_TEXT);
            UiUtils.setBackgroundResource(h.name, isChecked ? R.drawable.selectable_account_bg : R.drawable.selectable_item_bg);
            holder.itemView.setTag(item);
        }
    }

    public interface IFilteredListener {
        void onItemClick(String name, long id);
    }
}
