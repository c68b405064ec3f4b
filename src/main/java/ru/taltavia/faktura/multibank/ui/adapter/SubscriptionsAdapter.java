/*
 * Reuses the row layout, Holder and set helper of TwoLineAdapter. The value line is cleared, so it
 * is hidden. Each bind wires a tap to onOpen, and a long press, through RowActions, to edit or
 * remove. Both pass the row's position as text and the service name as the tag. A null list
 * becomes an empty ArrayList; any other list is kept as given and is not copied.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Subscription;

/**
 * The services whose new charges the client is told about: name and service in each row; a tap
 * opens the charges, a long press offers to edit or remove the subscription. The service name
 * serves as the subscription's tag in the requests.
 */
public class SubscriptionsAdapter extends RecyclerView.Adapter<TwoLineAdapter.Holder> {

    public interface OnActionListener {
        void deleteSubscription(String tag, Subscription subscription);

        void editSubscription(String position, String tag, Subscription subscription);

        void onOpen(String position, String type, Subscription subscription);
    }

    private final OnActionListener listener;
    private final List<Subscription> items;

    public SubscriptionsAdapter(OnActionListener listener, List<Subscription> items) {
        this.listener = listener;
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public TwoLineAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TwoLineAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_ui, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TwoLineAdapter.Holder holder, int position) {
        Subscription item = items.get(position);
        String tag = item.getServiceName();
        // The position is turned into text when the row is bound, and the same string goes to both
        // onOpen and editSubscription.
        String pos = String.valueOf(holder.getAdapterPosition());
        TwoLineAdapter.set(holder.title, item.getName());
        TwoLineAdapter.set(holder.subtitle, item.getServiceName());
        // A null value hides the third line of the shared row layout.
        TwoLineAdapter.set(holder.value, null);
        // The service name tag is what onOpen receives as its type.
        holder.itemView.setOnClickListener(v -> listener.onOpen(pos, tag, item));
        RowActions.attach(holder.itemView, () -> listener.editSubscription(pos, tag, item),
                () -> listener.deleteSubscription(tag, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
