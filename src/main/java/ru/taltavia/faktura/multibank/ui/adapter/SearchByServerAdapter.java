/*
 * Base RecyclerView adapter for a search screen that chooses its rows by query length. With an
 * empty query it lists a title row and recent search strings; below the subclass's minimum length
 * it shows nothing; otherwise it shows the subclass's result rows or a single empty-state row.
 * Subclasses supply the query length, minimum length, result count and the result and empty
 * holders. getItemCount and getItemViewType both depend on these answers, so they must stay
 * consistent between calls. Clicks on recent rows fill the search, clicks on results pass the row
 * tag on, and long clicks on recent rows ask the Listener to delete that entry.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;

public abstract class SearchByServerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

	protected static final int TYPE_EMPTY_STATE = -1;
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_RECENT = 1;
	protected static final int TYPE_ITEM = 2;

	protected LayoutInflater inflater;
	private Listener listener;

	/**
	 * Recent search strings, set through setItems and shown only while the query is empty.
	 */
	private List<String> recent;

	protected SearchByServerAdapter(Listener listener) {
		this.inflater = LayoutInflater.from(listener.getContext());
		this.listener = listener;
	}


	public void setItems(List<String> items) {
		this.recent = items;
	}

	@Override
	public int getItemCount() {
		int searchLength = getSearchLength();
		if (searchLength == 0) {
			// A title row precedes the recent entries, so 3 recent strings give 4 rows. With no
			// recent strings the count is 0, which hides the title too.
			return recent == null || recent.isEmpty() ? 0 : recent.size() + 1;
		}
		if (searchLength < getMinSymbolsForSearch()) {
			return 0;
		}
		// Returns at least one row so an empty result shows the empty state: 0 results still give
		// 1 row.
		return Math.max(1, getItemSize());
	}

	protected abstract int getSearchLength();

	public abstract int getMinSymbolsForSearch();

	protected abstract int getItemSize();

	@Override
	public int getItemViewType(int position) {
		int searchLength = getSearchLength();
		if (searchLength == 0) {
			// Position 0 is the title, and position n shows recent.get(n - 1), as bound in
			// onBindViewHolder.
			return position == 0 ? TYPE_TITLE : TYPE_RECENT;
		}
		return searchLength >= getMinSymbolsForSearch() && getItemSize() > 0 ? TYPE_ITEM : TYPE_EMPTY_STATE;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View create;
		switch (viewType) {
			case TYPE_EMPTY_STATE:
				return getEmptyHolder(parent);

			case TYPE_TITLE:
				create = inflater.inflate(R.layout.gray_text_item, parent, false);
				return new FakeHolder(create);

			case TYPE_RECENT:
				create = inflater.inflate(R.layout.recent_search_item, parent, false);
				create.setOnClickListener(this);
				create.setOnLongClickListener(this);
				// Recent rows are bare TextViews, which onBindViewHolder, onClick and onLongClick
				// all cast to.
				return new FakeHolder(create);

			case TYPE_ITEM:
				RecyclerView.ViewHolder itemHolder = getItemHolder(parent);
				itemHolder.itemView.setOnClickListener(this);
				return itemHolder;
		}
		// Fallback for unknown view types: an empty placeholder view.
		return new FakeHolder(new View(parent.getContext()));
	}

	protected abstract RecyclerView.ViewHolder getEmptyHolder(@NonNull ViewGroup parent);

	protected abstract RecyclerView.ViewHolder getItemHolder(@NonNull ViewGroup parent);

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_RECENT) {
			TextView itemView = (TextView) holder.itemView;
			itemView.setText(recent.get(position - 1));
		}
	}

	@Override
	public void onClick(View v) {
		// Recent rows are told apart by their view id; every other clickable row is treated as a
		// result and its tag is passed on.
		if (v.getId() == R.id.recentSearchText) {
			listener.fillSearch(((TextView) v).getText().toString());
		} else {
			listener.onItemClick(v.getTag());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only recent rows register this listener, so v is always the recent TextView.
		listener.deleteItem(((TextView) v).getText().toString());
		// Returning true consumes the long click.
		return true;
	}

	/**
	 * Holder with no fields, for rows whose content is set directly on itemView or not set at all.
	 */
	protected static class FakeHolder extends RecyclerView.ViewHolder {
		FakeHolder(View itemView) {
			super(itemView);
		}
	}

	public interface Listener {
		Context getContext();

		void onItemClick(Object tag);

		void fillSearch(String content);

		void deleteItem(String content);

	}
}
