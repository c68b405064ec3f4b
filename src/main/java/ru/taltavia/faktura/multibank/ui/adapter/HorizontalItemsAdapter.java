/*
 * Binds ComboboxAdapter.IItem values to a horizontal RecyclerView and keeps one selected item,
 * which SSLayoutManager reads and sets through getCurrent and setCurrent. Tapping a row makes it
 * the selection, redraws every row and notifies the ClickListener if there is one. The
 * ClickListener constructor also switches rows from text to payment-system icons.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CardType;
import ru.taltavia.faktura.multibank.ui.inner.SSLayoutManager;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * Horizontal list of selectable items, shown either as text or as payment system icons.
 */
public class HorizontalItemsAdapter extends RecyclerView.Adapter implements SSLayoutManager.SSAdapter, View.OnClickListener {

    private List<? extends ComboboxAdapter.IItem> values;
    private LayoutInflater inflater;
    private ComboboxAdapter.IItem selected;
    /**
     * Only the ClickListener constructor sets this to true.
     */
    private boolean isShowPaymentSystem = false;
    private ClickListener listener;

    public HorizontalItemsAdapter(Context context, List<? extends ComboboxAdapter.IItem> data, ComboboxAdapter.IItem selected){
        if (null != context) {
            inflater = LayoutInflater.from(context);
            values = data;
            this.selected = selected;
            // If no selection is given and the list is non-empty, the first value is selected.
            if (null == this.selected & null != values && !values.isEmpty()) {
                this.selected = values.get(0);
            }
        }
    }

    public HorizontalItemsAdapter(ClickListener listener, List<? extends ComboboxAdapter.IItem> data, ComboboxAdapter.IItem selected) {
        // Delegates to the context constructor, then stores the listener and turns on icon mode.
        this(listener.getContext(), data, selected);
        this.listener = listener;
        isShowPaymentSystem = true;
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public ComboboxAdapter.IItem getCurrent() {
        return selected;
    }

    @Override
    public void setCurrent(Parcelable current) {
        // The Parcelable must be one of the IItem values. Every row is redrawn so the highlight
        // moves.
        selected = (ComboboxAdapter.IItem) current;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        ComboboxAdapter.IItem item = (ComboboxAdapter.IItem) v.getTag(R.id.tag_req_key);
        // Compared by identity. Tapping the already selected item does nothing and does not notify
        // the listener.
        if (item != selected) {
            selected = item;
            // Every row is redrawn because the position of the previously selected row is not
            // tracked.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.item_horizontal_adapter, parent, false);
        view.setOnClickListener(this);
        return new CurrencyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CurrencyHolder) holder).setProduct(values.get(position), selected, isShowPaymentSystem);
    }

    protected static class CurrencyHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private FrameLayout frameBackground;
        private ImageView imagePaymentSystem;
        private CardView cardView;

        CurrencyHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            frameBackground = (FrameLayout) itemView.findViewById(R.id.frame_item_background);
            imagePaymentSystem = (ImageView) itemView.findViewById(R.id.image_payment_system);
            cardView = (CardView) itemView.findViewById(R.id.card_item);
        }

        /**
         * Tags the row with its item for onClick and draws it as selected or not, as text or as a
         * payment-system icon.
         */
        void setProduct(ComboboxAdapter.IItem item, ComboboxAdapter.IItem selected, boolean isShowPaymentSystem) {
            itemView.setTag(R.id.tag_req_key, item);

            if (isShowPaymentSystem) {
                textView.setVisibility(View.GONE);
                imagePaymentSystem.setVisibility(View.VISIBLE);
                // The icon comes from CardType, looked up by the item name in upper case.
                imagePaymentSystem.setImageResource(CardType.getCardType(item.getName().toUpperCase()).getIcon());
                cardView.setRadius(cardView.getContext().getResources().getDimension(R.dimen.padding_small));
                cardView.setCardElevation(item == selected ? 0f : cardView.getContext().getResources().getDimension(R.dimen.card_elevation_tiny));

            } else {
                textView.setText(item.getName());
                // The selected item has white text on the accent color; other items have grey text
                // on white.
                textView.setTextColor(item == selected ? Color.WHITE : textView.getContext().getResources().getColor(R.color.text_9397A1));
                frameBackground.setBackgroundColor(item == selected ? UiUtils.ACCENT_COLOR : Color.WHITE);
            }
            // Applies in both modes: the selected card lies flat with elevation 0, and the others
            // get the tiny card elevation.
            cardView.setCardElevation(item != selected ? cardView.getContext().getResources().getDimension(R.dimen.card_elevation_tiny) : 0f);
        }
    }
    /**
     * Supplies the context used for inflation and is told when the user picks a different item.
     */
    public interface ClickListener {

        Context getContext();

        void onItemClick();
    }
}
