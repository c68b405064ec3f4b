/*
 * A RecyclerView scroll listener for paged loading. On each scroll it compares the adapter's item
 * count with the last count it saw, and resets paging when the list has shrunk. When the subclass
 * reports it is neither loading nor at the end, and the last visible item is within
 * VISIBLE_THRESHOLD of the end, it advances the page and calls onLoadMore. The page, the last
 * count and the loading flag can be saved to a Bundle and restored through the constructor.
 */
package ru.taltavia.faktura.multibank.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private static final String LOADING = "loading_key";
	private static final String PREVIOUS_COUNT = "previous_count_key";
	private static final String CURRENT_PAGE = "current_page_key";

	// разница между видимым элементом и атуальным списком в элементах, после которой подгрузим следующие
	public static final int VISIBLE_THRESHOLD = 10;

	public static final int STARTING_PAGE_INDEX = 1;

	public static final int COUNT_FOR_PAGE = 50;

	private LinearLayoutManager linearLayoutManager;

	private int currentPage = STARTING_PAGE_INDEX;

	public int previousTotalItemCount = 0;

	private boolean loading = true;

	protected EndlessScrollListener(LinearLayoutManager layoutManager, Bundle state) {
		linearLayoutManager = layoutManager;
		if (state != null) {
			// Keys absent from the bundle read as 0 or false, so an unrelated bundle sets the page
			// to 0 instead of STARTING_PAGE_INDEX.
			currentPage = state.getInt(CURRENT_PAGE);
			previousTotalItemCount = state.getInt(PREVIOUS_COUNT);
			loading = state.getBoolean(LOADING);
		}
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);

		int visibleItemCount = view.getChildCount();
		int totalItemCount = linearLayoutManager.getItemCount();
		int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

		// если текущее количество ниже предыдущего, значит данные изменились извне и нужно сбросить счетчики
		if (totalItemCount < previousTotalItemCount) {
			// For example, a refresh that replaces 100 items with 50 restarts the count from page
			// 1.
			currentPage = STARTING_PAGE_INDEX;
			previousTotalItemCount = totalItemCount;
		}

		// The flag is recomputed from the subclass on every scroll; the field itself matters only
		// for saveState.
		loading = isLoading();

		if (loading) {
			if (totalItemCount > previousTotalItemCount) {
				previousTotalItemCount = totalItemCount;
			}
		}

		// если идет загрузка или данные закончились, новую загрузку не стартуем
		if (loading || isDataEnd()) {
			return;
		}

		// With 60 items, 8 on screen and the first visible at 45, 52 <= 55 holds, so the next page
		// is requested.
		if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
			currentPage++;
			onLoadMore(currentPage);
		}
	}

	public abstract boolean isLoading();

	public abstract boolean isDataEnd();

	public abstract void onLoadMore(int page);

	public void saveState(Bundle outState) {
		outState.putInt(CURRENT_PAGE, currentPage);
		outState.putInt(PREVIOUS_COUNT, previousTotalItemCount);
		outState.putBoolean(LOADING, loading);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
