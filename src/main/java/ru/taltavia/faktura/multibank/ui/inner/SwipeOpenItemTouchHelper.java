package ru.taltavia.faktura.multibank.ui.inner;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Opens a row's actions with a swipe to the left and closes it with a swipe to the right (or by
 * opening another row). The open row survives recreation through onSaveInstanceState.
 */
public class SwipeOpenItemTouchHelper implements RecyclerView.OnItemTouchListener {
    private static final String OPEN_POSITION = "swipe_open_position";
    private final RecyclerView recyclerView;
    private final GestureDetector detector;
    private int openPosition = RecyclerView.NO_POSITION;

    private SwipeOpenItemTouchHelper(RecyclerView recyclerView, Bundle savedInstanceState) {
        this.recyclerView = recyclerView;
        if (savedInstanceState != null) {
            openPosition = savedInstanceState.getInt(OPEN_POSITION, RecyclerView.NO_POSITION);
        }
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                View child = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
                if (child == null) return false;
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (!(holder instanceof SwipeRecyclerViewHolder)) return false;
                SwipeRecyclerViewHolder swipeHolder = (SwipeRecyclerViewHolder) holder;
                if (!swipeHolder.canSwipe()) return false;
                if (velocityX < 0) {
                    closeOpened();
                    swipeHolder.open(true);
                    openPosition = holder.getAdapterPosition();
                } else {
                    swipeHolder.close(true);
                    openPosition = RecyclerView.NO_POSITION;
                }
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof SwipeRecyclerViewHolder) {
                    SwipeRecyclerViewHolder h = (SwipeRecyclerViewHolder) holder;
                    if (holder.getAdapterPosition() == openPosition) {
                        view.post(() -> h.open(false));
                    } else if (h.isOpen()) {
                        h.close(false);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static SwipeOpenItemTouchHelper createOperationActionsHelper(RecyclerView recyclerView, Bundle savedInstanceState) {
        return new SwipeOpenItemTouchHelper(recyclerView, savedInstanceState);
    }

    private void closeOpened() {
        if (openPosition == RecyclerView.NO_POSITION) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(openPosition);
        if (holder instanceof SwipeRecyclerViewHolder) {
            ((SwipeRecyclerViewHolder) holder).close(true);
        }
        openPosition = RecyclerView.NO_POSITION;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(OPEN_POSITION, openPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return detector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
