/*
 * Binds phone auto payments into the shared two-line row layout, reusing TwoLineAdapter's holder
 * and its set helper for the title, subtitle and value. Every bind installs fresh click and
 * row-action callbacks that capture the item at that position and forward it to the listener.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PhoneAutoPay;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * The phone top-up auto payments: name, phone and amount in each row; a tap opens one, a long
 * press offers to edit or remove it.
 */
public class AutoPaymentsAdapter extends RecyclerView.Adapter<TwoLineAdapter.Holder> {

    public interface OnActionListener {
        void deleteAutoPay(PhoneAutoPay autoPay);

        void editAutoPay(PhoneAutoPay phoneAutoPay);

        void onOpen(PhoneAutoPay autoPay);
    }

    private final OnActionListener listener;
    private final List<PhoneAutoPay> items;

    public AutoPaymentsAdapter(OnActionListener listener, List<PhoneAutoPay> items) {
        this.listener = listener;
        // A null list becomes an empty one. A given list is kept by reference, so the caller's
        // later changes appear after a notify call.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public TwoLineAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TwoLineAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_ui, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TwoLineAdapter.Holder holder, int position) {
        PhoneAutoPay item = items.get(position);
        TwoLineAdapter.set(holder.title, item.getName());
        TwoLineAdapter.set(holder.subtitle, item.getPhoneNumber());
        // A missing amount passes null to set rather than being formatted.
        TwoLineAdapter.set(holder.value, item.getAmount() == null ? null : NumberUtils.formatSum(item.getAmount()));
        // Inactive auto payments stay listed and clickable but are drawn at half opacity.
        holder.itemView.setAlpha(item.isActive() ? 1f : 0.5f);
        holder.itemView.setOnClickListener(v -> listener.onOpen(item));
        // Edit and delete are handed to RowActions as callbacks bound to this row's item.
        RowActions.attach(holder.itemView, () -> listener.editAutoPay(item), () -> listener.deleteAutoPay(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
