/*
 * Lays out the data rows first, then one trailing progress row while the flag is set. The row
 * count and the view type are both derived from getDataCount, so they always agree on where data
 * ends. This base builds only the progress row and a blank view for data rows, and binds nothing.
 * Subclasses supply the real data rows. The screen clears the flag once no more pages can come.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list that loads page after page: while more data may come, the last row is a progress row
 * (the screen asks for the next page when it is reached).
 */
public abstract class EndlessAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two numbers only need to differ from each other and from the types subclasses add;
     * ViewStateAdapter adds 73 and 74.
     */
    protected static final int TYPE_DATA = 71;
    protected static final int TYPE_PROGRESS = 72;

    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<T> dataList;
    /**
     * Starts true, so a new list shows the progress row until it is told otherwise. Changing the
     * flag does not notify the RecyclerView; the caller has to do that.
     */
    private boolean needProgress = true;

    public EndlessAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    protected int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public boolean isShowProgress() {
        return needProgress;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    @Override
    public int getItemCount() {
        // With 20 items and the flag set there are 21 rows, and the progress row sits at position
        // 20.
        return getDataCount() + (needProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the data count is the progress row; with 20 items, position 20
        // gives TYPE_PROGRESS.
        return position < getDataCount() ? TYPE_DATA : TYPE_PROGRESS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PROGRESS) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progress = new ProgressBar(parent.getContext());
            // 8 dp turned into pixels; at a density of 2.0 this gives 16 px on every side.
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            return new FakeHolder(frame);
        }
        // Any other type gets an empty plain View, so data rows show nothing unless a subclass
        // creates its own holders.
        return new FakeHolder(new View(parent.getContext()));
    }

    /**
     * There is nothing to bind: the progress row and the blank view carry no data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * A row that only shows a given view (progress, header, view state).
     */
    public static class FakeHolder extends RecyclerView.ViewHolder {
        public FakeHolder(View itemView) {
            // A view given to a RecyclerView row must not have a parent, so a view that is already
            // attached somewhere is first removed from it.
            super(detach(itemView));
        }

        private static View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }
}
