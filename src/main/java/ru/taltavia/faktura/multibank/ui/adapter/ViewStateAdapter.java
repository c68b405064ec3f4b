/*
 * Adds a header and a view state on top of EndlessAdapter. Position 0 is the header when
 * headerView is not null. After it comes either a single view state row, when there is no data and
 * a state view exists, or the parent's data and progress rows shifted down by the header. checkPos
 * turns an adapter position into a data index.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A page-by-page list with a header view on top; while the list has no data, the screen's view state
 * (progress, empty, error) is shown as a row under the header.
 */
public abstract class ViewStateAdapter<T> extends EndlessAdapter<T> {
    protected static final int TYPE_HEADER = 73;
    protected static final int TYPE_VIEW_STATE = 74;
    protected final View headerView;

    public ViewStateAdapter(Context context, List<T> dataList, View headerView) {
        super(context, dataList);
        this.headerView = headerView;
    }

    /**
     * The view of the screen's state shown while there is no data; none by default.
     */
    protected View getViewStateView() {
        return null;
    }

    protected List<T> getDataList(int position) {
        return dataList;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean showsViewState() {
        // Needs both an empty list and a state view; with neither data nor a state view, the
        // parent's rows, usually just the progress row, are shown.
        return getDataCount() == 0 && getViewStateView() != null;
    }

    /**
     * The index in the data of the row at the given adapter position.
     */
    protected int checkPos(int position) {
        // With a header, position 1 is data index 0; without one, positions and indices match.
        return position - headerCount();
    }

    @Override
    public int getItemCount() {
        // With a header and a state view: no data gives 2 rows, while 20 items plus progress give
        // 22. The progress row is dropped while the state is shown.
        return headerCount() + (showsViewState() ? 1 : super.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        if (showsViewState()) return TYPE_VIEW_STATE;
        // The parent is given the data index, so its data-or-progress test still lines up with
        // getDataCount.
        return super.getItemViewType(checkPos(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // a header made in code (e.g. a statement's period) spans the list's width
            if (headerView.getLayoutParams() == null) headerView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The same header view is used every time; FakeHolder first detaches it from any
            // earlier parent.
            return new FakeHolder(headerView);
        }
        // getViewStateView is asked again here and is expected to return the same non-null view it
        // returned when the type was chosen.
        if (viewType == TYPE_VIEW_STATE) return new FakeHolder(getViewStateView());
        return super.onCreateViewHolder(parent, viewType);
    }
}
