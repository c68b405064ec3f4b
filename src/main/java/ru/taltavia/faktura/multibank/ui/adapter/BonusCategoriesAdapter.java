/*
 * Shows loyalty categories in the shared two-line row layout and decides once, in the constructor,
 * whether more categories may be activated. Rows of inactive categories get a click that sends the
 * category id to the listener, and only while that flag is set.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * The bonus categories of a card: name, description and percent; a tap on a category that is not
 * active yet asks to activate it while fewer than the allowed number are active.
 */
public class BonusCategoriesAdapter extends RecyclerView.Adapter<TwoLineAdapter.Holder> {

    public interface OnActionListener {
        void onOActivate(String id);
    }

    private final OnActionListener listener;
    /**
     * Filled by copying from the incoming categories, so later additions or removals in the source
     * list do not show here.
     */
    private final List<LoyaltyCategories.Category> items = new ArrayList<>();
    private final boolean canActivate;

    public BonusCategoriesAdapter(OnActionListener listener, LoyaltyCategories categories) {
        this.listener = listener;
        int active = 0;
        if (categories != null && categories.getCategories() != null) {
            items.addAll(categories.getCategories());
            for (LoyaltyCategories.Category c : items) {
                if (c.isActive()) active++;
            }
        }
        // A maximum of zero or less means no limit; with a maximum of 3, two active categories
        // allow activation and three block it. Null categories give false.
        canActivate = categories != null && (categories.getMaxActiveCount() <= 0 || active < categories.getMaxActiveCount());
    }

    @NonNull
    @Override
    public TwoLineAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TwoLineAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_ui, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TwoLineAdapter.Holder holder, int position) {
        LoyaltyCategories.Category item = items.get(position);
        TwoLineAdapter.set(holder.title, item.getName());
        TwoLineAdapter.set(holder.subtitle, item.isActive()
                ? holder.itemView.getContext().getString(R.string.activate_category) + " ✓" : item.getDescription());
        TwoLineAdapter.set(holder.value, item.getPercent() == null ? null : NumberUtils.formatPercent(item.getPercent()));
        // Passing null clears any listener left from a recycled row, so active rows, and all rows
        // once the limit is reached, do not respond to taps.
        holder.itemView.setOnClickListener(!item.isActive() && canActivate ? v -> listener.onOActivate(item.getId()) : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
