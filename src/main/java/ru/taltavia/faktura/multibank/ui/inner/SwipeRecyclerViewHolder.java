package ru.taltavia.faktura.multibank.ui.inner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;

/**
 * A list row that can be swiped open to show its action buttons: the buttons are in the view with
 * id R.id.actions (null when the row has none), the part that slides is R.id.swipeable_content or, when
 * the layout has none, the row's first child that is not the actions panel.
 */
public abstract class SwipeRecyclerViewHolder extends RecyclerView.ViewHolder {
    protected View actions;
    protected View swipeContent;
    private boolean open;

    public SwipeRecyclerViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        actions = itemView.findViewById(R.id.actions);
        swipeContent = itemView.findViewById(R.id.swipeable_content);
        if (swipeContent == null && actions != null && itemView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) itemView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) != actions) {
                    swipeContent = group.getChildAt(i);
                    break;
                }
            }
        }
        if (listener != null) itemView.setOnClickListener(listener);
        // the sliding part lies over the actions: a tap on it is the row's, not the button's below
        if (listener != null && swipeContent != null) swipeContent.setOnClickListener(listener);
    }

    public boolean canSwipe() {
        return actions != null && swipeContent != null;
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animate) {
        if (!canSwipe()) return;
        open = true;
        notifyStartOpening();
        float x = -actions.getWidth();
        if (animate) swipeContent.animate().translationX(x).setDuration(200).start();
        else swipeContent.setTranslationX(x);
    }

    public void close(boolean animate) {
        if (!canSwipe()) return;
        open = false;
        if (animate) {
            swipeContent.animate().translationX(0).setDuration(200).withEndAction(this::notifyEndClosing).start();
        } else {
            swipeContent.setTranslationX(0);
            notifyEndClosing();
        }
    }

    public void notifyStartOpening() {
    }

    public void notifyEndClosing() {
    }
}
