/*
 * Shows simple three-line rows. setItems copies the given items into the adapter's own list and
 * redraws every row. On each bind the Binder supplies the three texts for an item, and set hides
 * any that are empty. Holder and set are package-visible so that other adapters, such as
 * SubscriptionsAdapter, can reuse the same row.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;

/**
 * Rows of "title, subtitle, value" for the simple lists of the ui part; the caller says what each
 * item shows (Binder) and gets the tapped item.
 */
public class TwoLineAdapter<T> extends RecyclerView.Adapter<TwoLineAdapter.Holder> {

    public interface Binder<T> {
        CharSequence title(T item);

        CharSequence subtitle(T item);

        CharSequence value(T item);
    }

    public interface ClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * The adapter's own list. Later changes to the list passed to setItems do not show. getItems
     * returns this live list, so changes made through it need a notify before they appear.
     */
    private final List<T> items = new ArrayList<>();
    private final Binder<T> binder;
    private final ClickListener<T> listener;

    public TwoLineAdapter(Binder<T> binder, ClickListener<T> listener) {
        this.binder = binder;
        this.listener = listener;
    }

    public void setItems(List<? extends T> list) {
        items.clear();
        // A null list simply leaves the adapter empty.
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_ui, parent, false));
    }

    static void set(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike. GONE takes no space, so an item with no
        // subtitle collapses to the title and the value.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        set(holder.title, binder.title(item));
        set(holder.subtitle, binder.subtitle(item));
        set(holder.value, binder.value(item));
        // A null listener is set explicitly, which clears any listener a recycled row still
        // carried.
        holder.itemView.setOnClickListener(listener == null ? null : v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView value;

        Holder(View itemView) {
            super(itemView);
            // The row layout must contain rowTitle, rowSubtitle and rowValue. They are looked up
            // once per holder, not on every bind.
            title = itemView.findViewById(R.id.rowTitle);
            subtitle = itemView.findViewById(R.id.rowSubtitle);
            value = itemView.findViewById(R.id.rowValue);
        }
    }
}
